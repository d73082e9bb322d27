/*
 * Holds one update notice parsed from a JSON object with the keys message, url, type, pkgName and
 * versionCode.
 */
package com.priveria.allbackup.restore;

import org.json.JSONObject;

public final class UpdateInfo
{
  public String message;
  public int type;
  public String url;
  public int versionCode;
  public String packageName;

  public UpdateInfo(JSONObject json)
  {
    // Keys are read in order; the first missing or mistyped key throws and the error is printed,
    // and that field and every later field keep null or 0.
    try
    {
      this.message = json.getString("message");
      this.url = json.getString("url");
      this.type = json.getInt("type");
      this.packageName = json.getString("pkgName");
      this.versionCode = json.getInt("versionCode");
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public UpdateInfo()
  {
  }
}
