/*
 * Declares an empty class with no fields or methods.
 */
package com.cyrotix.util;

public class JSONUtil {
}
