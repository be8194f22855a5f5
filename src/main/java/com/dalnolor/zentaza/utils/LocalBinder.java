/*
 * Declares a Binder subclass, typed by a Service class, that adds no members.
 */
package com.dalnolor.zentaza.utils;

import android.app.Service;
import android.os.Binder;

public class LocalBinder<S extends Service> extends Binder {
}
