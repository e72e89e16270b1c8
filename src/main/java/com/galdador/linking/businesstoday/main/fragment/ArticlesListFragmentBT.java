/*
 * Shows one section's articles in a pull-to-refresh grid: one column on phones, six columns on
 * other devices, where each item's weight sets its width. The data hooks fetch newer articles or
 * older pages from the network, write them to local storage and re-read them from there.
 * prepareAddPageItems then picks a header article, drops items already shown, and assigns weights
 * and view types before the adapter displays them. Each item's view-type string selects its layout
 * and sizes in getItemViewType, createConvertViewBaseGridView and
 * updateConvertViewBaseGridViewLocal. The current section is shared state that many methods
 * dereference, so it must be set or restored before any load; it is saved as JSON and restored in
 * onViewCreatedHook.
 */
package com.galdador.linking.businesstoday.main.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.fragments.BaseArticlesGridViewFragment;
import com.galdador.interfaces.IViewSetter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.libs.dataBase.DbPreference;
import com.libs.framworks.BaseViewAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class ArticlesListFragmentBT extends BaseArticlesGridViewFragment<ROContent> {

    /**
     * Cached grid inside refreshView; getGridView reuses it only while it is still attached to a
     * window.
     */
    protected GridView gridView;

    /**
     * Section whose articles are listed. getSection() is dereferenced without a null check in the
     * loading, expiry and action-bar code, so it must be set before those run.
     */
    protected ROSection section;

    /**
     * Created on first use by getViewAdapter(); always read through that getter, which guarantees
     * an instance.
     */
    BaseViewAdapter<ROContent> adapter;

    /**
     * Assigned in onCreateViewBaseGridView; addPagesArticlesListFragment and getGridView use it,
     * so both need the view to exist.
     */
    protected PullToRefreshGridView refreshView = null;

    @Override
    public void onCreateBase(Bundle savedInstanceState) {

        super.onCreateBase(savedInstanceState);

        // Header and footer are both hidden; the grid supplies its own header item through the
        // headerView view type.
        this.setHeaderHidden(true);
        this.setFooterHidden(true);

    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenuBase(menu, inflater);
    }

    @Override
    public View onCreateViewBaseGridView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.article_list, container, false);
        refreshView = (PullToRefreshGridView) view.findViewById(R.id.gv_article_list);
        refreshView.getLoadingLayoutProxy().setPullLabel("拉動進行更新");
        refreshView.getLoadingLayoutProxy().setRefreshingLabel("文章更新中");
        refreshView.getLoadingLayoutProxy().setReleaseLabel("放開更新");
        // The last-updated label is stamped once, when the view is created, with the current
        // formatted time.
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(new StringBuilder("最後更新: ").append(Utils.TimeUtils.getCurrentTimeFormat()).toString());
        refreshView.setScrollingWhileRefreshingEnabled(true);
        // Six columns, so the weights set elsewhere divide evenly: a third of a row is 2 columns,
        // and half of MaxGridColumns (3) is the divisor in the height formulas.
        MaxGridColumns = 6;
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> pullView) {

                // The adapter starts the fetch of newer content. The delayed runnable ends the
                // refresh spinner after 10 seconds in case no result arrives;
                // addPagesArticlesListFragment normally ends it earlier.
                getViewAdapter().loadUpdatedContents();
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        refreshView.onRefreshComplete();
                    }
                }, 10 * 1000);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> pullView) {

                // Loads the next older page, with the same 10-second fallback that ends the
                // spinner.
                getViewAdapter().loadMoreContents();
                refreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        refreshView.onRefreshComplete();
                    }
                }, 10 * 1000);

            }
        });
        return view;
    }

    @Override
    public Boolean onOptionsItemSelectedBase(MenuItem item) {

        return super.onOptionsItemSelectedBase(item);
    }

    @Override
    public void onSaveInstanceStateArticleListViewFragment(Bundle outState) {

        super.onSaveInstanceStateArticleListViewFragment(outState);

        if (getSection() != null) {
            // Stored as JSON under "section"; onViewCreatedHook reads this key back, and falls
            // back to the home page if it is absent.
            outState.putString("section", Utils.toJson(getSection()));
        }

    }

	/**
	 * On the asymmetric grid, every item without a width of its own gets one: an item of
	 * headerViewType the whole row, any other a third of it.
	 */
	protected MyArrayList<ROContent> applyAsymmetricWeightsByType(MyArrayList<ROContent> items, boolean asymmetric, String headerViewType) {
		// With asymmetric false the loop changes nothing; items that already carry a weight keep
		// it. For example, with MaxGridColumns 6, a header item gets 6 and a default item gets 2,
		// three to a row.
		for (ROContent item : items) {
			if (asymmetric && item.getWeight() == 0) {
				item.setWeight(headerViewType.equals(item.getViewtype()) ? MaxGridColumns : MaxGridColumns / 3);
			}
		}
		return items;
	}

    /**
     * Retypes items in place. A full-row item that is neither header nor Magazine becomes
     * Expanded. A zero-weight item takes the view type of the last item seen with a positive
     * weight, or null if none came before it.
     */
    protected void arrangeAsymmetricItems(MyArrayList<ROContent> results) {

        MyArrayList<ROContent> temp = new MyArrayList<ROContent>();
        ArrayList<Integer> asynPosiition = new ArrayList<Integer>();
        String prevViewType = null;

        for (ROContent content : results) {

            if (content.getWeight() > 0) {
                // Updated before the checks below, so a zero-weight item inherits from the nearest
                // earlier weighted item, never from a later one.
                prevViewType = content.getViewtype();
            }

            if (content.getWeight() == MaxGridColumns && !content.getViewtype().equals(ViewTypes.headerView.name()) && !content.getViewtype().equals(ViewTypes.Magazine.name())) {

                // The index comes from indexOf, so if the same object occurs twice the first
                // position is recorded.
                asynPosiition.add(results.indexOf(content));
                temp.add(content);
                content.setViewtype(ViewTypes.Expanded.name());
            } else if (content.getWeight() == 0) {

                asynPosiition.add(results.indexOf(content));
                temp.add(content);
                content.setViewtype(prevViewType);
            }

        }

        // Each collected item is removed and reinserted at the index recorded for it, one pair at
        // a time in collection order.
        for (int i = 0; i < temp.size(); i++) {

            results.remove(temp.get(i));
            results.add(asynPosiition.get(i), temp.get(i));
        }
    }

    @SuppressLint("NewApi")
    private View updateConvertViewBaseGridViewLocal(final int position, final ViewGroup parent, final View convertView, final ROContent content) {

        if (isAsymmetricGrid()) {

            // Only the asymmetric grid sizes the cell itself; header cells are skipped inside
            // setItemLayoutParams.
            setItemLayoutParams(position, convertView, content, ViewTypes.headerView.name());

        }

        // Fit Frame Layout
        SetView(position, convertView, R.id.ll_imageFrame, new IViewSetter<FrameLayout>() {

            @Override
            public boolean clearView(FrameLayout view) {

                // Sizes the image frame by view type. With a 1200-px-wide window, an asymmetric
                // Default image is 1200 / 3 * 3 / 4 = 300 px tall. A phone Default image on a
                // 720-px window is 237 px wide (720 * 0.33) and 237 * 3 / 4 = 177 px tall.
                switch (ViewTypes.fromCode(getItemViewType(position))) {
                case Default:
                    if (isAsymmetricGrid()) {
                       ViewGroup.LayoutParams imagePartParams = view.getLayoutParams();
                       imagePartParams.height = Utils.getWindowSize().x / (MaxGridColumns / 2) * 3 / 4;
                    } else {
                        Integer height = Utils.isDevicePhone() ? (int) (Utils.getWindowSize().x * 0.33) : (int) (Utils.getWindowSize().x * 0.25);
                        view.getLayoutParams().height = height.intValue() * 3 / 4;
                        view.getLayoutParams().width = height.intValue();
                    }
                    break;
                case Rank:
                    break;
                case headerView:
                    if (isAsymmetricGrid()) {
                        // The header width follows its weight, e.g. 6 * (1200 / 6) = 1200 px. The
                        // height is 1200 / 3 / 5 * 6 = 480 px, the same cell height
                        // setItemLayoutParams uses.
                        view.getLayoutParams().width = content.getWeight() * (Utils.getWindowSize().x / MaxGridColumns);
                        view.getLayoutParams().height = Utils.getWindowSize().x / (MaxGridColumns / 2) / 5 * 6;
                    } else {
                        view.getLayoutParams().height = (int) (Utils.getWindowSize().y * 0.3);
                    }
                    break;
                case Magazine:
                    break;
                case Expanded:
                    view.getLayoutParams().height = Utils.getWindowSize().x / (MaxGridColumns / 2) / 5 * 6;
                    // Half the window plus five density-scaled pixels; at density 2 on a 1200-px
                    // window that is (1200 + 10) / 2 = 605 px.
                    view.getLayoutParams().width = (int) ((Utils.getWindowSize().x + 5 * Utils.getDeviceDensity()) / 2);
                    break;
                default:
                    break;
                }

                return false;
            }

            @Override
            public void setView(FrameLayout view) {

            }

        });

        // Fit Text Layout
        SetView(position, convertView, R.id.ll_text, new IViewSetter<LinearLayout>() {

            @Override
            public boolean clearView(LinearLayout view) {

                return true;
            }

            @Override
            public void setView(LinearLayout view) {

                switch (ViewTypes.fromCode(getItemViewType(position))) {

                case Expanded:
                    // Only full-row items on the asymmetric grid get a coloured text panel beside
                    // the image.
                    if (isAsymmetricGrid() && content.getWeight() == MaxGridColumns) {
                        int[] resDrawables = new int[] { R.color.pad_item_green_bg_bt, R.color.pad_item_pink_bg_bt, R.color.pad_item_brown_bg_bt, R.color.pad_item_blue_bg_bt };

                        // One of four colours is picked at random on every bind, so a recycled
                        // view may change colour when it is rebound.
                        view.setBackgroundColor(getResources().getColor(resDrawables[(int) (Math.random() * 4)]));
                        view.getLayoutParams().height = Utils.getWindowSize().x / (MaxGridColumns / 2) / 5 * 6;
                        // The text panel is half the window less ten density-scaled pixels, e.g.
                        // (1200 - 20) / 2 = 590 px at density 2.
                        view.getLayoutParams().width = (int) ((Utils.getWindowSize().x - 10 * Utils.getDeviceDensity()) / 2);

                    }
                    break;
                default:
                    break;
                }
            }

        });

        // Fit Header Layout
        SetView(position, convertView, R.id.tv_content_section, new IViewSetter<TextView>() {

            @Override
            public boolean clearView(TextView view) {

                return false;
            }

            @Override
            public void setView(TextView view) {

                // Uses the fragment's own section when one is set; otherwise it looks up the
                // article's section by ID. If neither is found, the label keeps its current text.
                ROSection section = null;
                if (getSection() != null) {
                    section = getSection();
                } else {
                    section = getImplemetationHolder().getSectionByID(content.getSectionID());
                    if (section == null)
                        return;
                }
                view.setText(section.getSectionName());
            }

        });

        SetView(position, convertView, R.id.tv_article_type, new IViewSetter<TextView>() {

            @Override
            public boolean clearView(TextView view) {

                return false;
            }

            @Override
            public void setView(TextView view) {

                // The text is set only for articles with a link URL; otherwise the view's existing
                // text is left as it is.
                if (!TextUtils.isEmpty(content.getLinkUrl())) {
                    view.setText(getResources().getString(R.string.article_type_network));
                }
            }

        });

        SetView(position, convertView, R.id.tv_deadline_date, new IViewSetter<TextView>() {

            @Override
            public boolean clearView(TextView view) {

                return false;
            }

            @Override
            public void setView(TextView view) {

            }

        });

        // Delete
        SetView(position, convertView, R.id.btn_deleteBtn, new IViewSetter<LinearLayout>() {

            @Override
            public boolean clearView(LinearLayout view) {

                return false;
            }

            @Override
            public void setView(LinearLayout view) {

                // The delete button is shown only when getDeleteClickListener returns a listener;
                // this class returns null, so the button stays hidden unless a subclass supplies
                // one.
                int visibility = View.GONE;

                if (getDeleteClickListener() != null) {
                    view.setOnClickListener(getDeleteClickListener());
                    visibility = View.VISIBLE;
                }
                view.setVisibility(visibility);
            }
        });

        return convertView;
    }

    protected View.OnClickListener getDeleteClickListener() {

        return null;
    }

    @Override
    public View updateConvertViewBaseGridView(int position, ViewGroup parent, View convertView, ROContent content) {

        // The base class binds the shared item content first; the local pass then applies this
        // fragment's sizing and labels on top of it.
        convertView = super.updateConvertViewBaseGridView(position, parent, convertView, content);
        convertView = updateConvertViewBaseGridViewLocal(position, parent, convertView, content);

        return convertView;
    }

    protected MyArrayList<ROContent> getLocalContents(String sectionID, Integer limite, Integer offset, boolean isMore) {

        MyArrayList<ROContent> bindingContents = new MyArrayList<ROContent>();
        if (getSection() != null) {

            // The query is ordered by getSortOrder(). With no section set, an empty list is
            // returned instead of querying.
            bindingContents.addAll(getImplemetationHolder().getROContentManager().getContentsFromLocal(sectionID, limite, offset, getSortOrder()).values());
        }

        return bindingContents;
    }

    /**
     * Sizes a non-header grid cell from its weight. With a 1080-px window, weight 2 gives 2 * 180
     * = 360 px wide and 1080 / 3 / 5 * 6 = 432 px tall. Weight 1 gives 180 px, and weight 0 gives
     * width 0.
     */
    protected void setItemLayoutParams(final int position, View convertView, final ROContent content, String headerViewType) {

        AbsListView.LayoutParams params;

        if (!content.getViewtype().equals(headerViewType) && !content.getViewtype().equals(ViewTypes.Magazine.name())) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            int newWidth = 0;

            if (content.getWeight() > 1) {
                newWidth = (int) (content.getWeight() * (Utils.getWindowSize().x / MaxGridColumns));
            } else if (content.getWeight() == 1) {
                newWidth = (int) (Utils.getWindowSize().x / MaxGridColumns);
            }
            params.width = newWidth;
            params.height = (Utils.getWindowSize().x / (MaxGridColumns / 2) / 5 * 6);
        } else if (content.getViewtype().equals(ViewTypes.Magazine.name())) {
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            int newWidth = (int) (Utils.getWindowSize().x / MaxGridColumns);
            newWidth *= content.getWeight();
            params.width = newWidth;
            // Magazine cells are weight * window / 6 wide and a quarter of a third of the window
            // tall, e.g. 1200 / 3 / 4 = 100 px.
            params.height = (Utils.getWindowSize().x / (MaxGridColumns / 2) / 4);
        } else {
            // Cells of headerViewType keep the layout params they already have.
            return;
        }
        convertView.setLayoutParams(params);

    }

    /**
     * Fetches one page of a section from the network. When paging past the first page without
     * forcing a refresh, the ID of the oldest locally stored article is passed as the cursor cid;
     * otherwise cid stays empty. Any exception from the network call leaves the result null.
     */
    protected LinkedHashMap<String, ROContent> getSectionMapping(Integer first, Integer offset, boolean forceRefresh) {

        String cid = "";

        ROContent lastContent = null;

        // The oldest local article is looked up only when forceRefresh is false and offset is
        // non-zero.
        if (!forceRefresh && offset != 0) {

            lastContent = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(getSection().getSectionID());

            if (!TextUtils.isEmpty(lastContent.getSectionID())) {

                cid = lastContent.getId();
            }
        }
        LinkedHashMap<String, ROContent> results = null;
        try {
            results = getImplemetationHolder().getROContentManager().getContentsBySectionIDFromNetwork(getSection().getSectionID(), first, offset, "3", cid, "", getDateSortField(), false);
        } catch (Exception e) {

        }

        return results;
    }

    /**
     * Sort field passed to the network page request in getSectionMapping.
     */
    protected String getDateSortField() {

        return "DateTime";
    }

    /**
     * Fetches articles newer than the section's last update and, when async, stores them locally.
     * It then records the latest update time of the batch on both the sections table and the
     * section object.
     */
    protected LinkedHashMap<String, ROContent> fetchNewContents(Boolean async) {

        ROContent newestContent = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(getSection().getSectionID());
        // The section ID is captured before the network call so that a change of section during
        // the call can be detected afterwards.
        String currentSectionID = getSection().getSectionID();

        LinkedHashMap<String, ROContent> results = getImplemetationHolder().getROContentManager().getNewContentsBySectionIDFromNetwork(getSection().getSectionID(), getSection().getLastUpdate(), newestContent == null ? null : newestContent.getDateTime());
        if (async && results != null && results.size() > 0 && !shouldClearMappingTable()) {

            if (getSection() == null || !currentSectionID.equals(getSection().getSectionID())) {

                // The section changed while the request ran, so the batch is dropped rather than
                // stored under the wrong section. The emptied map also skips the LastUpdate step
                // below.
                results.clear();
            } else {

                updateLocalContents(results);
            }
        }

        // When async is false, the results are not stored locally here, but LastUpdate is still
        // advanced.
        if (results != null && results.size() > 0) {

            String lastUpdateStr = "";
            for (ROContent content : results.values()) {

                // The maximum is found by string comparison, which orders timestamps correctly
                // only when they share one fixed-width format. Starting from "" means any
                // non-empty time wins.
                if (content.getUpdTime().compareTo(lastUpdateStr) > 0) {
                    lastUpdateStr = content.getUpdTime();
                }
            }

            OneDbAdapter oneDbAdapter = getImplemetationHolder().getOneDbAdapter();
            try {
                oneDbAdapter.open();

                ContentValues values = new ContentValues();
                values.put("LastUpdate", lastUpdateStr);
                oneDbAdapter.update("sections", values, String.valueOf(getSection().getSectionID()));
            } catch (Exception e) {
            } finally {

                // The adapter is closed even when the update throws; the in-memory section is
                // updated afterwards either way.
                oneDbAdapter.close();
            }
            getSection().setLastUpdate(lastUpdateStr);
        }
        return results;
    }

    protected void updateLocalContents(LinkedHashMap<String, ROContent> contents) {

        getImplemetationHolder().getROContentManager().updateLocal(contents, getSection().getSectionID());
    }

    @Override
    public void addPagesArticlesListFragment(MyArrayList<ROContent> datas, String type, String fetchType) {

        // The spinner is ended as soon as any page arrives, empty or not, before the 10-second
        // fallback fires.
        refreshView.onRefreshComplete();
        if (datas != null && datas.size() > 0) {
            dismissProgressDialog();

            // The grid is redrawn here only after a full reload or a cleared mapping table; any
            // other page type gets no redraw from this method.
            if (type.equals("loadRestNew") || shouldClearMappingTable()) {
                getViewAdapter().notifyDataSetChanged();
                getGridView().invalidateViews();
            }

        }
    }

    @Override
    public MyArrayList<ROContent> prepareAddPageItems(MyArrayList<ROContent> datas, String type, String fetchType) {

        MyArrayList<ROContent> items = new MyArrayList<ROContent>();
        if (datas != null && datas.size() > 0) {

            // Put an article with an image on top as the header
            if (getViewAdapter().getSourceDataSet().size() == 0 || type.equals("loadRestNew")) {

                ROContent headerContent = getImplemetationHolder().getROContentManager().getFirstContentWithImage(getSection().getSectionID());
                if (headerContent == null) {

                    if (!TextUtils.isEmpty(datas.get(0).getImgURL())) {
                        headerContent = datas.get(0);
                        headerContent.setViewtype(ViewTypes.headerView.name());
                        datas.add(0, headerContent);
                    }
                } else {

                    headerContent.setViewtype(ViewTypes.headerView.name());
                    datas.add(0, headerContent);
                }
            }

            for (ROContent item : datas) {

                // Items whose ID is already in the adapter are skipped, except on a full reload,
                // where every item is kept.
                if (getViewAdapter().getSourceDataSet().containsKey(item.getId()) && !type.equals("loadRestNew")) {
                    continue;
                }
                items.add(item);
            }

            if (isAsymmetricGrid()) {
                // Weights are assigned before arranging, because arrangeAsymmetricItems converts
                // full-weight items to Expanded.
                items = applyAsymmetricWeightsByType(items, isAsymmetricGrid(), ViewTypes.headerView.name());
                arrangeAsymmetricItems(items);
            }

            // A full reload replaces the list, as does a cleared mapping table.
            if (type.equals("loadRestNew") || shouldClearMappingTable()) {
                // The list is cleared after the filter above, so that filter compared against the
                // items shown before the reload.
                getViewAdapter().clearList();
            }
        }
        return items;
    }

    @Override
    public void clearMappingTable() {

        // Removes the stored section mapping for the current section ID.
        getImplemetationHolder().getOneDbAdapter().clearSectionMapping(getSection().getSectionID());
    }

    @Override
    protected void onViewCreatedHook(View view, Bundle savedInstanceState) {

        // Tablets and other non-phone devices get the six-column asymmetric grid; phones get a
        // single column.
        Boolean isAsync = !Utils.isDevicePhone();
        setAsymmetricGrid(isAsync);

        if (savedInstanceState != null) {

            String sectionString = savedInstanceState.getString("section");
            if (sectionString != null) {
                // The section is restored before checkContentExpiry and reloadLocalContents, since
                // both read it.
                setSection(Utils.fromJson(sectionString, ROSection.class, true));

            } else {
                ((OnerMainBW) activityRef.get()).callHomePage();
            }
        }

        // May set reloadPending, or store the current time as the first clear time for this
        // section.
        checkContentExpiry();
        if (savedInstanceState != null) {
            // After a restore, the adapter is refilled from local storage instead of the network.
            reloadLocalContents();
        }

        // Columns are set before super runs, so the base setup sees the final grid shape.
        getGridView().setNumColumns(isAsymmetricGrid() ? MaxGridColumns : 1);

        super.onViewCreatedHook(view, savedInstanceState);
    }

    @Override
    protected BaseViewAdapter<ROContent> getViewAdapter() {

        if (adapter == null) {

            adapter = new BaseViewAdapter<ROContent>(this);
        }

        return adapter;
    }

    protected void reloadLocalContents() {

        this.getViewAdapter().clearList();
        // A first load reads 10 items; a restore re-reads as many items as had been loaded.
        this.currentPosition = (this.currentPosition == 0 ? 10 : this.currentPosition);
        MyArrayList<ROContent> items = getContentsFromLocal(this.currentPosition, 0);
        this.getViewAdapter().getSourceDataSet().addAll(items.values());
    }

    @Override
    protected GridView getGridView() {

        // isAttachedToWindow needs API 19. When the cached grid is detached, the refreshable grid
        // is taken again from refreshView and fast scroll is re-enabled.
        if (null == gridView || !gridView.isAttachedToWindow()) {

            gridView = this.refreshView.getRefreshableView();

            gridView.setFastScrollEnabled(true);
        }
        return gridView;
    }

    @Override
    protected void onItemClick(View view, final ROContent content, final int position) {

        super.onItemClick(view, content, position);

        // Navigation is skipped once the activity has been released. The section ID passed on is
        // null when no section is set.
        if (this.activityRef == null || this.activityRef.get() == null) {
            return;
        }

        String sectionID = null;

        if (getSection() != null) {
            sectionID = getSection().getSectionID();
        }
        ((OnerMainBW) activityRef.get()).callContentPage(this, content, sectionID, null, 0);
    }

    @Override
    public int getViewTypeCount() {

        // Five view types, one per ViewTypes constant, matching the codes that getItemViewType
        // returns.
        return ViewTypes.values().length;
    }

    @Override
    public View createConvertViewBaseGridView(int position, ViewGroup parent, final ROContent content) {

        LayoutInflater inflater;

        // Rank and Magazine items get no layout here; the method returns null for them.
        switch (ViewTypes.fromCode(this.getItemViewType(position))) {
        case Default:
            if(!isAsymmetricGrid())
            {
                inflater = getActivity().getLayoutInflater();
                return inflater.inflate(R.layout.article_list_item_phone, parent, false);
            }
            else
            {
                inflater = getActivity().getLayoutInflater();
                return inflater.inflate(R.layout.article_list_item_pad, parent, false);
            }

        case Rank:

            return null;
        case headerView:
            inflater = getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.phone_section_article2, parent, false);
        case Magazine:

            return null;
        case Expanded:
            inflater = getActivity().getLayoutInflater();
            return inflater.inflate(R.layout.article_list_item_pad_full, parent, false);
        default:
            break;

        }
        return null;

    }

    @Override
    public int getItemViewType(int position) {

        // Positions past the end of the source data, and items with an empty or unknown view type,
        // fall back to Default.
        if (position < getViewAdapter().getSourceDataSet().size()) {

            ROContent content = this.getViewAdapter().getSourceDataSet().get(position);
            String currentViewType = content.getViewtype();

            if (!TextUtils.isEmpty(currentViewType)) {

                for (final ViewTypes type : ViewTypes.values()) {

                    // Matched case-insensitively against each constant's text, so "Expanded" (the
                    // constant name set in arrangeAsymmetricItems) maps to "expanded" with code 4.
                    if (type.name.toLowerCase().equals(currentViewType.toLowerCase())) {
                        return type.code;

                    }
                }
            }
        }

        return ViewTypes.Default.code;

    }

    /**
     * Codes 0 to 4 are the adapter's view types; each text is the view-type string stored on an
     * article.
     */
    public enum ViewTypes {

        Default(0, "default"),
        headerView(1, "headerView"),
        Rank(2, "rank"),
        Magazine(3, "magazine"),
        Expanded(4, "expanded");

        int code;
        String name;

        ViewTypes(int value, String text) {

            this.code = value;
            this.name = text;
        }

        /**
         * Returns null for a code that no constant has.
         */
        static ViewTypes fromCode(int code) {

            for (ViewTypes type : ViewTypes.values()) {
                if (type.code == code) {
                    return type;
                }
            }

            return null;
        }
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {

        return (ImplemetationHolder) super.getImplemetationHolder();
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {

        System.out.println("general load from new rest ");
        MyArrayList<ROContent> contents = null;
        try {
            LinkedHashMap<String, ROContent> newContents = fetchNewContents(true);

            if (newContents != null && newContents.size() > 0) {
                contents = getLocalContents(getSection().getSectionID(), getViewAdapter().getSourceDataSet().size(), 0, false);
            } else {
                contents = new MyArrayList<ROContent>();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return contents;
    }

    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer limite, Integer offset) {

        return getLocalContents(getSection().getSectionID(), limite, offset, true);
    }

    @Override
    public MyArrayList<ROContent> getContentsFromRestMore(Integer first, Integer offset) {

        System.out.println("general load more limit " + first + " offset " + offset);

        String currentSectionID = getSection().getSectionID();

        LinkedHashMap<String, ROContent> results = null;
        try {
            results = getSectionMapping(first, offset, false);
        } catch (Exception e) {

            e.printStackTrace();
        }
        MyArrayList<ROContent> contents = null;
        if (results != null && results.size() > 0 && !shouldClearMappingTable()) {

            if (getSection() == null || !currentSectionID.equals(getSection().getSectionID())) {

                results.clear();
            } else {
                getImplemetationHolder().getROContentManager().updateLocal(results, getSection().getSectionID());
                contents = getContentsFromLocal(first, offset);
            }
        }
        return contents;
    }

    @Override
    public ROContent getPrevContent(ROContent current) {

        // Walks backward from the current article, skipping articles with empty titles. For
        // example, in [A, B (no title), C], the previous article of C is A. Null is returned past
        // the first article, and a list of one returns the current article.
        ROContent prevContent = null;

        int currIndex = getCurrIndex(current);

        // 如果沒文章就重跑
        do {

            // 若只有一篇就回傳自己
            if (getContentList().size() == 1) {
                return current;
            }
            // 若到頭了
            else if (currIndex == 0) {
                prevContent = null;
            }
            // 拿上一篇
            else {
                prevContent = getContentList().get(currIndex - 1);
            }

            currIndex--;
        } while (prevContent != null && TextUtils.isEmpty(prevContent.getTitle()));

        return prevContent;
    }

    @Override
    public ROContent getNextContent(ROContent current) {

        // Mirrors getPrevContent going forward: for [A, B (no title), C], the next article of A is
        // C. Null is returned past the last article, and a list of one returns the current
        // article.
        ROContent otherContent = null;

        int currIndex = getCurrIndex(current);

        // 如果沒文章就重跑
        do {

            // 若只有一篇就回傳自己
            if (getContentList().size() == 1) {

                return current;
            }
            // 若到底了
            else if (currIndex >= getContentList().size() - 1) {
                otherContent = null;
            }
            // 拿下一篇
            else {
                otherContent = getContentList().get(currIndex + 1);
            }

            currIndex++;
        } while (otherContent != null && TextUtils.isEmpty(otherContent.getTitle()));

        return otherContent;
    }

    @Override
    public void setActionBarInit() {

        // Runs only on API 14 or later with a live activity and action bar; the title is the
        // section name.
        if (Utils.checkApiLevel(14)) {

            if (getActivity() == null || getActivity().getActionBar() == null) {
                return;
            }

            final ActionBar actionBar = getActivity().getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getSection().getSectionName());
        }
    }

    /**
     * Decides whether the section's stored articles have expired. An interval of "0" disables the
     * check. With no stored clear time, the current time in GMT+08:00 is stored as the starting
     * point. Otherwise reloadPending is set once stored time + interval (seconds) has passed; for
     * example, a stored time of 1,000,000 s with interval 3600 expires after 1,003,600 s.
     */
    protected void checkContentExpiry() {

        try {
            DbPreference preference = getImplemetationHolder().getROPreferencesManager().getPreferenceValue("LastClearSecction_" + getSection().getSectionID() + "Time");
            if (!getSection().getContentExpireInterval().equals("0")) {

                if (preference == null || TextUtils.isEmpty(preference.getValue())) {

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String restTime = format.format(new Date()) + ".000+08:00";
                    setLastUpdateTime(restTime);

                } else {

                    Date last = Utils.TimeUtils.restTimeToDate(preference.getValue());
                    if (((last.getTime() / 1000) + Long.parseLong(getSection().getContentExpireInterval())) < System.currentTimeMillis() / 1000) {

                        reloadPending = true;
                    }
                }
            }
        } catch (ParseException e) {

            // A bad stored time or a missing section or interval is printed and the check is
            // skipped.
            e.printStackTrace();
        } catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    @Override
    protected void setLastUpdateTime(String restDate) {

        if (!TextUtils.isEmpty(restDate)) {

            // Same key as checkContentExpiry: "LastClearSecction_" + section ID + "Time".
            DbPreference preference = getImplemetationHolder().getROPreferencesManager().getPreferenceValue(new StringBuilder("LastClearSecction_").append(getSection().getSectionID()).append("Time").toString());

            // An existing preference with an empty value is replaced by a new one carrying the
            // same key.
            if (preference == null || TextUtils.isEmpty(preference.getValue())) {

                preference = new DbPreference();
                preference.setKey(new StringBuilder("LastClearSecction_").append(getSection().getSectionID()).append("Time").toString());
            }

            preference.setValue(restDate);
            getImplemetationHolder().getROPreferencesManager().updateDbPreference(preference, true);
        }
    }

    public ROSection getSection() {

        return section;
    }

    public void setSection(ROSection section) {

        this.section = section;
    }

    /**
     * Order for the local query in getLocalContents: newest DateTime first, with ties broken by
     * higher ID.
     */
    protected String getSortOrder() {

        return "DateTime DESC, ID DESC";
    }
}
