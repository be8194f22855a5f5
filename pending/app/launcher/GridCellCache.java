/*
 * Keeps cell layouts in an in-memory map under string keys that combine the launcher's key prefix
 * with the page, row and column.
 */
package app.launcher;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

import java.util.HashMap;

public class GridCellCache implements CellCache {
    private HashMap<String, String> cache = new HashMap<>();
    private final KidsLauncher launcher;

    public GridCellCache(KidsLauncher launcher) {
        this.launcher = launcher;
    }

    private String cellKey(int page, int row, int column) {
        // For page 1, row 2, column 3 the key ends in "#rowColumn:1#2#3".
        return Utility.getKeyPrefix(launcher) + "#rowColumn:" + page + "#" + row + "#" + column;
    }

    @Override
    public String getCell(int page, int row, int column) {
        return cache.get(cellKey(page, row, column));
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @Override
    public void putCell(int page, int row, int column, AppPagesLiveData.PageLayout layout) {
        // Stores the layout's toString text, so later changes to the layout object do not reach
        // the cache.
        cache.put(cellKey(page, row, column), layout.toString());
    }
}
