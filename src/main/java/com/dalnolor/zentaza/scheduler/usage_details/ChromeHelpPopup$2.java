/*
 * Forwards a click to the popup's listener as a secondary click; does nothing without a listener.
 */
package com.dalnolor.zentaza.scheduler.usage_details;

import android.view.View;

class ChromeHelpPopup$2 implements View.OnClickListener {
    ChromeHelpPopup popup;

    @Override
    public void onClick(View v) {
        if (this.popup.listener != null) {
            this.popup.listener.onSecondaryClick(this.popup);
        }
    }
}
