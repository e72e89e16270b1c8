/*
 * Abstract base that only defines the bundle keys for saving the content and section IDs.
 */
package com.galdador.custmizeUI.fragments;

public abstract class BaseContentFragment extends RootFragment{
	/** 內文頁面 */
	public static final String CONTENT_ID = "ContentID";
	/** 現在正看的section */
	public static final String SECTION_ID = "SectionID";
}
