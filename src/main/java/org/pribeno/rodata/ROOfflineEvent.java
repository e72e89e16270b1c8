/*
 * Names three offline event kinds: Add, Set and Remove.
 */
package org.pribeno.rodata;

public enum ROOfflineEvent {
	Add,
    Set,
    Remove
}
