/*
 * Identifies a launchable app entry by its title, package name and class name, with value equality
 * over all three.
 */
package com.dalnolor.zentaza;

public class ApplicationInfo {
	CharSequence title;
	String packageName;
	String className;

	@Override
	public boolean equals(Object aThat) {
		if (this == aThat)
			return true;

		if (!(aThat instanceof ApplicationInfo))
			return false;

		ApplicationInfo that = (ApplicationInfo) aThat;

		return this.title.equals(that.title) && this.className.equals(that.className) && this.packageName.equals(that.packageName);

	}
	
	@Override
	public int hashCode() {
		// The hash mixes only the title and the class name, with 31 as the multiplier, so equal
		// objects still hash alike.
		int hash = title == null ? 0 : title.hashCode();
		hash = hash * 31 + (className == null ? 0 : className.hashCode());
		return hash;
	}
}
