/*
 * Declares an empty class with no fields or methods.
 */
package com.dordetia.jsoa.activity.utils;

public class SmileyParser {
}
