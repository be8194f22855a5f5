/* Stand-in for FirebaseUI Auth's sign-in result (see AuthUI): without a result intent there is none. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new IdpResponse(new FirebaseUiException(data.getIntExtra("error_code", ErrorCodes.UNKNOWN_ERROR)));
    }

    public FirebaseUiException getError() {
        return error;
    }
}
