/*
 * Empty model class used as the element type of DeviceKidsInstallation's list.
 */
package com.dalnolor.zentaza.firebase.model;

public class DeviceInstalledApplication {
}
