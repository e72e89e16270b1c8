/*
 * Pairs an offline event with the section it concerns; the event starts null and the section
 * starts as an empty ROSection.
 */
package org.pribeno.rodata;

import java.io.Serializable;

public class ROSectionOfflineEvent implements Serializable {

	private ROOfflineEvent action = null;
	private ROSection section = new ROSection();

	public void setOfflineEvent(ROOfflineEvent action, ROSection section) {
		this.action = action;
		this.section = section;
	}

	public ROOfflineEvent getOfflineMode() {
		return this.action;
	}

	public ROSection getOfflineROSection() {
		return this.section;
	}

}
