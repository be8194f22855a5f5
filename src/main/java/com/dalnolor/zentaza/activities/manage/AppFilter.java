/*
 * An abstract base for Android list filters that adds no members of its own.
 */
package com.dalnolor.zentaza.activities.manage;

import android.widget.Filter;

abstract class AppFilter extends Filter {

}
