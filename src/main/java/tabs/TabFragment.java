package tabs;

/** A launcher tab's fragment: told when its tab is shown again or hidden behind another tab. */
public interface TabFragment {
    default void onTabShown() {}

    default void onTabHidden() {}
}
