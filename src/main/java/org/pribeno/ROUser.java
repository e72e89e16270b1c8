/*
 * Subclass of the library ROUser with no added members, available under this package.
 */
package org.pribeno;

public class ROUser extends com.libs.dataBase.ROUser {}
