/*
 * Integer resource IDs for three icons, kept as compile-time constants.
 */
package app.tasks;

public final class IconIds {
   public static final int iconOne = 2131165386;
   public static final int iconThree = 2131165459;
   public static final int iconTwo = 2131165458;
}
