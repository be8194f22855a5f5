package com.dalnolor.zentaza.view;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.dalnolor.zentaza.model.User;

class UserAdapter$1 extends LruCache<User, Bitmap> {

    /**
     * returns the size of a cached bitmap in bytes.
     */
    @Override
    protected int sizeOf(User key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    protected UserAdapter$1() {
        // One eighth of the maximum heap, in bytes as sizeOf counts them.
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

}
