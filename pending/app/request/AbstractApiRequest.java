/*
 * Package-private base that only forwards its storage location and options to ApiRequest, adding
 * no behaviour.
 */
package app.request;

import app.storage.StorageLocation;

import com.google.firebase.f_2;

/**
 * A request to the API.
 */
abstract class AbstractApiRequest extends ApiRequest {

    AbstractApiRequest(StorageLocation location, f_2 firebaseOptions) {
        super(location, firebaseOptions);
    }

}
