/*
 * Callback contract for reporting an exception together with a message meant for the user
 * interface.
 */
package com.dalnolor.zentaza;

public interface ErrorHandler {
    public void handleError(Exception e, String uiErrorMessage);
}
