/*
 * Serves as an abstract base fragment for pages shown by a PageNavigatorFragment, holding weak
 * links to that navigator and to the calling page, the child fragments it added, and its
 * transitions. Lifecycle overrides are final and forward to overridable Page hooks after calling
 * the base class. The view is wrapped in a vertical linear layout whose id survives recreation.
 * Saved state holds the navigator, caller and child tags, the first transition as JSON with its
 * class name, and the root view's exported attributes, which the create callbacks read back. When
 * the view is destroyed, a heavily downscaled snapshot is kept as BackoutView.
 */
package navigation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.logger.Utils.Utils;
import com.libs.framworks.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class PageFragment extends BaseFragment {
    /**
     * Held weakly and set by initializePage or onCreateBase; until then, or once cleared, the
     * getters return null.
     */
    WeakReference<PageNavigatorFragment> navigatorFragmentRef;
    WeakReference<PageFragment> callerFragmentRef;
    /**
     * Created lazily by getChildFragments, filled by addFragments and on restore, and never
     * cleared here.
     */
    List<Fragment> childFragments;
    /**
     * Only the first entry is used by getTransition and saved; addTransition skips entries already
     * present by equals.
     */
    List<INavigatorTransition> transitions = new ArrayList<>();
    String navigatorFragmentIdKey = "navigatorFragmentId";
    String callerFragmentIdKey = "callerFragmentId";
    String childFragmentIdsKey = "callerFragmentIdsKey";
    /**
     * Set true by onResumePage and false by onPausePage, so overrides that skip super leave it
     * unchanged.
     */
    boolean foregroundActive2 = false;
    /**
     * Assigned only in onDestroyViewBase, and keeps its old value when no snapshot is made.
     */
    public View BackoutView;
    /**
     * JSON of root view attributes from PrepareTransitionFinalView; when it is null,
     * onSaveInstanceStateBase exports the current attributes instead.
     */
    String rootViewState;

    /**
     * Makes the view visible before exporting, so the stored state records it as visible; a null
     * view clears the stored state.
     */
    public void PrepareTransitionFinalView(View rootView){
        String finalViewState = null;
        if(rootView != null) {
            rootView.setVisibility(View.VISIBLE);
            finalViewState = Utils.toJson(Utils.ObjectUtils.exportAttrs(rootView), new HashMap<String, Object>().getClass());
        }
        rootViewState = finalViewState;
    }

    /**
     * Resolves the page tag written by addFragments through the given fragment's manager; it
     * expects that fragment to have arguments.
     */
    public static PageFragment getPageFragmentFromBundleState(Fragment context){
        if(context.getArguments().containsKey("PageFragmentID")){
            String pageFragmentId = context.getArguments().getString("PageFragmentID");
            if(pageFragmentId != null){
                return (PageFragment) context.getFragmentManager().findFragmentByTag(pageFragmentId);
            }
        }
        return null;
    }

    /**
     * The child receives this page's ID under PageFragmentID so it can find the page again, and
     * its tag is a generated view id as text. Because commit is asynchronous, the child is not yet
     * attached when the tag is returned.
     */
    public String addFragments(Fragment fragment, int container) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();

        Bundle bundle = new Bundle();
        bundle.putString("PageFragmentID", getBaseFragmentID().toString());
        fragment.setArguments(bundle);

        String tag = String.valueOf( Utils.generateViewId());
        trans.add(container, fragment, tag);
        trans.commit();

        // Tracking the child lets onPagePopped remove it and onSaveInstanceStateBase save its tag.
        getChildFragments().add(fragment);

        return tag;
    }

    public List<Fragment> getChildFragments(){
        if(childFragments == null){
            childFragments = new ArrayList<>();
        }
        return childFragments;
    }

    /**
     * Stores both links before running the subclass hook, so the hook can already use
     * getNavigatorFragment and getCallerFragment.
     */
    public final void initializePage(PageNavigatorFragment pageNavigatorFragment, PageFragment callerFragment, Object... args) {
        navigatorFragmentRef = new WeakReference<>(pageNavigatorFragment);
        callerFragmentRef = new WeakReference<>(callerFragment);
        initializePage(args);
    }

    public void initializePage(Object... args) {
    }

    public void updatePage(Object... args) {
    }

    /**
     * Removes every tracked child in one transaction on the navigator's manager;
     * commitAllowingStateLoss lets this run even after state has been saved.
     */
    public final void onPagePopped(){
        FragmentTransaction trans = getNavigatorFragment().getFragmentManager().beginTransaction();
        for(Fragment fragment : getChildFragments()){
            trans.remove(fragment);
        }


        trans.commitAllowingStateLoss();

        onPagePoppedBase();
    }

    public void onPagePoppedBase(){}

    public void addTransition(INavigatorTransition transition){
        if(!transitions.contains(transition)){
            transitions.add(transition);
        }
    }

    /**
     * Returns false for every event.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean removeTransition(INavigatorTransition transition){
        return transitions.remove(transition);
    }
    public INavigatorTransition getTransition(){
        if(transitions.size() > 0)
            return transitions.get(0);
        else
            return null;
    }

    /**
     * Null-safe, unlike isLastPageFragment, and compares with equals rather than identity.
     */
    public boolean isActivePage(){
        return getNavigatorFragment() != null &&
                this.equals(getNavigatorFragment().getLastPageFragment());
    }

    public PageFragment getCallerFragment() {
        return callerFragmentRef != null ? callerFragmentRef.get() : null;
    }

    public PageNavigatorFragment getNavigatorFragment() {
        return navigatorFragmentRef != null ? navigatorFragmentRef.get() : null;
    }

    /**
     * Pops entries above this page at once until it is the navigator's last page or the stack is
     * empty, then queues a pop for the page itself. Example: with pages A, B, C and a call on B,
     * the loop pops C, then B's own entry is popped asynchronously.
     */
    public void popPageFragment() {
        while (getNavigatorFragment().getLastPageFragment() != this) {
            if (!getFragmentManager().popBackStackImmediate()) {
                break;
            }
        }
        getFragmentManager().popBackStack();
    }

    public boolean isLastPageFragment() {
        PageNavigatorFragment pageNavigatorFragment = getNavigatorFragment();
        // Dereferences the navigator directly, so initializePage or restore must have set it.
        return pageNavigatorFragment.getLastPageFragment() == this;
    }

    @Override
    public final void onCreateBase(Bundle savedInstanceState) {
        super.onCreateBase(savedInstanceState);

        if(savedInstanceState != null) {
            // If the saved tag no longer resolves, the reference holds null and
            // getNavigatorFragment returns null.
            navigatorFragmentRef = new WeakReference<>((PageNavigatorFragment) getFragmentManager().findFragmentByTag(savedInstanceState.getString(navigatorFragmentIdKey)));

            if (savedInstanceState.containsKey(callerFragmentIdKey)) {
                callerFragmentRef = new WeakReference<>((PageFragment) getFragmentManager().findFragmentByTag(savedInstanceState.getString(callerFragmentIdKey)));
            }
            if(savedInstanceState.containsKey(childFragmentIdsKey)){
                // A saved tag that no longer resolves is skipped.
                List<String> luist = Utils.fromJson(savedInstanceState.getString(childFragmentIdsKey), new ArrayList<String>().getClass());
                for(String gget : luist) {
                    Fragment aform = getFragmentManager().findFragmentByTag(gget);
                    if (aform != null) {
                        getChildFragments().add(aform);
                    }
                }
            }

            // Both keys are needed; the class is loaded by name so the JSON can be rebuilt as that
            // type, and any failure is printed and leaves the page without a transition.
            if(savedInstanceState.containsKey("transitionClassName") && savedInstanceState.containsKey("transition")) {
                String transitionClassName = Utils.fromJson(savedInstanceState.getString("transitionClassName"), String.class);
                try {
                    Class aClass = Class.forName(transitionClassName);
                    INavigatorTransition temp = (INavigatorTransition) Utils.fromJson(savedInstanceState.getString("transition"), aClass, true);
                    addTransition(temp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs for both fresh and restored creation, after restoration, so the hook sees restored
        // links.
        onCreatePage(savedInstanceState);
    }

    public void onCreatePage(Bundle savedInstanceState) {
    }

    @Override
    public final View onCreateViewBase(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retLayout = super.onCreateViewBase(inflater, container, savedInstanceState);

        // The wrapper is what the fragment returns as its view, so its id must stay the same
        // across recreation.
        LinearLayout nuLineLayout = new MyLinearLayout(getActivity());
        nuLineLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nuLineLayout.setOrientation(LinearLayout.VERTICAL);
        // Reuses the saved id so restored view state matches; Bundle.getInt gives 0 when the key
        // is missing.
        nuLineLayout.setId(savedInstanceState == null ? Utils.generateViewId() : savedInstanceState.getInt("rootViewId"));
        View pageFragmentView = onCreateViewPageFragment(inflater, nuLineLayout, savedInstanceState);
        // The subclass view wins; if it returns null, the base class layout is added instead.
        nuLineLayout.addView(pageFragmentView != null ? pageFragmentView : retLayout);
        return nuLineLayout;
    }

    public View onCreateViewPageFragment(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public final void onSaveInstanceStateBase(Bundle outState) {
        super.onSaveInstanceStateBase(outState);
        outState.putInt("rootViewId", getRootView().getId());
        // Requires a live navigator, since its ID is read without a null check.
        outState.putString(navigatorFragmentIdKey, getNavigatorFragment().getBaseFragmentID().toString());
        if (getCallerFragment() != null) {
            outState.putString(callerFragmentIdKey, getCallerFragment().getBaseFragmentID().toString());
        }
        if(getChildFragments().size() > 0){
            List<String> luist = new ArrayList<>();
            for(Fragment aform : getChildFragments()){
                luist.add(aform.getTag());
            }
            // Saved as tags because fragment instances cannot go into the bundle; onCreateBase
            // looks each tag up again.
            String childJson = Utils.toJson(luist, new ArrayList().getClass());
            outState.putString(childFragmentIdsKey, childJson);
        }

        if(getTransition() != null) {
            // The class name is saved separately so restore knows which type to rebuild from the
            // transition JSON.
            outState.putString("transitionClassName", Utils.toJson(getTransition().getClass().getName(), String.class));
            outState.putString("transition", Utils.toJson(getTransition(), true));
        }
        // An attribute state captured by PrepareTransitionFinalView takes precedence over the
        // view's current attributes.
        String state = rootViewState;
        if(state == null){
            state = Utils.toJson(Utils.ObjectUtils.exportAttrs(getRootView()), new HashMap<String, Object>().getClass());
        }
        outState.putString("rootViewStateKey", state);

        onSaveInstanceStateBasePageFragment(outState);
    }

    public void onSaveInstanceStateBasePageFragment(Bundle outState) {
    }

    @Override
    public final void onDestroyViewBase() {

        // Skips the snapshot when the view was never laid out, for example at 0 by 0.
        if(getRootView().getWidth() + getRootView().getHeight() > 0)
            try {
                Bitmap bd = Utils.convertViewToBitmap(getRootView(), getRootView().getWidth(), getRootView().getHeight());
                // Each side is divided by 32, so 1080 by 1920 becomes 33 by 60; a side under 32
                // becomes 0, createScaledBitmap then throws, and the catch leaves BackoutView
                // unchanged.
                Bitmap newBitmap = Bitmap.createScaledBitmap(bd, getRootView().getWidth() / 32, getRootView().getHeight() / 32, false);
                // The full-size bitmap is freed at once; only the small copy is kept.
                bd.recycle();

                final ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(getRootView().getLayoutParams());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(newBitmap);
                BackoutView = imageView;

                // Release the snapshot bitmap after a delay
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(imageView != null && imageView.getDrawable() != null){
                            Bitmap bd = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            if(! bd.isRecycled()){
                                bd.recycle();
                            }
                            imageView.setImageDrawable(null);
                        }
                    }
                }, 5000);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        super.onDestroyViewBase();
        onDestroyViewPage();
    }

    public void onDestroyViewPage() {
    }

    @Override
    public final void onDestroyBase() {
        super.onDestroyBase();
        onDestroyPage();
    }

    public void onDestroyPage() {
    }

    @Override
    public final void onResumeBase() {
        super.onResumeBase();
        onResumePage();
    }

    /**
     * The default sets the flag read by isForgroundActive; overrides that don't call super leave
     * it unchanged.
     */
    public void onResumePage() {
        foregroundActive2 = true;
    }

    @Override
    public final void onPauseBase() {
        super.onPauseBase();
        onPausePage();
    }

    public void onPausePage() {
        foregroundActive2 = false;
    }

    @Override
    public boolean isForgroundActive() {
        return foregroundActive2;
    }

    @Override
    public final void onStopBase() {
        super.onStopBase();
        onStopPage();
    }

    public void onStopPage() {
    }

    /**
     * A fresh view lets the transition prepare the root view, while a restored view gets its saved
     * attributes copied back, with parse or copy errors ignored.
     */
    @Override
    public final void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);

        if(savedInstanceState == null){
            if(getTransition() != null) {
                getTransition().prepareView(getRootView());
            }
        }
        else {
            // 重置狀態

            if(savedInstanceState.containsKey("rootViewStateKey")) {
                try {
                    String json = savedInstanceState.getString("rootViewStateKey");
                    Utils.ObjectUtils.copyAttrs(Utils.fromJson(json, new HashMap<String, Object>().getClass()), getRootView());
                } catch (Exception ex) {
                }
            }
        }
        // Runs after the transition or attribute setup, so the hook sees the prepared root view.
        onViewCreatedPage(view, savedInstanceState);
    }

    public void onViewCreatedPage(View view, Bundle savedInstanceState) {

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Wraps the superclass state in a Bundle under instanceState when saving and unwraps it when
     * restoring; any other Parcelable is passed through unchanged.
     */
    public class MyLinearLayout extends LinearLayout{
        public MyLinearLayout(Context context) {
            super(context);

        }

        public MyLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        protected void onRestoreInstanceState(Parcelable state) {
            if(state instanceof Bundle) {
                super.onRestoreInstanceState(((Bundle)state).getParcelable("instanceState"));
            } else {
                super.onRestoreInstanceState(state);
            }

        }

        protected Parcelable onSaveInstanceState() {
            Parcelable retVal = super.onSaveInstanceState();

            Bundle state = new Bundle();
            state.putParcelable("instanceState", retVal);

            return state;
        }
    }
}
