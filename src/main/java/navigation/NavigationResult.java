package navigation;

/**
 * What a navigation step of a screen hands back; the steps that only leave the screen return null.
 */
public final class NavigationResult {
}
