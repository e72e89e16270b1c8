/*
 * Activity that shows each section from the implementation holder as a tab, with one
 * TabSectionDetailFragment page per section in a ViewPager under a TabPageIndicator. The section
 * ID from the launching intent picks the starting tab in onCreatedRoot. After that,
 * selectedPosition tracks the current page, so the action bar title and a rebuilt pager stay on
 * that section. Menu items open the search, bookmark and purchase screens, rebuild the pager, or
 * close the activity.
 */
package com.galdador.linking.businesstoday.main.views;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.fragment.TabSectionDetailFragment;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.linking.businesstoday.main.ui.phone.BookmarkDetailBT;
import com.galdador.linking.businesstoday.main.ui.phone.PurchaseActivityBT;
import com.galdador.linking.businesstoday.main.ui.phone.SearchDetailBT;
import com.galdador.linking.businesstoday.main.ui.phone.SettingsBT;
import com.galdador.newone.android.ui.BaseMain;
import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

import org.pribeno.rodata.ROSection;

public class TabPageActivity extends BaseMain {
    private ViewPager vpArticleSection1;
    /**
     * Index into the section list of the tab on screen; onCreatedRoot sets it, each page selection
     * updates it, and setActionBarInit reads the section name at this index.
     */
    int selectedPosition;
    /**
     * Section ID received under the SECTIONID extra; it is also passed on to the purchase screen.
     */
    String sectionId;


    private void initialLayout() {
        vpArticleSection1 = (ViewPager)findViewById(R.id.vp_article_section1);
    }

    private void openBookmark() {
        Intent act = new Intent(this, BookmarkDetailBT.class);
        // The title extra is the localized bookmark page name, or null when resources are not
        // available.
        act.putExtra("listTitleName", getResources() != null ? getResources().getString(R.string.bookmark_page_name) : null);
        startActivity(act);
    }

    private void openRefresh() {
        // Refresh rebuilds the adapter, so the tabs reflect the holder's current section list
        // while staying on selectedPosition.
        setupViewPager();
    }

    private void openSearch() {
        Intent act = new Intent(this, SearchDetailBT.class);
        act.putExtra("listTitleName", "雲端書庫");
        startActivity(act);
    }

    @Override
    protected void callPreferencePage(Boolean loginPanel) {
        Intent intent = new Intent(getApplicationContext(), SettingsBT.class);
        intent.putExtra("loginPanel", loginPanel);
        startActivity(intent);
    }

    @Override
    protected void callPurchasePage() {
        Intent intent = new Intent(getApplicationContext(), PurchaseActivityBT.class);
        // Uses the same SECTIONID key that getExtrasFromIntent reads, so the purchase screen gets
        // the section this activity was opened with, not the tab currently shown.
        intent.putExtra("SECTIONID", sectionId);
        startActivity(intent);

    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }

    protected void setupViewPager() {
        if(vpArticleSection1.getAdapter() != null)
            vpArticleSection1.setAdapter(null);
        vpArticleSection1.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                // Count and titles read the holder's section list on every call, so they follow
                // that list as it is at the time of the call.
                return getSections().size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each fragment receives only its page position as its ID.
                TabSectionDetailFragment sectionFragment = new TabSectionDetailFragment();
                sectionFragment.setFragmentID(position);
                return sectionFragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab labels are section names in upper case, so a section named Money shows as
                // MONEY.
                return getSections().get(position).getSectionName().toUpperCase();
            }

            public List<ROSection> getSections() {
                return getImplemetationHolder().getSectionList();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return super.instantiateItem(container, position);
            }
        });

        TabPageIndicator pageIndicator = (TabPageIndicator) findViewById(R.id.tpi_content_view1);
        pageIndicator.setViewPager(vpArticleSection1);
        pageIndicator.notifyDataSetChanged();
        // The page listener is registered on the indicator, which is bound to the pager just
        // above; each selection stores the new index and refreshes the action bar title.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectedPosition = i;
                setActionBarInit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Opens the pager at selectedPosition: the starting tab on creation, and the tab that was
        // on screen when refreshing.
        vpArticleSection1.setCurrentItem(selectedPosition);
    }

    @Override
    protected void drawSectionView(List<ROSection> sections) {

    }


    @Override
    public void getExtrasFromIntent() {
        super.getExtrasFromIntent();
        if (getIntent() != null) {
            // sectionId is filled only while it is empty, so a value already read is not replaced
            // on later calls.
            if (TextUtils.isEmpty(sectionId)) {
                sectionId = getIntent().getStringExtra("SECTIONID");
            }
        }
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity finishes after the default back handling, then plays a fade transition.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contentlistpage, menu);
        return true;
    }

    @Override
    protected void onCreatedRoot(Bundle savedInstanceState) {
        super.onCreatedRoot(savedInstanceState);
        // Linear search for the starting tab: with section IDs A, B and C and sectionId B, the
        // loop stops at i = 1; no match, including a null sectionId, leaves the first tab, 0.
        int i=0;
        selectedPosition = 0;
        for (ROSection rs : getSectionList()) {
            if(rs.getSectionID().equals(sectionId)) {
                selectedPosition = i;
                break;
            }
            i++;
        }

        // Order matters: the pager must be looked up before setupViewPager uses it, and
        // selectedPosition must be computed before setupViewPager calls setCurrentItem.
        initialLayout();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled menu item returns true; any other ID goes to the base class.
        if (id == R.id.action_search) {
            openSearch();
            return true;
        } else if (id == R.id.action_bookmark) {
            openBookmark();
            return true;
        } else if (id == R.id.action_refresh) {
            openRefresh();
            return true;
        } else if (id == R.id.action_cart) {
            callPurchasePage();
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void reFreshConnectedLight() {

    }

    @Override
    protected void setActionBarInit() {
        // ActionBar exists only from API level 11, so older devices skip the title setup.
        if (com.galdador.logger.Utils.Utils.checkApiLevel(11)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
                // getSectionList() must have an entry at selectedPosition, both here and for the
                // custom title below.
                actionBar.setTitle(getSectionList().get(selectedPosition).getSectionName());
                // setDisplayOptions with a single flag replaces the whole option set, so after
                // this line only the custom view option is on and the visible title comes from the
                // inflated actionbar_custom layout.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

                LayoutInflater inflator = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflator.inflate(R.layout.actionbar_custom, null);

                TextView titleName =  (TextView) v.findViewById(R.id.mytext);
                titleName.setText(getSectionList().get(selectedPosition).getSectionName());
                titleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                titleName.setVisibility(View.VISIBLE);

                actionBar.setCustomView(v);
            }
        }
    }

    @Override
    protected void setThisContentView() {
        // The tabpager layout must be the content view before initialLayout looks up the pager and
        // setupViewPager looks up the indicator.
        setContentView(R.layout.tabpager);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
