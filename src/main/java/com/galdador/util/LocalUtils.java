/*
 * Reports whether the adapter's section query passed any cursor to the handler.
 */
package com.galdador.util;

import android.database.Cursor;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.newone.android.OneDbAdapter;

public class LocalUtils {

    /**
     * The flag starts false and fetch sets it true; it is read on this thread after getSections
     * returns, so only a fetch made on the calling thread before that return counts.
     */
    public static boolean hasLocalData(OneDbAdapter adapter) {
        final ThreadLocal<Boolean> result = new ThreadLocal<Boolean>();
        result.set(false);
        adapter.getSections(new ICursorHandler() {
            public boolean fetch(Cursor cursor) {
                result.set(true);
                return true;
            }

            public boolean onError(Exception e) {
                return false;
            }
        });

        return result.get().booleanValue();

    }
}
