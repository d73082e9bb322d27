// Stand-in for Google Drive's metadata change set (Google Play services). The title names the file
// or folder in the drive folder; a plain folder keeps no MIME type or star.
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    private final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    String getTitle() {
        return title;
    }

    public static final class Builder {
        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setStarred(boolean starred) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
