package com.calnorel.keyconstant;

/**
 * Devices that need their own handling (for example image capture), see SbApplication.getDevice().
 */
public enum Device {
    GALAXY_TAB_10_1,
    DROID,
    DROID_X,
    NEXUS_ONE,
    UNKNOWN
}
