/*
 * Subclass of the library Cache that adds no members and makes it available under this package.
 */
package org.pribeno;

public class Cache extends com.libs.utils.Cache{
}
