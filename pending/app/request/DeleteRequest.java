/*
 * ApiRequest variant whose only change is reporting DELETE as its HTTP method; constructor
 * arguments pass straight to the base.
 */
package app.request;

import app.storage.StorageLocation;

import com.google.firebase.f_2;

/**
 * Request using the DELETE method.
 */
public class DeleteRequest extends ApiRequest {

    public DeleteRequest(StorageLocation location, f_2 firebaseOptions) {
        super(location, firebaseOptions);
    }

    @Override
    protected String getHttpMethod() {
        return "DELETE";
    }
}
