/*
 * Holds one app record: package, class, title, label, description, a timestamp and an int active
 * flag. The constructor sets every field once, and getters expose them with no setters.
 */
package com.dalnolor.zentaza;

public class CursorData {

	private long timestamp;
	private String title;
	private String packageName;
	private String className;
	private String description;
	private String label;
	private int active;
	
	/**
	 * The argument order differs from the field order: package, class, title, label, description,
	 * timestamp, active.
	 */
	public CursorData(String packageName, String className,
            String title, String label, String description,
			long timestamp, int active) {
		this.packageName = packageName;
		this.className = className;
		this.title = title;
		this.label = label;
		this.description = description;
		this.timestamp = timestamp;
		this.active = active;
	}
	
	public int getActive() {
		return active;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLabel()
	{
		return label;
	}
}
