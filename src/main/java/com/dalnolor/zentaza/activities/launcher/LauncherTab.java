/*
 * Three launcher tabs. @Keep stops code shrinking from removing or renaming these constants.
 */
package com.dalnolor.zentaza.activities.launcher;

import androidx.annotation.Keep;

@Keep
enum LauncherTab {Apps,Websites,Videos}
