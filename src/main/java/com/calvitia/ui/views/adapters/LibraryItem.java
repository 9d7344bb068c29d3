package com.calvitia.ui.views.adapters;

/**
 * One open-source library of the attributions list.
 */
public class LibraryItem {
    public String title;
    public String author;
    public String desc;
    public String url;
    public String license;
}
