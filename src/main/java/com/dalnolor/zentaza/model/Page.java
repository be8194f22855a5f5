/*
 * One screen of the app grid: its layout, its category and the apps on it.
 */
package com.dalnolor.zentaza.model;

import java.util.ArrayList;
import java.util.List;

public class Page {
    public SelectedAppPagesLiveData.ColumnRow layout;
    public long categoryId;
    public List<KidsApplication> apps = new ArrayList<>();
}
