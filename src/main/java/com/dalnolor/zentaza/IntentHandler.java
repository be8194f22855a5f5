/*
 * Package-private contract for a component that processes a delivered Android Intent.
 */
package com.dalnolor.zentaza;

import android.content.Intent;

interface IntentHandler {
    public void handleIntent(Intent intent);
}
