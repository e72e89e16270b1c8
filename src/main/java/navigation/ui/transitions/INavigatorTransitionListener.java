/*
 * Callbacks from BaseTransition animations. Returning true from onTransitionStart or
 * onTransitioning cancels the running animation, and pageIn is true for incoming views.
 */
package navigation.ui.transitions;

import navigation.ui.INavigatorTransition;

public interface INavigatorTransitionListener {

    public void onTransitionFinished(INavigatorTransition currentTransitionPending, boolean pageIn);

    public boolean onTransitionStart(INavigatorTransition currentTransitionPending, boolean pageIn);

    public boolean onTransitioning(INavigatorTransition currentTransitionPending, boolean pageIn, float percent);

}
