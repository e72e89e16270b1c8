/*
 * A card-like section tile that inflates a given layout, fills its name and up to three content
 * titles from an ROSection, and later loads a cover image through the configured host's
 * image-cache endpoint sized to the photo view's height. updateImage picks either the section's
 * own image or a random content item's image. The content image's load result decides whether that
 * item's title fades in or the tile falls back to the section image. startRandomAnimation animates
 * the photo and calls updateImage again whenever an animation ends with the photo fully
 * transparent, so images rotate for as long as the animations run. Touches drive a press-scale
 * effect, and a confirmed single tap notifies the click handler and queues analytics events.
 */
package com.galdador.newone.android.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.libs.framworks.MyThread;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.logger.Utils.ManagedImageView.I_ManagedImageCallbacks;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.galdador.util.AnimateUtils;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseActivity;
import com.libs.framworks.BaseOnTouchListener;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.AutoFitTextView;
import com.libs.userInterfaces.BaseTextView;

import java.lang.ref.WeakReference;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROEvent;
import org.pribeno.rodata.ROSection;

@SuppressLint("NewApi")
public class BaseSectionView extends LinearLayout {
	protected View inflatedView;
	protected ROSection sectionData;
	/**
	 * Holds the activity weakly; image loads are skipped once it has been collected.
	 */
	protected WeakReference<Activity> activityRef;
	protected ImplemetationHolder implementationHolder;
	protected AnimatorSet animatorSet;
	protected View topMaskView;
	protected onClickHandler clickHandler;

	public BaseTextView tv_title_name;

	private boolean forceRootViewTouchEvent = true;
	private boolean pressEffectEnabled = true;
	ROContent firstImageContent;
	protected ManagedImageView photoView;
	/**
	 * Boxed flag that onClick unboxes, so it must never be set to null.
	 */
	public Boolean disableClick = false;

	public interface onClickHandler {
		public void onBaseSectionViewClick(BaseSectionView sectionView);
	}

	public BaseSectionView(onClickHandler _clickHandler, Activity _context,
			ROSection _sectionData, int _width, int _height,
			int _layoutResId, Double _extraHeightFactor,
			ImplemetationHolder _implementationHolder) {
		super(_context);
		
		// Variables init
		implementationHolder = _implementationHolder;
		clickHandler = _clickHandler;
		sectionData = _sectionData;
		activityRef = new WeakReference<Activity>(_context);

		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a non-null root, the two-argument inflate attaches the layout to this view and
		// returns this view, which is why onClick can cast inflatedView back to BaseSectionView.
		inflatedView = inflater.inflate(_layoutResId, this);
		topMaskView = inflatedView.findViewById(R.id.v_topMask);
		// The mask fades on press only through ObjectAnimator, so below API 11 it is hidden from
		// the start.
		topMaskView
				.setVisibility(Utils.checkApiLevel(11) ? View.VISIBLE : View.GONE);

		TextView tvSectionName = (TextView) inflatedView
				.findViewById(R.id.tv_section_name);
		
		if (tvSectionName instanceof AutoFitTextView) {
			((AutoFitTextView) tvSectionName).minSizeSp = 20;
			((AutoFitTextView) tvSectionName).targetWidthPercentage = 0.6f;
			((AutoFitTextView) tvSectionName).sizeMode = 3;
		}
		

		tv_title_name = (BaseTextView) inflatedView
				.findViewById(R.id.tv_title_name);
		if (tv_title_name != null)
			tv_title_name.setIsAlwaysMarquee(true);
		
		TextView tvTitle1 = (TextView) inflatedView
				.findViewById(R.id.tv_title1);
		TextView tvTitle2 = (TextView) inflatedView
				.findViewById(R.id.tv_title2);
		TextView tvTitle3 = (TextView) inflatedView
				.findViewById(R.id.tv_title3);

		photoView = (ManagedImageView) inflatedView
				.findViewById(R.id.iv_photo);
		
		// The layout must contain tv_section_name, because it is used without a null check; the
		// three title views and the progress bar are optional.
		tvSectionName.setText(_sectionData.getSectionName());
		if (tvTitle1 != null) {
			tvTitle1.setText(_sectionData.getContentTitle(0));
		}
		if (tvTitle2 != null) {
			tvTitle2.setText(_sectionData.getContentTitle(1));
		}
		if (tvTitle3 != null) {
			tvTitle3.setText(_sectionData.getContentTitle(2));
		}

		ProgressBar progressBar = (ProgressBar) inflatedView
				.findViewById(R.id.pb_section);
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);

		// touchListener is a field initializer, so it already exists here. This check runs once,
		// so turning forceRootViewTouchEvent off after construction does not attach the listener.
		if (!isForceRootViewTouchEvent())
			setOnTouchListener(touchListener);

