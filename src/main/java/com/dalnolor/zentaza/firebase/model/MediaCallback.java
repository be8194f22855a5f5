/*
 * Callback that receives a file path together with its size as a long.
 */
package com.dalnolor.zentaza.firebase.model;

public interface MediaCallback {
    void onResult(String filePath, long size);
}
