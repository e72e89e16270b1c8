/*
 * Hosts a stack of PageFragment pages inside a full-size FrameLayout and moves between them with
 * fragment transactions that also push named back-stack entries. pushPage builds a page by
 * reflection, throttled to one push per pushIntervalMs. It either commits the page at once or
 * queues it in pendingPages until onViewCreatedBase has a view to commit into. Back-stack changes
 * arrive through onBackStackChangedBase, which picks the new top page, runs the
 * INavigatorTransition in or out animations, drives the pages' resume, pause, stop and popped
 * callbacks, and removes popped pages. A page's fragment tag and its back-stack entry name are
 * both its BaseFragmentID string, which is how lookups find pages again.
 */
package navigation.ui;

import app.text.CommonHelpers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PageNavigatorFragment extends BaseFragment {
	/**
	 * Page treated as on top; replaced only when a back-stack change leaves a page present, or
	 * when the view is created.
	 */
	public PageFragment currentPageFragment;

	/**
	 * Weak link to the page committed most recently, read before the back stack so a just-pushed
	 * page is found while its asynchronous commit is pending; cleared on each back-stack change.
	 */
	WeakReference<PageFragment> committedPageRef;
	Date lastPushTime;
	/**
	 * Pages pushed while getView() was null, committed in order by onViewCreatedBase; any whose
	 * commit fails stay queued.
	 */
	ArrayList<PageFragment> pendingPages = new ArrayList<>();

	/**
	 * Minimum gap between accepted pushes: with 1000, a push 500 ms after the last accepted one
	 * returns null, and one 1001 ms after goes ahead.
	 */
	int pushIntervalMs = 1000;

	/**
	 * Instantiates the navigator through its no-argument constructor and adds it to viewHolderId,
	 * tagged with its BaseFragmentID. initializeNavigator runs only when at least one extra
	 * argument is passed, and the arguments themselves are not forwarded. commitAllowingStateLoss
	 * lets the add go through even after state is saved, but such an add is not kept if the
	 * activity state is later restored.
	 */
	public static <T extends PageNavigatorFragment> T addNavigaterFragment(Class<T> fragClass, int viewHolderId, FragmentManager financialFragmentManager, Object... args) {
		T relationNaviFragment = null;
		try {
			relationNaviFragment = fragClass.getDeclaredConstructor().newInstance();
			if (args.length > 0) {
				relationNaviFragment.initializeNavigator();
			}
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		FragmentTransaction transaction = financialFragmentManager.beginTransaction();
		transaction.add(viewHolderId, relationNaviFragment, relationNaviFragment.getBaseFragmentID().toString());
		transaction.commitAllowingStateLoss();
		return relationNaviFragment;
	}

	/**
	 * Needs the navigator's view and returns false with no transaction when it or the page is
	 * missing. The page goes into the navigator's own container with a back-stack entry named by
	 * its tag, so popping that entry later undoes the add and triggers onBackStackChangedPageNavi.
	 */
	private boolean commitPage(PageFragment pageFragment) {
		if (getView() != null) {
			if (pageFragment == null) {
				return false;
			}
			FragmentTransaction transaction = getFragmentManager().beginTransaction();

			// When a fragment already holds this tag, a remove of the page is queued before the
			// add in the same transaction.
			if (getFragmentManager().findFragmentByTag(pageFragment.getBaseFragmentID().toString()) != null) {
				transaction.remove(pageFragment);
			}

			transaction.add(getView().getId(), pageFragment, pageFragment.getBaseFragmentID().toString());
			transaction.addToBackStack(pageFragment.getBaseFragmentID().toString());
			transaction.commitAllowingStateLoss();
			committedPageRef = new WeakReference<>(pageFragment);
			return true;
		}
		return false;
	}

	PageFragment pushPageInternal(String pageID, Class<? extends PageFragment> pageClass, INavigatorTransition pageTransition, PageFragment preLoadPage) {
		return pushPage(pageID, pageClass, pageTransition, preLoadPage);
	}

	public PageFragment getLastPageFragment() {
		PageFragment lastPage = null;
		// A live weak reference wins. Otherwise the top back-stack entry's name is used as a
		// fragment tag, which works because commitPage gives entries and tags the same name.
		// backStackCount is the snapshot taken in onViewCreatedBase.
		if (committedPageRef != null && committedPageRef.get() != null) {
			lastPage = committedPageRef.get();
		} else {
			if (this.backStackCount > 0) {
				FragmentManager fmgr = this.getFragmentManager();
				if (fmgr != null) {
					if (fmgr.getBackStackEntryCount() > 0) {
						String tag = fmgr.getBackStackEntryAt(fmgr.getBackStackEntryCount() - 1).getName();
						Fragment pageFra = fmgr.findFragmentByTag(tag);
						if (PageFragment.class.isAssignableFrom(pageFra.getClass())) {
							lastPage = (PageFragment) pageFra;
						}
					}
				}
			}
		}
		return lastPage;
	}

	/**
	 * 取得所有加入 Back Stack 的 Page
	 */
	public List<PageFragment> getPageFragments() {
		// Walks back-stack entries from index 0 to the top, so the list is in push order;
		// fragments that are not PageFragments are left out.
		List<PageFragment> fragments = new ArrayList<>();
		FragmentManager fmgr = this.getFragmentManager();
		for (int backStackIDX = 0; backStackIDX < fmgr.getBackStackEntryCount(); backStackIDX++) {
			String tag = fmgr.getBackStackEntryAt(backStackIDX).getName();
			Fragment pageFra = fmgr.findFragmentByTag(tag);
			if (PageFragment.class.isAssignableFrom(pageFra.getClass())) {
				fragments.add((PageFragment) pageFra);
			}
		}

		return fragments;
	}

	/**
	 * Returns the first PageFragment in the fragment manager's list, or null when there is none;
	 * the lastPage == null check makes later matches be skipped.
	 */
	public PageFragment getRootPageFragment() {
		PageFragment lastPage = null;
		FragmentManager fmgr = this.getFragmentManager();
		for (Fragment curFra : fmgr.getFragments()) {
			if (lastPage == null && PageFragment.class.isAssignableFrom(curFra.getClass())) {
				lastPage = (PageFragment) curFra;
			}
		}
		return lastPage;
	}

	/**
	 * Runs right after construction in addNavigaterFragment when arguments were supplied; empty by
	 * default.
	 */
	protected void initializeNavigator() {

	}

	/**
	 * Final, so subclasses react through onBackStackChangedPageNavi instead.
	 */
	@Override
	public final void onBackStackChangedBase(boolean backToTop) {
		onBackStackChangedPageNavi(backToTop);
	}

	/**
	 * backToTop true handles a push: the new top page runs forward-in and resumes, the previous
	 * page runs forward-out and pauses, and the new page's transition is used. Otherwise it
	 * handles a pop: the departing currentPageFragment's transition is used, and the revealed page
	 * runs back-in and resumes. The departing page then runs back-out and is paused, stopped, told
	 * it was popped and removed in its own transaction.
	 */
	public void onBackStackChangedPageNavi(boolean backToTop) {
		// Cleared so getLastPageFragment reads the updated back stack rather than the page pushed
		// last.
		committedPageRef = null;
		PageFragment currentPage = getLastPageFragment();

		INavigatorTransition pageTransition = null;
		if (backToTop) {
			pageTransition = currentPage.getTransition();
		} else {
			pageTransition = currentPageFragment.getTransition();
		}

		if (backToTop) {
			if (currentPage != null) {
				if (pageTransition != null) {
					View animateView = pageTransition.onPageForwardIn(currentPage.getRootView());
					currentPage.PrepareTransitionFinalView(animateView);
				}
				currentPage.onResumePage();
			}

			if (currentPageFragment != null) {
				if (pageTransition != null) {
					currentPageFragment.PrepareTransitionFinalView(pageTransition.onPageForwardOut(getActivity(), currentPageFragment.getRootView()));
				}
				currentPageFragment.onPausePage();
			}
		} else {
			if (currentPage != null) {
				if (pageTransition != null) {
					View animateView = pageTransition.onPageBackIn(currentPage.getRootView());
					currentPage.PrepareTransitionFinalView(animateView);
				}
				currentPage.onResumePage();
			}

			PageFragment prevPage = currentPageFragment;
			if (prevPage != null) {
				if (currentPage != null) {
					if (pageTransition != null) {
						// BackoutView is reattached to the navigator's view so the back-out
						// animation is visible; BaseTransition detaches it from its parent when
						// that animation ends.
						if (currentPageFragment.BackoutView != null) {
							((ViewGroup) getView()).addView(currentPageFragment.BackoutView);
						}
						currentPageFragment.PrepareTransitionFinalView(pageTransition.onPageBackOut(getActivity(), currentPageFragment.BackoutView));
					}
					// Cleared whenever a page remains, even when no transition ran.
					currentPageFragment.BackoutView = null;
				}

				prevPage.onPausePage();
				prevPage.onStopPage();
				prevPage.onPagePopped();
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.remove(prevPage);
				transaction.commit();
			}
		}
		// If the stack emptied, currentPageFragment keeps pointing at the popped page.
		if (currentPage != null) {
			currentPageFragment = currentPage;
		}
	}

	@Override
	public void onCreateBase(Bundle savedInstanceState) {
		super.onCreateBase(savedInstanceState);
	}

	@Override
	public View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateViewBase(inflater, container, savedInstanceState);
		// Pages are stacked in this FrameLayout, which fills its parent; commitPage adds them
		// under getView().getId().
		FrameLayout fl = new FrameLayout(getActivity());
		fl.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return fl;
	}

	@Override
	public void onViewCreatedBase(View view, Bundle savedInstanceState) {
		// Takes the back-stack depth and the current page before any queued pushes are committed.
		this.backStackCount = getFragmentManager().getBackStackEntryCount();
		currentPageFragment = getLastPageFragment();
		ArrayList<PageFragment> committedPages = new ArrayList<PageFragment>();
		for (PageFragment commitPage : pendingPages) {
			boolean result = commitPage(commitPage);
			if (result) {
				committedPages.add(commitPage);
			}
		}

		// Committed pages are dropped in a second pass because removing from pendingPages inside
		// the for-each would throw ConcurrentModificationException.
		for (PageFragment committedPage : committedPages) {
			pendingPages.remove(committedPage);
		}
		super.onViewCreatedBase(view, savedInstanceState);
	}

	/**
	 * Returns null both when throttled and when creation fails. lastPushTime is set before
	 * construction, so a failed push still starts a new interval. The page is built through its
	 * public no-argument constructor and given this navigator, the preloaded page and the
	 * parameters. It is then committed or queued, depending on whether the view exists yet.
	 */
	public PageFragment pushPage(String pageID, Class<? extends PageFragment> pageClass, INavigatorTransition pageTransition, PageFragment preLoadPage, Object... parameter) {
		PageFragment addPage = null;
		if ((lastPushTime == null) || (CommonHelpers.currentTimeMillis() - lastPushTime.getTime() > pushIntervalMs)) {
			lastPushTime = new Date();
			try {
				addPage = pageClass.getConstructor().newInstance();
				addPage.initializePage(this, preLoadPage, parameter);
				addPage.addTransition(pageTransition);
				if (getView() == null) {
					pendingPages.add(addPage);
				} else {
					commitPage(addPage);
				}
			} catch (Exception e) {
				// Any exception from creation, initialization or commit is shown as a toast
				// instead of propagating.
				addPage = null;
				Utils.toastText(CommonHelpers.newBuilderFromString("pushPageFailed:(").append(e.getMessage()).append("\n").append(e.getStackTrace()).append(")").toString(), true);
			}
		}
		return addPage;
	}

	/**
	 * Forwards with no preloaded page; childPage is not passed on.
	 */
	public PageFragment pushPage(String pageID, Class<? extends PageFragment> pageClass, INavigatorTransition pageTransition, PageNavigatorFragment childPage) {
		return pushPageInternal(pageID, pageClass, pageTransition, null);
	}

	/**
	 * Forwards with no transition.
	 */
	public PageFragment pushPage(String pageID, Class<? extends PageFragment> pageClass, PageFragment preLoadPage) {
		return pushPage(pageID, pageClass, null, preLoadPage);
	}

	public void updatePage(Object... params) {
	}
}
