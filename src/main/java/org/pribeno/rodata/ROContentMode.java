/*
 * Lists the five content modes: Hot, Time, Personal, Group, Keyword.
 */
package org.pribeno.rodata;

public enum ROContentMode {
	Hot,
	Time,
	Personal,
	Group,
	Keyword
}
