/*
 * Kinds of user action: click, like, share, start and end.
 */
package org.pribeno;

public enum  LogAction {
	Click,
	Like,
	Share,
	Start,
	End,
}
