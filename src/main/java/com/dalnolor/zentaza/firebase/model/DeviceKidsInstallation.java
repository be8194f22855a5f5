/*
 * Model holding a list of installed applications, starting out empty.
 */
package com.dalnolor.zentaza.firebase.model;

import java.util.ArrayList;
import java.util.List;

public class DeviceKidsInstallation {

    List<DeviceInstalledApplication> installedApplications = new ArrayList<>();

}
