/*
 * Static build metadata for this UI library: version name and code, build time, package name.
 */
package com.calvitia.ui;

public class LibraryInfo {

    public static String VERSION_NAME = "6.0.3";
    public static long VERSION_CODE = 6003000;
    public static String CREATED = "2024-10-30-17:46:56 IST";
    public static String PACKAGE_NAME = "com.calvitia.ui";

}
