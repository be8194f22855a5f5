/*
 * Callback pair that reports whether an action succeeded or failed.
 */
package app.insets;

public interface ActionListener {
    void onSuccess();

    void onFailure();
}
