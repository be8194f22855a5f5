/*
 * Process-wide static enabled flag with a getter and setter, plus the device SDK level captured
 * when the class loads.
 */
package com.dalnolor.zentaza.scheduler;

import android.os.Build;

public class GlobalDataHolder
{

	public static int sdkVersion = Build.VERSION.SDK_INT;

	private static boolean enabled=false;

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void setEnabled(boolean enabled)
	{
		GlobalDataHolder.enabled = enabled;
	}

}
