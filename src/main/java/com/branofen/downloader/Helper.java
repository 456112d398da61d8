/*
 * Declares an empty class with no fields or methods.
 */
package com.branofen.downloader;

public class Helper {
}