		// The first load waits a random 1000 to 2000 ms from Utils.randInt, so tiles created
		// together do not all request images at the same moment.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				updateImage();
			}
		}, Utils.randInt(1000, 2000));

	}
	
	public BaseSectionView(BaseActivity _context, ROSection _sectionData,
			int _width, int _height, int _layoutResId,
			ImplemetationHolder _implementationHolder) {
		this(null, _context, _sectionData, _width, _height, _layoutResId, null,
				_implementationHolder);
	}

	/**
	 * Hook that subclasses can override to choose the content item used in RndContent mode.
	 */
	protected ROContent pickRandomContent() {
		return sectionData.getRndContentWithImage(true, implementationHolder);
	}

	protected void loadImage(final String url) {
		loadImageWithCallbacks(url, null);
	}

	/**
	 * Posting defers the work until after pending layout, so photoView can report its real height.
	 * It also puts the view access on the UI thread when updateImage calls this from its worker.
	 */
	protected void loadImageWithCallbacks(final String url,
			final I_ManagedImageCallbacks callbacks) {

		if (TextUtils.isEmpty(url))
			return;

		if (activityRef != null && activityRef.get() != null) {

			post(new Runnable() {

				@Override
				public void run() {

					// Example: host "h/", url "a b" and height 300 give
					// "h/Others/ImageCache?URL=a%20b&height=300".
					String imgUri = implementationHolder.getROConfig().getHost()
							+ "Others/ImageCache?" + "URL=" + Uri.encode(url) + "&"
							+ "height="
							+ photoView.getHeight();
					// the view is not laid out yet
					if (photoView.getHeight() == 0) {
						// Nothing is retried here; the next load only happens on a later
						// updateImage call.
						return;
					}

					if (Utils.getDevelopMode())
						System.out.println("Section Default " + imgUri);
					photoView.setSrcUrl(imgUri, callbacks, implementationHolder);
				}
			});
		}
	}

	
	protected I_ManagedImageCallbacks createImageCallbacks() {
		return new I_ManagedImageCallbacks() {

			@Override
			public void onComplete(BaseBitmapDrawable bmp) {

				// A null bitmap is treated as a failed load of the random content image.
				if (bmp != null) {

					// The title is shown only for content chosen in RndContent mode; the fallback
					// path clears firstImageContent, so a later successful section image shows no
					// item title.
					if (tv_title_name != null && getFirstImageContent() != null) {
						tv_title_name.setText(getFirstImageContent().getTitle());
						// fade in
						Animation fadeIn = AnimationUtils.loadAnimation(
								getContext(), android.R.anim.fade_in);
						fadeIn.setDuration(1000);
						tv_title_name.startAnimation(fadeIn);
					}
					

				}
				else
				{
					if (tv_title_name != null)
						tv_title_name.setText("");
					
					if (!TextUtils.isEmpty(sectionData.getImg())) {
						// The fallback uses no callbacks, so a failing section image cannot
						// trigger another fallback.
						loadImage(sectionData.getImg());
						setFirstImageContent(null);
					}
				}

			}

		};
	}

	public void onResume() {
		startRandomAnimation();
	}

	public void onPause() {
		// photoView's tag is a Boolean run flag: true while animations are meant to run, false
		// after pause.
		photoView.setTag(false);
	}

	protected void startRandomAnimation() {
		photoView.setTag(true);
		if (Utils.checkApiLevel(11)) {
			animatorSet = AnimateUtils.getRandomAnimatorSet(
					new WeakReference<Activity>(activityRef.get()), -1,
					photoView, new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Alpha 0 at the end of an animation marks the point where the next
							// image is loaded.
							if (photoView.getAlpha() == 0) {
								updateImage();
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});

			// AnimateUtils may return no set; then no animation runs and this path triggers no
			// further image rotation.
			if (animatorSet != null)
				animatorSet.start();
		}
	}

	/**
	 * When forced, touchListener sees every event before the children do. If it returns true, the
	 * event does not reach them; otherwise the normal dispatch follows.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean returnValue = false;

		if (isForceRootViewTouchEvent())
			returnValue = touchListener.onTouch(this, ev);

		if (!returnValue)
			returnValue = super.dispatchTouchEvent(ev);

		return returnValue;
	}

	protected BaseOnTouchListener touchListener = new BaseOnTouchListener(
			this) {
		@Override
		public Boolean onActionDown() {

			if (isPressEffectEnabled()) {
				if (Utils.checkApiLevel(11)) {
					// The press effect shrinks the tile to 98% and raises the mask to 0.1 alpha
					// over 100 ms.
					ObjectAnimator.ofFloat(inflatedView, "scaleX", 0.98f)
							.setDuration(100).start();
					ObjectAnimator.ofFloat(inflatedView, "scaleY", 0.98f)
							.setDuration(100).start();
					ObjectAnimator
							.ofFloat(topMaskView, "alpha", 0.1f)
							.setDuration(100).start();
				}
			}

			return super.onActionDown();
		};

		@Override
		public Boolean onActionMove(float dx, float dy, float dx2, float dy2) {

			if (isPressEffectEnabled()) {
				// Example: with dx=0, dy=30, dx2=0, dy2=30 the sum is 60, and at density 2 the
				// limit is 50 px, so the press effect is reversed.
				float lineDistance = Math.abs(Math.abs(dy - dx)
						+ Math.abs(dy2 - dx2));

				if (lineDistance > 25 * Utils.getDeviceDensity()) {
					// cancel

					if (Utils.checkApiLevel(11)) {

						// Restoring is posted 100 ms later. A drag past the limit keeps the tile
						// scaled down until then, and each further move past the limit posts
						// another restore.
						inflatedView.postDelayed(new Runnable() {

							@Override
							public void run() {
								ObjectAnimator
										.ofFloat(inflatedView, "scaleX", 1)
										.setDuration(100).start();
								ObjectAnimator
										.ofFloat(inflatedView, "scaleY", 1)
										.setDuration(100).start();
								ObjectAnimator.ofFloat(topMaskView, "alpha", 0)
										.setDuration(100).start();
							}
						}, 100);
					}
				}
			}

			return super.onActionMove(dx, dy, dx2, dy2);
		};

		@Override
		public Boolean onActionCancel() {

			if (isPressEffectEnabled()) {

				if (Utils.checkApiLevel(11)) {

					inflatedView.postDelayed(new Runnable() {

						@Override
						public void run() {
							ObjectAnimator.ofFloat(inflatedView, "scaleX", 1)
									.setDuration(100).start();
							ObjectAnimator.ofFloat(inflatedView, "scaleY", 1)
									.setDuration(100).start();
							ObjectAnimator
									.ofFloat(topMaskView, "alpha", 0)
									.setDuration(100).start();

						}
					}, 100);

				} else {

					topMaskView.setVisibility(View.GONE);

				}
			}

			return super.onActionCancel();
		};

		@Override
		public Boolean onActionUp() {

			if (isPressEffectEnabled()) {

				if (Utils.checkApiLevel(11)) {
					// Even a quick tap therefore keeps the pressed look for at least 100 ms before
					// it springs back.
					inflatedView.postDelayed(new Runnable() {

						@Override
						public void run() {
							ObjectAnimator.ofFloat(inflatedView, "scaleX", 1)
									.setDuration(100).start();
							ObjectAnimator.ofFloat(inflatedView, "scaleY", 1)
									.setDuration(100).start();
							ObjectAnimator
									.ofFloat(topMaskView, "alpha", 0)
									.setDuration(100).start();

						}
					}, 100);
				}
			}

			return super.onActionUp();
		};

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// Clicks come only from confirmed single taps, so a double tap does not click.
			onClick();

			return super.onSingleTapConfirmed(e);
		}
	};

	public void onClick() {
		if (disableClick)
			return;

		if (clickHandler != null) {
			clickHandler.onBaseSectionViewClick(BaseSectionView.this);
		}

		// Analytics run 50 ms after the handler call. A ClickChannel event keyed by the section ID
		// is queued into ROEvent's pending list, and an OnChannelClick event with value 1 is sent.
		inflatedView.postDelayed(new Runnable() {

			@Override
			public void run() {
				final ROSection sectionData = ((BaseSectionView) inflatedView).getSectionData();

				ROEvent event = new ROEvent();
				event.setEventtype("ClickChannel");
				event.setId(sectionData.getSectionID());
				event.setKeyy(sectionData.getSectionID());
				event.setValue("1");
				ROEvent.getPendingEvents().add(event);

				implementationHolder.sendGAEvent(null,
						"Page_MainPage",
						"OnChannelClick", sectionData.getSectionName(),
						(long) 1);

			}
		}, 50);
	}

	public ROContent getFirstImageContent() {
		return firstImageContent;
	}

	public ROSection getSectionData() {
		return sectionData;
	}

	public boolean isForceRootViewTouchEvent() {
		return forceRootViewTouchEvent;
	}

	public boolean isPressEffectEnabled() {
		return pressEffectEnabled;
	}

	public void setFirstImageContent(ROContent firstImageContent) {
		this.firstImageContent = firstImageContent;
	}

	public void setForceRootViewTouchEvent(boolean forceRootViewTouchEvent) {
		this.forceRootViewTouchEvent = forceRootViewTouchEvent;
	}

	public void setPressEffectEnabled(boolean pressEffectEnabled) {
		this.pressEffectEnabled = pressEffectEnabled;
	}

	public void updateImage() {

		if (sectionData == null) {
			return;
		}

		// An image display type other than Normal or RndContent, or a null one, loads nothing.
		String imgType = sectionData.getImageDisplayType();

		if ("Normal".equals(imgType)) {
			if (!TextUtils.isEmpty(sectionData.getImg())) {
				loadImage(sectionData.getImg());
			}

		} else if ("RndContent".equals(imgType)) {
			// Choosing the random content runs off the UI thread. firstImageContent is set on that
			// worker before the UI-thread load callbacks read it.
			new MyThread(new Runnable() {

				@Override
				public void run() {
					ROContent rndContent = pickRandomContent();

					if (rndContent != null) {
						setFirstImageContent(rndContent);
						loadImageWithCallbacks(getFirstImageContent()
								.getImgURL(), createImageCallbacks());
					} else if (!TextUtils.isEmpty(sectionData.getImg())) {
						loadImage(sectionData.getImg());
					}
				}
			}).start();
		}
	}
}
