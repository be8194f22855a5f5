package app.insets;

import android.content.Context;
import android.content.res.Configuration;

public class GridLayoutSettings {
    public int columnCount;
    public int selectedPosition;

    /**
     * Creates an instance of GridLayoutSettings based on the current orientation.
     *
     * @param context the context
     * @return the grid layout settings
     */
    public static GridLayoutSettings createForOrientation(Context context) {
        // Portrait gets 3 columns, and any other orientation, including undefined, gets 5.
        // selectedPosition starts at -1, below any valid index.
        GridLayoutSettings instance = new GridLayoutSettings();
        Configuration configuration = context.getResources().getConfiguration();

        if (configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            instance.columnCount = 3;
        } else {
            instance.columnCount = 5;
        }
        instance.selectedPosition = -1;
        return instance;
    }
}
