/*
 * Declares an empty public class with no fields or methods.
 */
package com.galdador.newone.android;

public class ImageManager {
}
