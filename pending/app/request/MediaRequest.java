/*
 * GET request for media content that always adds alt=media and can resume a partial download from
 * a byte offset.
 */
package app.request;

import app.storage.StorageLocation;

import com.google.firebase.f_2;

import java.util.Collections;
import java.util.Map;

/**
 * Request intended for media downloads.
 */
public class MediaRequest extends ApiRequest {
    public MediaRequest(StorageLocation location, f_2 firebaseOptions, long recvdBytes) {
        super(location, firebaseOptions);
        // With 5000 bytes received the header is "Range: bytes=5000-"; at zero no header is sent
        // and the whole file is fetched.
        if (recvdBytes != 0) {
            addHeader("Range", "bytes=" + recvdBytes + "-");
        }
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected Map<String, String> getParameters() {
        return Collections.singletonMap("alt", "media");
    }
}
