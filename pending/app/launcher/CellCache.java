/*
 * Keyed store of layout strings per page, row and column cell.
 */
package app.launcher;

public interface CellCache {
    String getCell(int page, int row, int column);

    void clear();

    void putCell(int page, int row, int column, AppPagesLiveData.PageLayout layout);
}
