/*
 * Holds one compile-time constant, which javac inlines into every caller.
 */
package app.common;

public final class ThemeIds {

	public static final int DIALOG_THEME = 2132082702;

}
