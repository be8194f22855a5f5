package com.dalnolor.library.singlesignon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a web page in the device's browser. */
public class UrlOpener {

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
