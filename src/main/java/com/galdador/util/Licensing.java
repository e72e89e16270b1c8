/*
 * Subclass of the library Licensing that adds nothing, giving the class a name in this package.
 */
package com.galdador.util;

public class Licensing extends com.libs.utils.Licensing {

}
