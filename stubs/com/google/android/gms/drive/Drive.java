// Stand-in for Google Drive in Google Play services: a working replacement whose drive is a
// folder on the device, <files dir>/drive, holding real folders and files (see DriveApi).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api("drive");
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }
}
