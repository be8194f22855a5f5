/*
 * Holds a permission name and its description in public, mutable fields.
 */
package com.dalnolor.zentaza.utils;

public class Permission {
    public String name;
    public String description;

    public Permission( String name, String description ) {
        this.name = name;
        this.description = description;
    }
}
