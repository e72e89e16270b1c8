/*
 * Declares what a page transition must provide: hooks that take a leaving or entering page view
 * and return a view, view preparation, a busy flag, a duration and listener registration.
 */
package navigation.ui;

import android.content.Context;
import android.view.View;

import navigation.ui.transitions.INavigatorTransitionListener;

public interface INavigatorTransition {
    View onPageForwardOut(Context context, View view);
    View onPageForwardIn(View view);
    View onPageBackOut(Context context, View view);
    View onPageBackIn(View view);
    void prepareView(View rootView);
    boolean isInTransitioning();

    int getDurationInMilliseconds();

    void addListener(INavigatorTransitionListener listener);
    void removeListener(INavigatorTransitionListener listener);
}
