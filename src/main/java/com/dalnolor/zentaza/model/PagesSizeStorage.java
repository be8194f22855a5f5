/*
 * Stores and looks up grid layouts keyed by width, height and icon dimension.
 */
package com.dalnolor.zentaza.model;

public interface PagesSizeStorage {
    String getPageRow(int w, int h, int dimension);

    void putPageRow(int w, int h, int dimension, SelectedAppPagesLiveData.ColumnRow rows);

    void clear();
}
