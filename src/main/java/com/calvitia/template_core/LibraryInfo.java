/*
 * Static build metadata for this library: version name and code, build time and package name.
 */
package com.calvitia.template_core;

public class LibraryInfo {

    public static String VERSION_NAME = "6.0.3";
    public static long VERSION_CODE = 6003000;
    public static String CREATED = "2024-10-30-17:49:02 IST";
    public static String PACKAGE_NAME = "com.calvitia.template_core";

}
