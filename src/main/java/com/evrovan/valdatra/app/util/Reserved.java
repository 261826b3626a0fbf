/*
 * Declares an empty public class with no fields or methods.
 */
package com.evrovan.valdatra.app.util;

public class Reserved {
}
