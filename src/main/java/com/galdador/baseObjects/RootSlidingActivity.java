package com.galdador.baseObjects;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityBase;
import com.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * Routes every SlidingActivityBase call to one SlidingActivityHelper that belongs to this
 * activity.
 */
public abstract class RootSlidingActivity extends RootActivity  implements SlidingActivityBase {
    private SlidingActivityHelper mHelper;
    
    /**
     * Does nothing, so content is set only through the setContentView overloads below.
     */
    @Override
	protected void setThisContentView() {
	}
    /**
     * Creates the helper on first use and never returns null, so the null checks below always
     * pass.
     */
    protected SlidingActivityHelper getSlidingHelper()
    {
    	if (mHelper == null)
    	{
    		mHelper = new SlidingActivityHelper(this);
    	}
    	return mHelper;
    }
	/**
     * Lets the sliding helper set itself up once the root activity is created.
     * 
     * @param savedInstanceState
     *            the saved instance state bundle
     */
    @Override
	public void onCreatedRoot(Bundle savedInstanceState)
    {
    	// The helper is set up after RootActivity.init(), so the status icon is looked up before
    	// the helper's onCreate.
    	super.onCreatedRoot(savedInstanceState);
    	if (getSlidingHelper() != null)
    	{
    		getSlidingHelper().onCreate(savedInstanceState);
    	}
    }
    
    /**
     * Sets the main content view to an inflated layout resource.
     * 
     * @param resId the resource ID.
     */
    @Override
	public void setContentView(final int resId) {
    	// Inflated with no parent, so the root's XML layout params are dropped. The View overload
    	// then applies MATCH_PARENT.
    	setContentView(getLayoutInflater().inflate(resId, null));
    }

    /**
     * Sets the main content view to the View specified.
     * 
     * @param view the View.
     */
    @Override
	public void setContentView(final View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the main content view to the View specified with the ViewGroup.LayoutParams.
     * 
     * @param view the View.
     * @param params the LayoutParams.
     */
    @Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
        // The helper registers the same view and params only after the activity has set them as
        // content.
        super.setContentView(view, params); 

        if (getSlidingHelper() != null)
        {
        	getSlidingHelper().registerAboveContentView(view, params);
        }
    }

    /**
     * Sets the behind view content to an inflated layout resource.
     * 
     * @param res the resource ID.
     */
    @Override
	public void setBehindContentView(final int res) {
        setBehindContentView(getLayoutInflater().inflate(res, null));
    }

    /**
     * Sets the behind view content to the view specified.
     * 
     * @param view the view.
     */
    @Override
	public void setBehindContentView(final View view) {
    	setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the behind view content to the view specified with the layout params.
     * 
     * @param view the view.
     * @param layoutParams the layout params.
     */
    @Override
	public void setBehindContentView(final View view, final ViewGroup.LayoutParams layoutParams) {
        // The behind view goes only to the helper, never to the activity's own content.
        if (getSlidingHelper() != null)
        {
            getSlidingHelper().setBehindContentView(view, layoutParams);
        }
    }

    /**
     * Sets the secondary behind view content to an inflated layout resource.
     * 
     * @param res the resource ID.
     */
    public void setSecondContentView(final int res) {
    	setSecondContentView(getLayoutInflater().inflate(res, null));
    }

    /**
     * Sets the secondary behind view content to the view specified.
     * 
     * @param view the view.
     */
    public void setSecondContentView(final View view) {
    	setSecondContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the secondary behind view content to the view specified with the layout params.
     * 
     * @param view the view.
     * @param layoutParams the layout params.
     */
    public void setSecondContentView(final View view, final ViewGroup.LayoutParams layoutParams) {
        if (getSlidingHelper() != null)
        {
            getSlidingHelper().setSecondContentView(view, layoutParams);
        }
    }

	@Override
	public View findViewById(final int id) {
		View v = super.findViewById(id);
		if (v != null)
			return v;
		// The activity's own views come first. After that the helper's views are searched, so a
		// lookup such as iv_status can also find a view held by the helper.
		return getSlidingHelper() != null ? getSlidingHelper().findViewById(id) : v;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// The helper's post-create step runs after the superclass one.
		super.onPostCreate(savedInstanceState);
		if (getSlidingHelper() != null)
        {
            getSlidingHelper().onPostCreate(savedInstanceState);
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The helper gets the key-up event first. When it returns true, super.onKeyUp is not
		// called.
		if (getSlidingHelper() != null) {
			boolean b = getSlidingHelper().onKeyUp(keyCode, event);
			if (b) return b;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		if (getSlidingHelper() != null)
		{
			return getSlidingHelper().getSlidingMenu();
		}
		return null;
	}

	@Override
	public void toggle() {
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().toggle();
		}
		
	}

	@Override
	public void showContent() {
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().showContent();
		}
	}

	@Override
	public void showMenu() {
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().showMenu();
		}
	}

	@Override
	public void showSecondaryMenu() {
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().showSecondaryMenu();
		}
	}

	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().setSlidingActionBarEnabled(b);
		}
	}

    /**
     * Toggle the secondary sliding menu.
     */
	public void toggleSecond(){
		if (getSlidingHelper() != null)
		{
			getSlidingHelper().toggleSecond();
		}
	};
}
