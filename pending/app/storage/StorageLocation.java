package app.storage;

import android.net.Uri;

/**
 * Builds the service URIs for a storage location.
 */
public class StorageLocation {

    // URI this location was created from
    private final Uri uri;
    // base URI of the storage service
    private final Uri rootUri;
    // URI of the bucket, followed by the object path when there is one
    private final Uri objectUri;

    public StorageLocation(Uri uri, gb.a_2 app) {
        this.uri = uri;
        // Every location gets the same static root.
        rootUri = zc.d_2.k;
        String bucket = uri.getAuthority();
        Uri.Builder builder = rootUri.buildUpon()
                .appendPath("b")
                .appendEncodedPath(bucket);

        String childPath = StoragePaths.normalizePath(uri.getPath());
        // An empty normalized path addresses the bucket itself.
        if (childPath.length() > 0 && !"/".equals(childPath)) {
            objectUri = builder
                    .appendPath("o")
                    .appendPath(childPath)
                    .build();
        } else {
            // no object path: the bucket itself
            objectUri = builder.build();
        }
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getRootUri() {
        return rootUri;
    }

    public Uri getObjectUri() {
        return objectUri;
    }
}
