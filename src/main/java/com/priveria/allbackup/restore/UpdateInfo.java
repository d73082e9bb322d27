package com.priveria.allbackup.restore;

import org.json.JSONObject;

public final class UpdateInfo
{
  public String message;
  public int type;
  public String url;
  public int versionCode;
  public String packageName;

  public UpdateInfo(JSONObject paramJSONObject)
  {
    // Keys are read in order; a missing or mistyped key stops parsing, leaving that and later
    // fields at null or 0.
    try
    {
      this.message = paramJSONObject.getString("message");
      this.url = paramJSONObject.getString("url");
      this.type = paramJSONObject.getInt("type");
      this.packageName = paramJSONObject.getString("pkgName");
      this.versionCode = paramJSONObject.getInt("versionCode");
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public UpdateInfo()
  {
  }
}
