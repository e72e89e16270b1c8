/*
 * Exposes a single string, the section fragment ID, to callers.
 */
package com.galdador.interfaces;

public interface I_SectionProvider {
	public String getSectionFragmentID();
}
