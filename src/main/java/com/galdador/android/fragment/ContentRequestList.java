/*
 * A list fragment of messages that binds each row to a view holder and delegates data to a single,
 * lazily created MessageAdapter. createConvertView inflates a row, finds its views and stores them
 * in a holder in the row's tag; updateConvertView reads that holder back and fills the title and
 * date. Navigation to the next or previous message works from the position getCurrIndex computes
 * in the adapter's source list. Several list hooks return empty values here.
 */
package com.galdador.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.businessweek.sample.R;
import com.galdador.customize.MessageAdapter;
import com.galdador.customize.Utils;
import com.galdador.logger.Utils.MyArrayList;
import com.libs.framworks.ManagedImageView;
import com.libs.userInterfaces.BaseListViewFragment;
import com.libs.utils.ImplemetationHolder;

import org.pribeno.rodata.ROMessage;

public class ContentRequestList extends BaseListViewFragment<ROMessage> {
    protected MessageAdapter messageAdapter;

    /**
     * Hook for subclasses to adjust a row before it is filled; here the row is returned unchanged.
     */
    protected View prepareItemView(View targetView) {

        return targetView;
    }


    @Override
    public void addPages(MyArrayList<ROMessage> pages, String jsonField,
                         String jsonArray) {

    }

    @Override
    public View createConvertView(int index, ViewGroup viewGroup,
                                  ROMessage targetContent) {
        View convertView = inflateItemView();


        MessageAdapter.ViewHolder holder = new MessageAdapter.ViewHolder();
        holder.btnDeleteBtn = (LinearLayout) convertView.findViewById(R.id.btn_deleteBtn);
        // The delete button is shown only when getDeleteClickListener returns a listener, which it
        // does not here.
        if (holder.btnDeleteBtn != null) {
            if (this.getDeleteClickListener() != null) {
                holder.btnDeleteBtn.setOnClickListener(this.getDeleteClickListener());
                holder.btnDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                holder.btnDeleteBtn.setVisibility(View.GONE);
            }

            // Tagging the button with its row lets a delete listener reach the row that was
            // tapped.
            holder.btnDeleteBtn.setTag(convertView);
        }
        holder.tvTitle = (TextView) convertView
                .findViewById(R.id.tv_content_title);
        holder.tvType = (TextView) convertView
                .findViewById(R.id.tv_article_type);
        holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        holder.ll_imageFrame = (FrameLayout) convertView
                .findViewById(R.id.ll_imageFrame);
        holder.iv_backview = (ImageView) convertView
                .findViewById(R.id.iv_backview);

        holder.image = (ManagedImageView) convertView
                .findViewById(R.id.iv_checked);

        // updateConvertView casts this tag back to a ViewHolder, so every row it receives must
        // have been made by this method.
        convertView.setTag(holder);
        return convertView;


    }

    /**
     * This method will create a MessageAdapter if it was null.
     *
     * @return MessageAdapter
     */
    @Override
    protected MessageAdapter getBaseListViewAdaptor() {
        // Created once and reused, so every call works on the same adapter and data set.
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(this);
        }
        return messageAdapter;
    }

    @Override
    public MyArrayList<ROMessage> getContentList() {
        return getBaseListViewAdaptor().getSourceDataSet();
    }

    @Override
    public MyArrayList<ROMessage> getContentsFromLocal(Integer theLastID,
                                                       Integer maxCount) {
        return null;
    }

    @Override
    public MyArrayList<ROMessage> getContentsFromRest(Integer theLastID,
                                                      Integer maxCount) {
        return null;
    }

    @Override
    public Integer getCurrIndex(ROMessage article) {
        // A null article gives 0; otherwise the message ID is passed to the source set's get, and
        // the position of the element returned is found with indexOf.
        return article == null ? 0 : getBaseListViewAdaptor()
                .getSourceDataSet().indexOf(
                        getBaseListViewAdaptor().getSourceDataSet().get(
                                article.getMessageID()));
    }

    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return Utils.getImplemetationHolder();
    }

    @Override
    public int getItemViewType(int index) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 0;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return null;
    }

    @Override
    protected AbsListView getListView() {
        // Looked up once from the major view and cached.
        if (lvMessageList == null) {
            lvMessageList = (ListView) getMajorView().findViewById(
                    R.id.lv_article_list);
        }
        return lvMessageList;
    }

    @Override
    public View getMajorView() {
        // Inflated once without a parent and cached, so later calls reuse the same view tree.
        if (majorView == null) {
            majorView = LayoutInflater.from(activityRef.get()).inflate(
                    R.layout.phone_article_list, null);

        }
        return majorView;
    }

    @Override
    public ROMessage getNextContent(ROMessage currArticle) {
        // With 5 items, an index of 4 or more returns null, while index 2 returns the item at 3.
        if (getCurrIndex(currArticle) >= getBaseListViewAdaptor()
                .getSourceDataSet().size() - 1) {
            return null;
        } else {
            return (ROMessage) getBaseListViewAdaptor().getItem(
                    getCurrIndex(currArticle) + 1);
        }
    }

    @Override
    public ROMessage getPrevContent(ROMessage currArticle) {
        // An index of 0 or less, which includes a null article, returns null.
        if (getCurrIndex(currArticle) <= 0) {
            return null;
        } else {
            return (ROMessage) getBaseListViewAdaptor().getItem(
                    getCurrIndex(currArticle) - 1);
        }
    }

    @Override
    public MyArrayList<ROMessage> getUpdatedContentsFromRest() {
        return null;
    }

    private AbsListView lvMessageList;

    @Override
    public void loadMoreContents(Boolean isGetFromLocal) {

        // Loading is skipped while the fragment is not attached to an activity.
        if (this.isAdded()) {
            getBaseListViewAdaptor().loadMoreContents();
        }

    }


    @Override
    protected <T extends View> T getBackToTopView() {
        return null;
    }

    @Override
    public void sortAdapter(MyArrayList<ROMessage> sourceDataSet,
                            String sortByFieldName) {

    }

    /**
     * Row layout inflated without a parent; subclasses may override it to use another layout.
     */
    protected View inflateItemView() {
        return LayoutInflater.from(activityRef.get()).inflate(
                R.layout.phone_section_article1, null);
    }

    @Override
    public View updateConvertView(int index, ViewGroup viewGroup,
                                  View targetView, ROMessage targetContent,
                                  boolean doForceUpdate) {
        targetView = prepareItemView(targetView);

        MessageAdapter.ViewHolder holder = (MessageAdapter.ViewHolder) targetView
                .getTag();
        // The holder keeps the current message and its ID so the row's later handlers can reach
        // them.
        holder.target = getContentByIndex(index);
        holder.key = holder.target.getMessageID();
        if (holder.tvTitle != null) {
            holder.tvTitle.setText(holder.target.getMessageTitle());
        }


        // Only strings of at least 10 characters are shown, cut to their first 10; a 19-character
        // value shows 10, while a 9-character one leaves the view unchanged.
        if (holder.tvDate != null && holder.target != null && holder.target.getUpdTime() != null && holder.target.getUpdTime().length() >= 10) {
            holder.tvDate.setText(holder.target.getUpdTime().substring(0, 10));
        }


        getBaseListViewAdaptor().hadBeenScrolled.booleanValue();
        drawListViewChild(targetView);
        return targetView;
    }

    /**
     * Returning null keeps the delete button hidden; subclasses return a listener to show it.
     */
    protected View.OnClickListener getDeleteClickListener() {
        return null;
    }
}
