package com.galdador.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

/** Animations for the section pictures. */
public class AnimateUtils {
	static final int DEFAULT_DURATION_MS = 6000;
	static final Random random = new Random();

	/**
	 * A slow random pan and zoom of the view that fades it in first and out at the end, so that
	 * the view is fully transparent when the set ends. A duration below 0 takes the default. Null
	 * once the activity is gone.
	 */
	public static AnimatorSet getRandomAnimatorSet(WeakReference<Activity> activityRef, int duration, View view,
			Animator.AnimatorListener listener) {
		if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
			return null;
		long total = duration < 0 ? DEFAULT_DURATION_MS : duration;
		float scale = 1.1f + random.nextFloat() * 0.2f;
		float shiftX = (random.nextFloat() - 0.5f) * view.getWidth() * (scale - 1f);
		float shiftY = (random.nextFloat() - 0.5f) * view.getHeight() * (scale - 1f);

		AnimatorSet move = new AnimatorSet();
		move.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1f, scale),
				ObjectAnimator.ofFloat(view, "scaleY", 1f, scale),
				ObjectAnimator.ofFloat(view, "translationX", 0f, shiftX),
				ObjectAnimator.ofFloat(view, "translationY", 0f, shiftY));
		move.setDuration(total * 4 / 6);

		AnimatorSet set = new AnimatorSet();
		set.playSequentially(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(total / 6), move,
				ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(total / 6));
		if (listener != null)
			set.addListener(listener);
		return set;
	}
}
