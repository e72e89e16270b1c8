/*
 * Shows a section's article list with a swipeable banner header of up to three randomly picked
 * articles that have images. addPages fills the header list from the adapter's data, and
 * showHeaderView attaches the lazily built ContentSwipeViewBW to the ListView after a one-second
 * delay. getView and getViewCount implement SwipeViewController over that header list, and this
 * fragment is handed to the swipe view when it is built. onChangeForBanner moves the on-dot
 * between three indicators. A banner tap or page tap marks the article read and opens it in a
 * ContentFragment on the back stack, while a refresh clears the header so it can be rebuilt.
 */
package com.galdador.android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.customize.ContentSwipeViewBW;
import com.galdador.interfaces.SwipeViewController;
import com.galdador.logger.Utils.MyArrayList;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.AutoFitTextView;

import java.lang.ref.WeakReference;
import java.util.Random;

import org.pribeno.rodata.ROContent;

public class SectionDetailFragmentByHeader extends SectionDetailFragmentForBW
		implements ArticleBannerCollection.OnClickListenerForBanner,
		ArticleBannerCollection.OnChangeListenerForBanner, SwipeViewController {

	/**
	 * Only read in onCreateViewBase, so setShowHeaderSpace must run before the view is created to
	 * change the visibility of the header space.
	 */
	private boolean isShowHeaderSpace = false;
	/**
	 * Created on demand by getHeaderContentList; addPages only grows it while it holds fewer than
	 * three items.
	 */
	private MyArrayList<ROContent> headerContentList;
	/**
	 * Assigned from the activity in onChangeForBanner and set to null when the header is cleared.
	 */
	ImageView headerDot1;
	ImageView headerDot2;
	ImageView headerDot3;
	/**
	 * Built on demand by getHeaderView2; setting it to null makes the next call create a fresh
	 * swipe view.
	 */
	private View headerView;

	/**
	 * With needClear true, the header list is emptied, the old header is detached and the cached
	 * views are dropped, but only when the list is a ListView.
	 */
	private void showHeaderView(boolean needClear) {
		if (getHeaderView2() != null) {
			if (needClear && getListView() instanceof ListView) {
				getHeaderContentList().clear();
				((ListView) getListView()).removeHeaderView(getHeaderView2());
				headerDot1 = null;
				headerDot2 = null;
				headerDot3 = null;
				headerView = null;
			}
			// Posts on the main looper, as a detached header view holds its posts until attached;
			// the runnable calls getHeaderView2() when it runs, so a cleared header adds its new view.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getListView() instanceof ListView && getHeaderContentList().size() > 0) {
						// The header is added only when there are pages and no header is attached
						// yet, so the repeated calls from onResumeBase and addPages do not stack
						// headers.
						if (((ListView) getListView()).getHeaderViewsCount() == 0) {
							((ListView) getListView()).addHeaderView(getHeaderView2());
							((ContentSwipeViewBW) getHeaderView2())
									.setStopState(-1.0f, 0.0f, 0.0f, 1.0f, 1.0f);
						}
					}
				}
			}, 1000);
		}
	}

	@Override
	public void addPages(MyArrayList<ROContent> newContentList, String groupID,
			String sectionID) {
		super.addPages(newContentList, groupID, sectionID);
		if (getHeaderContentList() != null) {
			// Once the header holds three items, later pages leave it unchanged.
			if (getHeaderContentList().size() < 3) {
				// Picks come from a copy, so the removals below do not touch the adapter's own
				// data.
				MyArrayList<ROContent> backup = new MyArrayList<ROContent>();
				backup.addAll(getBaseListViewAdaptor().getSourceDataSet());
				// pick random entries with an image until the header holds three
				while (getHeaderContentList().size() < 3 && backup.size() > 0) {
					ROContent roContent = backup.get(new Random()
							.nextInt(backup.size()));
					if (!(TextUtils.isEmpty(roContent.getImgURL()))
							&& !(getHeaderContentList().contains(roContent))) {
						getHeaderContentList().add(roContent);
					}
					// Every pick is removed whether it was accepted or not, so the loop ends when
					// the copy runs out. For example, five items with only one image leave the
					// header holding one item after five passes.
					boolean remove = backup.remove(roContent);
					System.out.println(roContent.getContentID()
							+ " is removed : " + remove);
				}
				showHeaderView(false);
			}
		}
	}

	@Override
	public void callRefresh() {
		super.callRefresh();
		// The cleared header is filled again the next time addPages runs.
		showHeaderView(true);
	}

	@Override
	public View createConvertView(int position, ViewGroup parent,
			ROContent item) {
		return super.createConvertView(position, parent, item);
	}

	@Override
	protected Integer findFirstImagePosition() {
		return -1;
	}

	public ContentFragment getContentFragmentInstence() {
		return getImplemetationHolder().getContentFragmentInstence();
	}

	@Override
	public MyArrayList<ROContent> getContentList() {
		return super.getContentList();
	}

	@Override
	public View getView(int position) {
		// Inflates a new page on each call; position indexes the header list, so it must be below
		// getViewCount.
		View view = LayoutInflater.from(activityRef.get()).inflate(
				R.layout.phone_section_article2, null);
		final ROContent item1 = getHeaderContentList().get(position);
		((View) view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The read flag is the string "true", and the local update runs only on the first
				// tap.
				if (item1 != null && !("true".equals(item1.getIsRead()))) {
					item1.setIsRead("true");
					getImplemetationHolder().getROContentManager()
							.updateLocal(item1, true, false);
				}

				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();

				Fragment prevFragment = fragmentManager
						.findFragmentById(R.id.content);
				// Hides the fragment currently in R.id.content, then adds the article on the back
				// stack, so Back returns to the list.
				if (prevFragment != null) {
					ft.hide(prevFragment);
				}

				// the transaction flow
				ContentFragment contentFragment = getContentFragmentInstence();
				contentFragment.setSection(getSection());
				contentFragment.setContent(item1);
				// Gives the article fragment a weak link back to this list fragment.
				contentFragment.listController = new WeakReference<>(
						SectionDetailFragmentByHeader.this);
				ft.add(R.id.content, contentFragment, "ContentFragment");
				ft.addToBackStack(getClass().getName());
				ft.commit();
			}
		});

		final ManagedImageView imageView = (ManagedImageView) view
				.findViewById(R.id.iv_checked);
		TextView textView = (TextView) view.findViewById(R.id.tv_content_title);
		ImageView ivShadow = (ImageView) view.findViewById(R.id.iv_shadow);
		// The exact class check skips subclasses of AutoFitTextView; setting min and max to 23
		// fixes the text size.
		if (textView != null
				&& textView.getClass() == AutoFitTextView.class) {
			AutoFitTextView view2 = (AutoFitTextView) textView;
			view2.maxSizeSp = 23;
			view2.minSizeSp = 23;
			textView.setEllipsize(TextUtils.TruncateAt.END);
		}
		if (ivShadow != null) {
			ivShadow.setVisibility(View.GONE);
		}

		if (textView != null
				&& item1 != null
				&& (TextUtils.isEmpty(textView.getText()) || !textView
						.getText().toString().equals(item1.getTitle()))) {
			textView.setText(item1.getTitle());
		}

		if (imageView != null && item1 != null
                && !TextUtils.isEmpty(item1.getImgURL())) {
			// Image downloads are staggered by page: page 0 starts at once and page 2 after 2000
			// ms.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					item1.downloadImage(imageView, item1.getImgURL(),
							getImplemetationHolder());
				}
			}, position * 1000);
		}

		return (view);
	}

	@Override
	public int getViewCount() {
		// Ranges from 0 to 3, following the header list.
		return getHeaderContentList().size();
	}

	@Override
	public void onChangeForBanner(int position) {
		// The dots are looked up in the activity on every change.
		headerDot1 = (ImageView) activityRef.get().findViewById(
				R.id.imageView11);
		headerDot2 = (ImageView) activityRef.get().findViewById(
				R.id.imageView22);
		headerDot3 = (ImageView) activityRef.get().findViewById(
				R.id.imageView33);

		headerDot1.setImageResource(R.drawable.main_header_section_dot_off);
		headerDot2.setImageResource(R.drawable.main_header_section_dot_off);
		headerDot3.setImageResource(R.drawable.main_header_section_dot_off);

		ImageView target;

		switch (position) {
		// Default falls through to case 0, so any position outside 0 to 2 lights the first dot.
		default:
		case 0:
			target = headerDot1;
			break;
		case 1:
			target = headerDot2;
			break;
		case 2:
			target = headerDot3;
			break;
		}

		target.setImageResource(R.drawable.main_header_section_dot_on);
	}

	@Override
	public void onClickForBanner(ROContent item) {
		// Looks up the adapter's data set by content id and uses that instance when found, so the
		// read flag is set on the list's own copy.
		if (getBaseListViewAdaptor().getSourceDataSet().get(
				item.getContentID()) != null) {
			item = (ROContent) getBaseListViewAdaptor().getSourceDataSet().get(
					item.getContentID());
		}
		if (item != null && !("true".equals(item.getIsRead()))) {
			item.setIsRead("true");
			getImplemetationHolder().getROContentManager().updateLocal(item,
					true, false);
		}

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		Fragment prevFragment = fragmentManager
				.findFragmentById(R.id.content);
		if (prevFragment != null) {
			ft.hide(prevFragment);
		}

		// the transaction flow
		ContentFragment contentFragment = getContentFragmentInstence();
		contentFragment.setSection(getSection());
		contentFragment.setContent(item);
		contentFragment.listController = new WeakReference<>(this);
		ft.add(R.id.content, contentFragment, "ContentFragment");
		ft.addToBackStack((getClass().getName()));
		ft.commit();
	}

	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
	}

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When restoring, the old major view is dropped so the base call builds a new one.
		if (savedInstanceState != null) {
			majorView = null;
		}
		super.onCreateViewBase(inflater, container, savedInstanceState);
		FrameLayout viewById = ((FrameLayout) getMajorView().findViewById(
				R.id.fl_header_contents));
		if (viewById != null) {
			viewById.setVisibility(isShowHeaderSpace ? View.VISIBLE
					: View.GONE);
		}
		return getMajorView();
	}

	@Override
	public void onResumeBase() {
		super.onResumeBase();
		// On resume, the header is attached again if it has items and is not already present.
		showHeaderView(false);
	}

	@Override
	public void onViewSwitched(int index) {
	}

	@Override
	public void onViewSwitching(int index) {
	}

	@Override
	public void setImageLayout(View view) {
		setRegularLayout((SectionDetailAdapter.ViewHolder) view.getTag());
	}

	public void setShowHeaderSpace(boolean isShowHeaderSpace) {
		this.isShowHeaderSpace = isShowHeaderSpace;
	}

	/**
	 * The swipe view receives this fragment as its controller.
	 */
	protected View getHeaderView2() {
		if (headerView == null) {
			headerView = new ContentSwipeViewBW(activityRef.get(), this);
		}
		return headerView;
	}

	protected MyArrayList<ROContent> getHeaderContentList() {
		if (headerContentList == null) {
			headerContentList = new MyArrayList<ROContent>();
		}
		return headerContentList;
	}

}
