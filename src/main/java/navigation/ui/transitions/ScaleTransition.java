/*
 * Scales a page view with progress on X, Y or both, chosen by the TransitionType ordinal stored in
 * transitionType.
 */
package navigation.ui.transitions;

import android.view.View;
import android.view.animation.Animation;

public class ScaleTransition  extends BaseTransition<ScaleTransition>{
	private static final long serialVersionUID = -4300193327572130480L;
	
	public enum TransitionType{
		constScaleBothDirection,
		constScaleX,
		constScaleY,
		;
	}
	
	@Override
	protected void applyTransitionFrame(Animation transition, float pageProgress, View view, boolean in ,boolean forward, int type) {
		super.applyTransitionFrame(transition, pageProgress, view, in, forward, type);
		// Outgoing views shrink: with constScaleX and progress 0.3 going out, scaleX is 0.7.
		if(!in){
			pageProgress = 1 - pageProgress;
		}
		if (type == TransitionType.constScaleX.ordinal() || type == TransitionType.constScaleBothDirection.ordinal()) {
			view.setScaleX(pageProgress);
		}
		if (type == TransitionType.constScaleY.ordinal() || type == TransitionType.constScaleBothDirection.ordinal()) {
			view.setScaleY(pageProgress);
		}
	}
	
	/**
	 * Stores the ordinal, so reordering the enum constants changes what stored values mean.
	 */
	public ScaleTransition setTransitionType(TransitionType transitonType){
		this.transitionType = transitonType.ordinal();
		return this;
	}
	
}
