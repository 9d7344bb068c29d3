/*
 * Mutable static fields with the alerts module's package name, creation stamp and version values.
 */
package com.calvitia.alerts;

public class LibraryInfo {
    public static String PACKAGE_NAME = "com.calvitia.alerts";
    public static String CREATED = "2024-10-30-17:48:40 IST";
    public static long VERSION_CODE = 6003000;
    public static String VERSION_NAME = "6.0.3";
}
