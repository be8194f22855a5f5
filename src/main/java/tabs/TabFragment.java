package tabs;

/**
 * A launcher tab's fragment: the host tells it when its tab is shown again or hidden behind
 * another tab. Tabs written against activate/deactivate get those calls.
 */
public interface TabFragment {
    default void activate() {}

    default void deactivate() {}

    default void onTabShown() {
        activate();
    }

    default void onTabHidden() {
        deactivate();
    }
}
