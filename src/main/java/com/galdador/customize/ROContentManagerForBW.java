/*
 * Content manager that pins request parameters. Caller languages are replaced with fixed codes,
 * section listings always sort by "4", and sections of type 2 get the extra "ID" argument. A
 * section's type is looked up in the config's section list, keyed by the section ID as a string.
 */
package com.galdador.customize;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROContentManager;
import org.pribeno.rodata.ROSection;

public class ROContentManagerForBW extends ROContentManager {

	public ROContentManagerForBW(com.galdador.util.ImplemetationHolder implemetationHolder) {
		super(implemetationHolder);
	}

	@Override
	public ROContent getContentsByContentID(String contentID, String lang) {
		return super.getContentsByContentID(contentID, "3");

	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(
			String lang, String keyword, int offset, int limit,
			String SortMethod) {
		return super.getContentsBySearchKeyWord("3", keyword, offset, limit,
				SortMethod);
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySectionID(
			int SectionID, int offset, int limit) {
		// Goes through the five-argument overload with NeedUpdate false; that overload ignores
		// sortBy in any case.
		return this.getContentsBySectionID(false, SectionID, offset, limit, "4");
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySectionID(
			boolean NeedUpdate, int SectionID, int offset, int limit, String sortBy) {
		// The ID must be in the section list; an absent key gives null, and getType then throws
		// NullPointerException.
		ROSection section = (ROSection) config.getSectionList().get(
				String.valueOf(SectionID));

		if (section.getType() == 2) {
			return super.getContentsBySectionID(NeedUpdate, SectionID, offset,
					limit, "4", "ID");
		} else {
			return super.getContentsBySectionID(NeedUpdate, SectionID, offset,
					limit, "4");
		}
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySectionIDFromNetwork(
			String SectionID, int offset, int limit, String SortBy,
			String CreatedAfter, String CategoryID) {
		ROSection section = (ROSection) config.getSectionList().get(
				String.valueOf(SectionID));

		String match;

		// Only type 2 passes a match value; other types pass null. The trailing false is the same
		// for every call.
		if (section.getType() == 2) {
			match = "ID";// 排行榜頁目前使用"ID"排序。
		} else {
			match = null;
		}

		return super.getContentsBySectionIDFromNetwork(SectionID, offset,
				limit, SortBy, CreatedAfter, CategoryID, match, false);
	}

	@Override
	public LinkedHashMap<String, ROContent> getNewContentsBySectionID(String language,
			int sectionID, String SortBy, String CreatedAfter) {
			return super.getNewContentsBySectionID("4",sectionID, SortBy, CreatedAfter);
	}
}
