/*
 * Slides a page view along X or Y by a whole width or height, in the direction given by the stored
 * TransitionType ordinal.
 */
package navigation.ui.transitions;

import android.view.View;
import android.view.animation.Animation;

public class SlideTransition extends BaseTransition<SlideTransition> {
	private static final long serialVersionUID = -683063281881856763L;
	
	public enum TransitionType{
		constTransitionDirLeft,
		constTransitionDirUp,
		constTransitionDirRight,
		constTransitionDirDown
	}
	
	@Override
	protected void applyTransitionFrame(Animation transition, float pageProgress, View view, boolean in ,boolean forward, int type) {
		// Maps progress p to an offset fraction: forward in p-1 (from -1 to 0), back in 1-p (1 to
		// 0), forward out p (0 to 1), back out -p (0 to -1). With constTransitionDirRight and
		// width 400, forward in at p 0.25 gives x -300.
		if (in) {
			if (forward) {
				pageProgress = pageProgress - 1;
			} else {
				pageProgress = 1 - pageProgress;
			}
		} else {
			if (forward) {

			} else {
				pageProgress = pageProgress * -1;
			}
		}
		// setX and setY are absolute, so the resting position is taken to be 0 in the parent.
		if (type == TransitionType.constTransitionDirDown.ordinal()) {
			int transitionDis = view.getHeight();
			view.setY(transitionDis*pageProgress);
		}else if (type == TransitionType.constTransitionDirUp.ordinal()) {
			int transitionDis = view.getHeight()*-1;
			view.setY(transitionDis*pageProgress);
		}else if(type == TransitionType.constTransitionDirRight.ordinal()){
			int transitionDis = view.getWidth();
			view.setX(transitionDis*pageProgress);
		}else if(type == TransitionType.constTransitionDirLeft.ordinal()){
			int transitionDis = view.getWidth()*-1;
			view.setX(transitionDis*pageProgress);
		}

		if (view.getWidth() > 0 && view.getVisibility() == View.INVISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}
	
	public SlideTransition setTransitionType(TransitionType transitonType){
		this.transitionType = transitonType.ordinal();
		return this;
	}

}
