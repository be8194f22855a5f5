/*
 * One integer string resource ID, kept as a compile-time constant.
 */
package app.tasks;

public final class StringRes {
   public static final int titleStringId = 2132082712;
}
