/*
 * One integer layout resource ID, kept as a compile-time constant.
 */
package app.tasks;

public final class LayoutRes {
   public static final int layoutId = 2130903065;
}
