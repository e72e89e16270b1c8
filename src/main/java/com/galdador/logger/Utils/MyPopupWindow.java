/*
 * A PopupWindow that, on API 24 and above, computes the drop-down position below the anchor itself
 * and calls showAtLocation instead.
 */
package com.galdador.logger.Utils;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow  extends PopupWindow {

    public MyPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            // Example: an anchor at (40, 100) in its window with height 50 and offsets (0, 8)
            // places the popup at (40, 158).
            showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + xoff, location[1] + anchor.getHeight() + yoff);

        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }
}
