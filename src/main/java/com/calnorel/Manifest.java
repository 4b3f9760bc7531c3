package com.calnorel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Prefixed with the application id, so it names this app's own permission.
     */
    public static final String C2D_MESSAGE = "com.calnorel.permission.C2D_MESSAGE";
  }
}
