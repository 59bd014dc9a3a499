/*
 * Declares an empty class with no fields or methods.
 */
package com.melralor.unab.coordinator;

public class CoordinatorConstants {
}
