/*
 * Declares an empty public class that has no fields or methods.
 */
package com.calvitia.airport_navigator;

public class DataBindingTriggerClass {
}
