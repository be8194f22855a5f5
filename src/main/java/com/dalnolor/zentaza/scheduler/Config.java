/*
 * Empty class with no fields or methods, so it holds no configuration values.
 */
package com.dalnolor.zentaza.scheduler;

public class Config
{

}
