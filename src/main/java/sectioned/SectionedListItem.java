package sectioned;

/** An item of a sectioned list (model.Category is one). */
public interface SectionedListItem {
}
