/*
 * Serializable page over an index range; maxRows, maxCols and thumbSize stay zero until a caller
 * sets them.
 */
package com.dalnolor.zentaza.firebase.model;

import java.io.Serializable;

public class VideoPage implements Serializable {

    private static final long serialVersionUID = 1748251353506564237L;

    public int startIndex;
    public int endIndex;

    public int maxRows;
    public int maxCols;
    public float thumbSize;

    public VideoPage(int start, int end) {
        startIndex = start;
        endIndex = end;
    }
}
