/*
 * Stand-in for the device's external storage documents provider (authority
 * "com.android.externalstorage.documents"), which serves the document trees that the system's folder
 * picker hands out. Document "primary:<path>" is the file <path> under the primary external storage;
 * a created file gets the extension of its MIME type, as on the device. It answers the calls that
 * DocumentsContract and DocumentFile make; a plain ContentProvider, as Robolectric queries a provider
 * in the form that DocumentsProvider refuses. The start and the tests register it.
 */
package com.android.providers.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Created names clash here where on the device they don't: a name that already exists gives a
 * bundle without "uri", so createDocument returns null, while the device's provider picks a free
 * name such as "a (1).txt".
 */
public class ExternalStorageProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    private static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    private static String child(String parentId, String name) {
        return parentId + (parentId.endsWith(":") ? "" : "/") + name;
    }

    private static void row(MatrixCursor cursor, String documentId) {
        File file = file(documentId);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR
                        : type == null ? "application/octet-stream" : type)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE
                        | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE))
                .add(Document.COLUMN_SIZE, file.length());
    }

    /** A document (…/document/<id>) or the children of a folder (…/document/<id>/children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String documentId = DocumentsContract.getDocumentId(uri);
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = file(documentId).list();
            for (int i = 0; names != null && i < names.length; i++)
                row(cursor, child(documentId, names[i]));
        } else if (file(documentId).exists()) {
            row(cursor, documentId);
        }
        return cursor;
    }

    /** DocumentsContract's createDocument and deleteDocument; the document's URI comes in "uri". */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        String documentId = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        if ("android:createDocument".equals(method)) {
            String type = extras.getString(Document.COLUMN_MIME_TYPE);
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (!Document.MIME_TYPE_DIR.equals(type) && extension != null && !name.endsWith("." + extension))
                name += "." + extension;
            String created = child(documentId, name);
            try {
                if (Document.MIME_TYPE_DIR.equals(type) ? file(created).mkdir() : file(created).createNewFile())
                    out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, created));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else if ("android:deleteDocument".equals(method) && !file(documentId).delete()) {
            throw new IllegalStateException("not deleted: " + documentId);
        }
        // Any other method, such as a rename, returns an empty bundle here, while the device's
        // provider carries it out.
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Null here, while DocumentsProvider answers with the document's MIME type.
        return null;
    }

    /**
     * Insert, delete and update give null or 0 here, while DocumentsProvider throws
     * UnsupportedOperationException for them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
