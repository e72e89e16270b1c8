/*
 * Shows section articles in a GridView instead of a list. The root view is inflated once from
 * pad_article_grid, and the grid inside it is found lazily. Each item is inflated from
 * pad_article_grid_item and sized to half the parent's height. setImageLayout sizes each item's
 * image frame from the window size, with a dp minimum and an aspect cap.
 */
package com.galdador.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.businessweek.sample.R;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.logger.Utils.Utils;
import com.libs.userInterfaces.BaseViewHolder;

public class SectionDetailFragmentForGridByNormal extends
        SectionDetailFragmentForBW {
    /** The smallest image frame, in dp. */
    int minImageWidth = 100, minImageHeight = 100;

    private GridView gv_article_grid;


    @Override
    protected View createItemView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
        // Inflated with no parent, so the root's layout params from the XML are not applied;
        // prepareConvertView sets the ll_main height afterwards.
        View use = layoutInflater.inflate(R.layout.pad_article_grid_item, null);
        return use;
    }

    @Override
    protected View prepareConvertView(int position, ViewGroup parent, View convertView) {

        View contentFrame = super.prepareConvertView(position, parent, convertView);
        LinearLayout main = (LinearLayout) contentFrame.findViewById(R.id.ll_main);


        if (main != null && parent != null && getListView() instanceof GridView) {
            android.view.ViewGroup.LayoutParams mP = main.getLayoutParams();
            // Applies only when the list is a GridView and ll_main exists: a parent 1200 px tall
            // gives each item's ll_main a height of 600 px.
            mP.height = parent.getHeight() / 2;
        }

        return contentFrame;
    }

    @Override
    public void drawListViewChild(View convertView) {
        super.drawListViewChild(convertView);
    }


    public ContentFragment getContentFragmentInstence() {
        return getImplemetationHolder().getContentFragmentInstence();
    }

    @Override
    public GridView getListView() {
        // Found on the first call and cached; getMajorView inflates the root first if needed.
        if (gv_article_grid == null)
            gv_article_grid = (GridView) getMajorView().findViewById(R.id.gv_article_grid);
        return gv_article_grid;
    }

    @Override
    public View getMajorView() {
        if (majorView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activityRef.get());
            majorView = layoutInflater.inflate(R.layout.pad_article_grid, null);
        }
        return majorView;
    }

    @Override
    public View onCreateViewBase(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        setEdgeShadow(false);
        View majorView =super.onCreateViewBase(inflater, container, savedInstanceState);
        return majorView;
    }
    @Override
    public void setImageLayout(View targetView)
    {
        BaseViewHolder holder = (SectionDetailAdapter.ViewHolder) targetView.getTag();

        // Half the window width and a fifth of its height, each raised to at least 100 dp in
        // pixels. A 1080 by 1920 window at density 3 gives 540 by 384, both above 300, and the
        // aspect of 1.41 stays. A 2560 by 1600 window at density 2 gives 1280 by 320, an aspect of
        // 4, so the height becomes 853.
        Integer widthSize = (int)(Utils.getWindowSize().x  * 0.50);
        Integer heightSize = (int)(Utils.getWindowSize().y * 0.2);


        if (widthSize < minImageWidth * Utils.getDeviceDensity()) {
            widthSize = (int)(minImageWidth * Utils.getDeviceDensity());
        }
        if (heightSize < minImageHeight * Utils.getDeviceDensity()) {
            heightSize = (int)(minImageHeight * Utils.getDeviceDensity());
        }

        float aspect = (float)widthSize / (float)heightSize;

        // Limit the image frame to an aspect ratio of at most 1.5
        if (aspect > 1.5) {
            heightSize = (int)(widthSize /  1.5);
        }


        // Writes into the frame's existing layout params; the view's tag must be a ViewHolder with
        // an ll_imageFrame.
        holder.ll_imageFrame.getLayoutParams().width = widthSize;
        holder.ll_imageFrame.getLayoutParams().height = heightSize;
    }
}
