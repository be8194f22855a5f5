package app;

/** The binding variable ids the task bindings notify (what the DataBinding compiler would generate). */
public class BR {
    public static final int _all = 0;
    public static final int item = 1;
    public static final int checked = 2;
    public static final int task = 3;
    public static final int viewModel = 4;
}
