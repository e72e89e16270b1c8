/*
 * Renders one grid of articles for a section. Each item is inflated from a fixed layout, and
 * drawListViewChild fills it from the holder's target content: a section icon, read or unread
 * colors, a type label and an abstract, skipping any view update whose value already matches.
 * fetchNewContents asks the content manager for items newer than an anchor item already in the
 * list. Tapping an item marks it read, stores that, and opens a ContentFragment over R.id.content
 * on the back stack. The section is saved as JSON and restored in onCreateBase before the
 * superclass runs.
 */
package com.galdador.android.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galdador.android.activity.OnerMainBW;
import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.custmizeUI.fragments.SectionDetailFragmentGridItem;
import com.galdador.customize.ImplemetationHolder;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.libs.framworks.ElasticListView;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionDetailFragmentForBWGridItem extends
        SectionDetailFragmentGridItem {
    private ElasticListView lv_article_list;

    @Override
    protected View inflateItemView(int position, ViewGroup parent) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // the inflater comes from the activity held in activityRef.
        LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
        View use = layoutInflater.inflate(R.layout.phone_section_article1, parent, false);
        return use;
    }

    @Override
    protected LinkedHashMap<String, ROContent> fetchNewContents(Boolean allLogin) {
        // The superclass result only decides whether to query again: a null or empty result is
        // returned unchanged, otherwise it is replaced by the manager's newer contents for this
        // section.
        LinkedHashMap<String, ROContent> newContents = super.fetchNewContents(allLogin);
        if (newContents != null && newContents.size() > 0) {
            ROContent targetContent;
            String selection =null;
            // In rank mode the anchor is the first item and results are ordered by ID. Otherwise
            // the anchor is the last item of the adapter's source data (with 20 items, index 19),
            // and results are ordered newest DateTime first, with ties broken by ID.
            if (isShowRank()) {
                targetContent = getContentByIndex(0);
                selection =  "ID";
            } else {
                targetContent = getContentByIndex(getViewAdapter().getSourceDataSet().size() - 1);
                selection = "DateTime DESC, ID DESC";
            }
            String ID = targetContent.getContentID();
            // If the query throws, the stack trace is printed and the superclass result from above
            // is returned instead.
            try {
                newContents = getImplemetationHolder().getROContentManager().getNewerContentsByContent(getSection().getSectionID(), ID, selection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newContents;

    }

    @Override
    public void  onActivityCreatedBase( Bundle savedInstanceState){
        super.onActivityCreatedBase(savedInstanceState);
        getGridView().setVerticalFadingEdgeEnabled(false);
    }
    @Override
    public void onCreateOptionsMenuBase(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenuBase(menu, inflater);
        // Clearing first drops any items the superclass added, so the menu holds exactly the
        // entries of R.menu.main.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.action_refresh);
    }

    @Override
    public void onSaveInstanceStateArticleListViewFragment(Bundle outState) {
        // The section is stored as JSON under the key Section; onCreateBase reads the same key
        // back.
        outState.putString("Section",
                Utils.toJson(getSection(), ROSection.class));
        super.onSaveInstanceStateArticleListViewFragment(outState);
    }

    @Override
    public void onCreateBase(Bundle savedInstanceState) {
        // Restored before super.onCreateBase so the superclass already sees the saved section; on
        // a fresh start the section given by the caller is kept.
        if (savedInstanceState != null) {
            setSection(Utils.fromJson(savedInstanceState.getString("Section"), ROSection.class));
        }
        // Required for the fragment to receive options-menu creation callbacks.
        setHasOptionsMenu(true);
        super.onCreateBase(savedInstanceState);
    }

    @TargetApi(16)
    @Override
    public void drawListViewChild(View convertView, Integer group) {
        super.drawListViewChild(convertView, group);

        // The code below assumes a ViewHolder is cached on this view under the key ViewHolder.
        SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) getCachedObj(convertView, "ViewHolder");

        // A non-null group limits drawing to the row whose holder.workerID matches it; a null
        // group lets any row be drawn.
        if (group != null && group != holder.workerID) {
            return;
        }

        // Every update below runs only while the fragment is focused.
        if (isFocused()) {
            if ( activityRef != null && activityRef.get() != null) {


                // isAdded guards the later getResources calls, which need the fragment attached to
                // an activity.
                if(holder.iv_backview != null && isAdded())
                {
                    // Default icon, kept when no section ID below matches.
                    int res = R.drawable.bw_icon_alive;
                    ROSection targetSection = null;
                    // The section is picked in this order: none if the row has no target content;
                    // the target's own section, looked up by ID, when this fragment has no
                    // section; otherwise this fragment's section.
                    if (holder.target == null) {
                        targetSection = null;
                    } else if (null == getSection()) {
                        targetSection = getImplemetationHolder().getSectionByID(holder.target.getSectionID());
                    } else {
                        targetSection = getSection();
                    }

                    if (targetSection != null) {

                        // Section IDs 1 to 12 and 14 each select their own icon, and 7 gives the
                        // same icon as the default. Any other ID selects the special icon when the
                        // section type is 3, and otherwise keeps the default.
                        if (targetSection.getSectionID().equals("1")) {
                            res = R.drawable.bw_icon_tw_cn;

                        } else if (targetSection.getSectionID().equals("2")) {
                            res = R.drawable.bw_icon_cover;

                        } else if (targetSection.getSectionID().equals("3")) {
                            res = R.drawable.bw_icon_industry;

                        } else if (targetSection.getSectionID().equals("4")) {
                            res = R.drawable.bw_icon_people;

                        } else if (targetSection.getSectionID().equals("5")) {
                            res = R.drawable.bw_icon_workplace;

                        } else if (targetSection.getSectionID().equals("6")) {
                            res = R.drawable.bw_icon_finance;

                        } else if (targetSection.getSectionID().equals("7")) {
                            res = R.drawable.bw_icon_alive;

                        } else if (targetSection.getSectionID().equals("8")) {
                            res = R.drawable.bw_icon_study;

                        } else if (targetSection.getSectionID().equals("9")) {
                            res = R.drawable.bw_icon_focus;

                        } else if (targetSection.getSectionID().equals("10")) {
                            res = R.drawable.bw_icon_day;

                        } else if (targetSection.getSectionID().equals("11")) {
                            res = R.drawable.bw_icon_week;

                        } else if (targetSection.getSectionID().equals("12")) {
                            res = R.drawable.bw_icon_month;

                        } else if (targetSection.getSectionID().equals("14")) {
                            res = R.drawable.bw_icon_free;

                        } else if (targetSection.getType() == 3) {
                            res = R.drawable.bw_icon_special;
                        }

                        // Only a BitmapDrawable background can be compared; any other background
                        // counts as absent, so it is always replaced.
                        BitmapDrawable old_drawable = holder.iv_backview.getBackground() instanceof BitmapDrawable
                                ? (BitmapDrawable) holder.iv_backview.getBackground() : null;
                        BitmapDrawable new_drawable = (BitmapDrawable) getResources().getDrawable(res);
                        // The background is reset only when the bitmaps differ, so redrawing an
                        // unchanged row does no view work. The cast on the new drawable relies on
                        // each chosen resource being a bitmap.
                        if (old_drawable == null || !new_drawable.getBitmap().equals(old_drawable.getBitmap())) {
                            holder.iv_backview.setDrawingCacheEnabled(true);
                            // setBackground exists from API 16; older levels use
                            // setBackgroundDrawable.
                            if (Utils.checkApiLevel(16))
                                holder.iv_backview.setBackground(new_drawable);
                            else
                                holder.iv_backview.setBackgroundDrawable(new_drawable);
                        }

                        if (holder.tvSectionName != null) {
                            // The name is set and resized only when the view is empty or shows a
                            // different name.
                            if (TextUtils.isEmpty(holder.tvSectionName.getText()) || !holder.tvSectionName.getText().equals(targetSection.getSectionName())) {
                                holder.tvSectionName.setText(targetSection.getSectionName());

                                applyCachedSize("holder.tvSectionName", holder.tvSectionName);
                            }
                        }

                    } else {
                        // With no section, the default icon is set as the image content rather
                        // than as the background.
                        holder.iv_backview.setImageResource(res);
                    }
                }

            }

            if (holder.tvTitle != null && holder.target != null) {
                // The read flag is stored as the string true; any other value, including null,
                // counts as unread and gets the article color.
                if ("true".equals(holder.target.getIsRead())) {
                    if (getResources() != null) {
                        holder.tvTitle.setTextColor(getResources().getColor(R.color.text_gray));

                        if (holder.tvArticleSource != null) {
                            holder.tvArticleSource.setTextColor(getResources()
                                    .getColor(R.color.text_gray));
                        }
                    }
                } else {

                    holder.tvTitle.setTextColor(getResources().getColor(R.color.text_article));

                    if (holder.tvArticleSource != null) {
                        holder.tvArticleSource.setTextColor(getResources()
                                .getColor(R.color.text_article));
                    }
                }


            }

            // isAdded is checked because the label and its color both come from getResources.
            if (isAdded() && holder.tvType != null && holder.target != null) {
                String articleType = holder.target.getType();
                String typeName = "";
                int typeColor = -1;
                // A non-empty link URL overrides the article type and shows the network label.
                // Otherwise types 1, 2 and 3 pick the subscriber, member and guest labels with
                // their colors; any other type leaves an empty label and color -1.
                if (holder.target != null && !TextUtils.isEmpty(holder.target.getLinkUrl())) {
                    typeName = getResources().getString(R.string.article_type_network);
                    typeColor = getResources().getColor(R.color.image_article_type_free);
                } else {
                    if ("1".equals(articleType)) {
                        typeName = getResources().getString(R.string.article_type_subscriber);
                        typeColor = getResources().getColor(R.color.image_article_type_pay);
                    } else if ("2".equals(articleType)) {
                        typeName = getResources().getString(R.string.article_type_member);
                        typeColor = getResources().getColor(R.color.image_article_type_member);
                    } else if ("3".equals(articleType)) {
                        typeName = getResources().getString(R.string.article_type_guest);
                        typeColor = getResources().getColor(R.color.image_article_type_free);
                    }
                }

                // Compares with the shown text so an unchanged label is not reset; an empty label
                // on an empty view therefore changes nothing.
                if (!typeName.equals(holder.tvType.getText())) {
                    holder.tvType.setText(typeName);
                    holder.vTypeBlock.setBackgroundColor(typeColor);

                    applyCachedSize("holder.tvType", holder.tvType);
                }
            }

            if (holder.tvAbstract != null && holder.target != null) {

                // The shown abstract is the subtitle with newlines turned into spaces, plus two
                // full-width spaces, and the comparison rebuilds that same string: subtitle A\nB
                // is shown as A B followed by the two spaces. A null subtitle always enters the
                // block, but it leaves the text as it is and only resizes.
                if (TextUtils.isEmpty(holder.tvAbstract.getText()) || holder.target.getSubtitle() == null || !holder.tvAbstract.getText().toString().equals(holder.target.getSubtitle().replace('\n', ' ') + "　　")) {

                    if (holder.target.getSubtitle() != null) {
                        String abstr = holder.target.getSubtitle().replace('\n', ' ');
                        abstr += "　　";
                        holder.tvAbstract.setText(abstr);

                    }

                    applyCachedSize("holder.tvAbstract", holder.tvAbstract);
                }
            }
        }
    }

    /**
     * Passed to each opened ContentFragment as its highlighted string; null unless something sets
     * it.
     */
    protected String highlightKeyword;

    @SuppressLint("NewApi")
    @Override
    protected void onItemClick(View arg0, ROContent content, int position) {
        // The item is read again by position from this fragment's data; the content argument is
        // not used.
        ROContent target = getContentByIndex(position);
        // On the first open of an unread item, it is flagged, stored locally and the adapter
        // refreshed, so the row is redrawn in the read color.
        if (!"true".equals(target.getIsRead())) {
            target.setIsRead("true");
            getImplemetationHolder().getROContentManager().updateLocal(target, true, false);
            getViewAdapter().notifyDataSetChanged();
        }

        final FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The current content fragment is hidden rather than removed, so it stays alive under the
        // new one, and addToBackStack lets Back undo both the hide and the add.
        Fragment fragment = fm.findFragmentById(R.id.content);
        if (fragment != null)
            ft.hide(fragment);

        ContentFragment cf = getContentFragmentInstence();
        ROSection section;
        // Without a section of its own, the fragment looks one up from the article's section ID;
        // if that lookup returns null, the ContentFragment's section is left unset.
        if (getSection() == null) {
            section = getImplemetationHolder().getSectionByID(target.getSectionID());
            if (section != null)
                cf.setSection(section);
        } else {
            section = getSection();
            cf.setSection(section);
        }

        cf.setContent(target);

        cf.highLightedString = highlightKeyword;
        // A weak reference back to this list lets the content view reach it without keeping it
        // alive.
        cf.listController = new WeakReference<>(this);
        ft.add(R.id.content, cf, "ContentFragment");
        ft.addToBackStack(getClass().getName());
        ft.commit();
    }

    public ContentFragment getContentFragmentInstence() {
        return getImplemetationHolder().getContentFragmentInstence();
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return (ImplemetationHolder) super.getImplemetationHolder();
    }

    @Override
    public MyArrayList<ROContent> getContentsFromLocal(Integer pageCount, Integer limited) {
        return super.getContentsFromLocal(pageCount, limited);
    }

    @Override
    public MyArrayList<ROContent> getContentsFromRestMore(Integer pageCount, Integer limited) {
        return super.getContentsFromRestMore(pageCount, limited);
    }

    @Override
    public MyArrayList<ROContent> getUpdatedContentsFromRest() {
        return super.getUpdatedContentsFromRest();
    }

    @Override
    protected Boolean isSectionValid(ROSection section)
    {
        // Narrows the superclass rule: sections of type 2 are never valid here.
        return super.isSectionValid(section) && section.getType() != 2;
    }

    @Override
    public void setActionBarInit() {
        super.setActionBarInit();
        // The host activity must be an OnerMainBW. The page UI gets the section name only when
        // both the section and the activity exist.
        if (null != getSection() && activityRef != null && activityRef.get() != null) {
            ((OnerMainBW)activityRef.get()).setPageUI(false, getSection().getSectionName());
        }
    }
}
