/*
 * Refreshes stored contents for every section of the holder's list except type 4. A section that
 * already has local data is asked for contents newer than its LastUpdate, and for older ones too
 * when shouldFetchOldest allows. New items are written locally. The newest UpdTime among them is
 * then saved to the sections table and to the in-memory section. A section with no local data is
 * seeded with its first 6 items from the network instead. Network failures are printed and leave
 * that section unchanged.
 */
package com.galdador.linking.businesstoday.main.others;

import android.content.ContentValues;

import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.tasks.LoadContentTask;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class LoadContentTaskBT extends LoadContentTask {
	private static final String TAG ="LoadContentTaskBT";
	public LoadContentTaskBT(final OneDbAdapter oneDb, final com.galdador.util.ImplemetationHolder implHolder) {
		super(oneDb, implHolder);
	}
	@Override
	public void updateSessionContents(final OneDbAdapter oneDb) {
        LinkedHashMap<String, ROContent> contents;
        String lastUpdate = "";
        for (ROSection section : this.implHolder.getSectionList()) {
            // Sections of type 4 are skipped entirely.
            if (section.getType() == 4) {
                continue;
            }
            if (this.implHolder.getROContentManager().hasLocalContentsData(section.getSectionID())) {
                contents = null;
                lastUpdate = section.toString() + " already in local db";
            	 com.libs.dataBase.ROContent oldestContent = null;
                 // The oldest local item's time is sent only when shouldFetchOldest allows.
                 // Otherwise null is passed as the lower bound.
                 if (shouldFetchOldest(section)) {
                     oldestContent = this.implHolder.getROContentManager().getOldestContentFromLocal(section.getSectionID());
                 }
                // A failed call leaves contents null, so this section writes nothing and the loop
                // moves on.
                try {
                    // BT newest and oldest
                    contents = this.implHolder.getROContentManager().getNewContentsBySectionIDFromNetwork("3", section.getSectionID(), section.getLastUpdate(), oldestContent==null ? null : oldestContent.getDateTime(), null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                if (contents != null && contents.size() > 0) {
                    this.implHolder.getROContentManager().updateLocal(contents, section.getSectionID());
                }

                // Keeps the largest UpdTime by string comparison. For values "B", "A", "C" the
                // result is "C", so the stored times must sort lexically in time order.
                if (contents != null && contents.size() > 0) {
                    lastUpdate = "";
                    String updTime;
                    // keep the latest update time among the fetched contents
                    for (final Iterator<ROContent> iterator = contents.values().iterator(); iterator.hasNext(); lastUpdate = updTime) {
                        updTime = iterator.next().getUpdTime();
                        if (updTime.compareTo(lastUpdate) <= 0) {
                            updTime = lastUpdate;
                        }
                    }
                    if (lastUpdate == null) {
                        continue;
                    }
                    try {
                        // The database is opened for the update and closed in finally even when
                        // the update throws. Errors are swallowed, and the in-memory section still
                        // takes the new time.
                        oneDb.open();
                        final ContentValues sectionContentValues = new ContentValues();
                        sectionContentValues.put("LastUpdate", lastUpdate);
                        oneDb.update("sections", sectionContentValues, String.valueOf(section.getSectionID()));
                    } catch (final Exception ex) { } finally {
                        oneDb.close();
                    }
                    section.setLastUpdate(lastUpdate);
                }
                else {
                    continue;
                }
            }
            else {
                // No local data yet: request the first 6 items from index 0. Type 3 sections use
                // the extended call ordered by "OrderWeight".
                LinkedHashMap<String, ROContent> contentsBySectionID = null;
                try {
                	if (section.getType() == 3 || section.getType() == 4) {
						contentsBySectionID = this.implHolder.getROContentManager().getContentsBySectionIDFromNetwork(section.getSectionID(), 6, 0, "3", "", "", "OrderWeight", false);
					}else{
						contentsBySectionID = this.implHolder.getROContentManager().getContentsBySectionIDFromNetwork(section.getSectionID(), 6, 0);
					}
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
                if (contentsBySectionID != null && contentsBySectionID.size() > 0) {
                    this.implHolder.getROContentManager().updateLocal(contentsBySectionID, section.getSectionID());
                }
            }
        }
	}

	
}
