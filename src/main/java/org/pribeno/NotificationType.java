/*
 * Notification kinds, matched by exact name against the Type string in parseNotificationFromJSON.
 */
package org.pribeno;

public enum NotificationType {
	Like,
	Dislike,
	Share,
	AddSection,
	Invite,	
}
