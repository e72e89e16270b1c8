/*
 * Ranking screen with three toggle buttons, each tied to one entry of a supplied section list,
 * above a child container that holds a ranking article list. setSectionlist must be called with at
 * least three sections before the view is created, because onViewCreatedBase labels the buttons
 * from indexes 0 to 2 and then loads the list for currentSection. A click selects its own button,
 * deselects the other two, stores its section and replaces the child list. Refresh requests are
 * passed on to whatever child is in the container.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.libs.framworks.BaseFragment;

import java.util.List;

import org.pribeno.rodata.ROSection;

public class RankSwitcherFragmentBT extends BaseFragment{

    /**
     * Section the child list is built for; set by the constructor or a button click and read by
     * showRankingArticles through getSection.
     */
    protected ROSection currentSection;

    /**
     * Indexes 0, 1 and 2 back the d, w and m buttons respectively.
     */
    List<ROSection> sectionList;

    private Button btn_d_rank, btn_w_rank, btn_m_rank;

    public RankSwitcherFragmentBT() {
        super();
    }

    /**
     * The given section is what the first list shown in onViewCreatedBase is built for.
     */
    public RankSwitcherFragmentBT(ROSection currentSection) {
        super();
        this.currentSection = currentSection;
    }


    /**
     * After the base refresh, the child list is refreshed too; before the first commit the
     * container is empty and only the base refresh runs.
     */
    @Override
    public void callRefresh() {
        super.callRefresh();
        BaseFragment fr = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.ll_forreplace);
        if (fr != null) {
            fr.callRefresh();
        }
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return com.galdador.linking.businesstoday.main.others.Utils.getImplemetationHolder();
    }

    public ROSection getSection() {
        return currentSection;
    }

    public List<ROSection> getSectionlist() {
        return sectionList;
    }

    /**
     * Needs the major view and sectionList to exist: with fewer than three sections the get calls
     * throw IndexOutOfBoundsException.
     */
    protected void initRankButtons() {

        btn_d_rank = (Button) getMajorView().findViewById(R.id.btn_d_rank);
        btn_w_rank = (Button) getMajorView().findViewById(R.id.btn_w_rank);
        btn_m_rank = (Button) getMajorView().findViewById(R.id.btn_m_rank);

        btn_d_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_d_rank.setSelected(true);
                btn_m_rank.setSelected(false);
                btn_w_rank.setSelected(false);
                setSection(getSectionlist().get(0));
                showRankingArticles();
            }
        });
        btn_d_rank.setText(sectionList.get(0).getSectionName());
        // Only the button's visual state is set; currentSection keeps whatever value it already
        // had.
        btn_d_rank.setSelected(true);


        btn_w_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_w_rank.setSelected(true);
                btn_d_rank.setSelected(false);
                btn_m_rank.setSelected(false);
                setSection(getSectionlist().get(1));
                showRankingArticles();
            }
        });
        btn_w_rank.setText(sectionList.get(1).getSectionName());


        btn_m_rank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_m_rank.setSelected(true);
                btn_d_rank.setSelected(false);
                btn_w_rank.setSelected(false);
                setSection(getSectionlist().get(2));
                showRankingArticles();
            }
        });
        btn_m_rank.setText(sectionList.get(2).getSectionName());
    }


    /**
     * Each call builds a fresh ranking list and replaces the container's child, so repeated clicks
     * swap fragments instead of stacking them.
     */
    protected void showRankingArticles(){

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        try{
            // The section is set through the ArticlesListFragmentBT type before commit, so the new
            // list's first load sees it.
            BaseFragment fr = new ArticlesListRankingFragmentBT();
            ((ArticlesListFragmentBT)fr).setSection(getSection());
            ft.replace(R.id.ll_forreplace, fr,"ArticlesListRankingFragmentBT");
            ft.commit();
        }
        catch(Exception e){
            // A failed build or commit is only logged and the previous child stays in place.
            e.printStackTrace();
        }

    }

    /** BaseFragment Lifecycle **/
    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        // Options menu participation is requested before the base setup runs.
        setHasOptionsMenu(true);
        super.onCreateBase(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenuBase(menu, inflater);

    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.rankswitcher, container, false);
        return fragmentView;
    }

    @Override
    public Boolean onOptionsItemSelectedBase(MenuItem item) {
        return super.onOptionsItemSelectedBase(item);
    }

    /**
     * Buttons are wired and the first list is loaded only once the inflated view exists, since
     * both look up views inside it.
     */
    @Override
    public void onViewCreatedBase(View view, Bundle savedInstanceState) {
        super.onViewCreatedBase(view, savedInstanceState);
        initRankButtons();
        showRankingArticles();
    }

    @Override
    public void setActionBarInit() {
        if (com.galdador.logger.Utils.Utils.checkApiLevel(14)) {
            if(getActivity() != null){
                if(getActivity().getActionBar()!=null){
                    ActionBar actionBar = getActivity().getActionBar();
                    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle("排行");
                }
            }
        }
    }

    /**
     * Only stores the value; the list changes when showRankingArticles runs next.
     */
    public void setSection(ROSection section) {
        this.currentSection = section;
    }

    public void setSectionlist(List<ROSection> sectionList) {
        this.sectionList = sectionList;
    }
}
