// Stand-in for the Spotlight library's (com.takusemba:spotlight, not served) tour listener: called members only.
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
