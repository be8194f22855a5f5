package model

import android.net.Uri
import android.webkit.ValueCallback

/** A page's file-input request: the accepted type, whether several files may be picked, and the answer callback. */
class FileChooserRequest(val mimeType: String, val allowMultiple: Boolean, val callback: ValueCallback<Array<Uri>>?)
