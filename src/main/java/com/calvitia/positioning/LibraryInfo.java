/*
 * Mutable static fields with the positioning module's package name, creation stamp and version
 * values.
 */
package com.calvitia.positioning;

public class LibraryInfo {
    public static String PACKAGE_NAME = "com.calvitia.positioning";
    public static String CREATED = "2024-10-30-17:46:04 IST";
    public static long VERSION_CODE = 6003000;
    public static String VERSION_NAME = "6.0.3";
}
