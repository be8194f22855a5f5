/*
 * Wraps a PopupWindow and routes its events to two listeners. setListener registers one listener
 * both as the window's dismiss callback and as the target of the primary, secondary and tertiary
 * click handlers. dismiss closes the window and then notifies the separate ShowListener, if one is
 * set.
 */
package com.dalnolor.zentaza.scheduler.usage_details;

import android.widget.PopupWindow;

public class ChromeHelpPopup {

    ChromeHelpPopupListener listener;
    protected PopupWindow popupWindow;
    protected ShowListener dismissListener;


    public void setListener(ChromeHelpPopupListener listener) {
        // popupWindow must already be assigned; otherwise this call fails before the listener is
        // stored.
        this.popupWindow.setOnDismissListener(listener);
        this.listener = listener;
    }

    public void dismiss() {
        popupWindow.dismiss();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    public interface ChromeHelpPopupListener extends PopupWindow.OnDismissListener {
        void onPrimaryClick(ChromeHelpPopup popup);

        void onSecondaryClick(ChromeHelpPopup popup);

        void onTertiaryClick(ChromeHelpPopup popup);
    }


    public interface ShowListener {
        void onDismiss();
    }
}
