/*
 * Ties a pager fragment to one section by its index in the holder's cloned section list.
 */
package com.galdador.custmizeUI.fragments;

import org.pribeno.rodata.ROSection;

public abstract class SectionDetailFragmentForViewPager extends SectionDetailFragment {
	private int newPosition = 0;

	public int getFragmentID() {
		return newPosition;
	}

	@Override
	public ROSection getSection() {
		// The section is resolved once, so calling setFragmentID after the first getSection call
		// does not change which section is returned.
		if (section == null) {
			section = (ROSection) getImplemetationHolder().getSectionListClone().get(
					getFragmentID());
		}
		return section;
	}

	/**
	 * 改變到此 id ⇐ getSectionListClone() 中的 index
	 */
	public void setFragmentID(int newPosition) {
		this.newPosition = newPosition;
	}

}
