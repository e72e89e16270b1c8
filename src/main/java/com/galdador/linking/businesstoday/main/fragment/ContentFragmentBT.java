/*
 * Shows one article with paywall prompts, a menu for bookmark, font size, share and present, and
 * an ad image inside the article. onViewCreatedBase binds the layout's views and then hands off to
 * the base. The base's article display triggers onLayoutUpdated, which picks a purchase or member
 * prompt from the content's type and then starts updateADImage. updateADImage loads the ad on a
 * background thread and stores it in currentAD, which the cover image's click handler reads to
 * open the ad link. Bookmark actions go through the implementation holder and end by rebuilding
 * the options menu so the icon can follow the new state.
 */
package com.galdador.linking.businesstoday.main.fragment;

import app.text.CommonHelpers;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdador.android.fragment.BWContentFragment;
import com.galdador.baseObjects.LoadImageTask;
import com.galdador.custmizeUI.fragments.ContentFragment;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.activity.OnerMainBT;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.ui.phone.ContentViewBT;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.ui.BaseContentView;
import com.facebook.widget.FacebookDialog;

import org.apache.http.util.TextUtils;
import org.pribeno.rodata.ADBlock;
import org.pribeno.rodata.ROSection;

public class ContentFragmentBT extends BWContentFragment {
    /**
     * Ad last delivered by updateADImage; null until that finishes or when no ad came back, and
     * then clicks on the cover image do nothing.
     */
    private ADBlock currentAD;
    protected ImageView coverAdImage;
	protected View descPartLine;
	protected TextView adDescText;
	protected RelativeLayout adBlockLayout;

    /**
     * Asks the host to open its member screen at tab 0; does nothing once the fragment is
     * detached, and the cast requires the host to be OnerMainBT.
     */
    protected void openMemberFragment() {
        if (this.getActivity() != null) {
            ((OnerMainBT) getActivity()).callMemberFragment(0);
        }
    }

    public ADBlock getCurrentAD() {
        return currentAD;
    }

    /**
     * Narrows the base holder to this app's ImplemetationHolder; the cast throws
     * ClassCastException if the base returns any other type.
     */
    @Override
    public ImplemetationHolder getImplemetationHolder() {
        return (ImplemetationHolder) super.getImplemetationHolder();
    }

    @Override
    public ROSection getSection() {
        return section;
    }

    /**
     * Fallback chain: the section's own name unless it is empty or the section type is 3, then the
     * content's external section name, then the name of the section found by the content's section
     * ID, and finally the app name. For example, with a type-3 section and an empty external
     * section name, the title comes from the ID lookup.
     */
    @Override
    protected String getSectionTitle() {
        if (getSection() != null && !TextUtils.isEmpty(getSection().getSectionName())
                && getSection().getType() != 3) {
            return getSection().getSectionName();
        } else if (!TextUtils.isEmpty(content.getExternalSectionName())) {
            return content.getExternalSectionName();
        } else if (getImplemetationHolder().getSectionByID(content.getSectionID()) != null) {
            return getImplemetationHolder().getSectionByID(content.getSectionID()).getSectionName();
        }
        return com.galdador.logger.Utils.Utils.getAppName();
    }

    @Override
    public void onCreateOptionsMenuBase(Menu menu1, MenuInflater inflater) {
        // Clearing before inflating keeps a repeated inflation from duplicating items.
        menu1.clear();
        inflater.inflate(R.menu.content_page_today, menu1);

        MenuItem bookmark = menu1.findItem(R.id.ab_bookmark);
        if (bookmark != null) {
            if (content != null) {
                // The icon shows whether the content is already bookmarked; with no content the
                // icon stays as the menu resource defines it.
                bookmark.setIcon(content.isBookmark(this.getImplemetationHolder()) ? R.drawable.ab_add_bookmark_touch : R.drawable.ab_click_state_bookmark_add);
            }
        }
    }

    @Override
    public Boolean onOptionsItemSelectedBase(MenuItem item) {
        //--Add Bookmark
        if (item.getItemId() == R.id.ab_bookmark) {
            // Toggles the bookmark and toasts a different message for removal and for addition;
            // the item is consumed even when there is no content.
            if (content != null) {
                String toastText;

                if (content.isBookmark(this.getImplemetationHolder())) { //--Delete
                    content.deleteFromBookmark(this.getImplemetationHolder());
                    toastText = "取消加入書籤";
                } else { // Add
                    content.addToBookmark(this.getImplemetationHolder());
                    toastText = "文章成功加入書籤";
                }

                Utils.toastText(toastText, true);

            }
            // Rebuilds the options menu so the bookmark icon is chosen again from the new state.
            if (getActivity() != null)
                getActivity().invalidateOptionsMenu();

            return true;
        }
        //--Font Size
        else if (item.getItemId() == R.id.ab_font_set) {
            toggleFontSize();
            return true;
        }
        //--Share
        else if (item.getItemId() == R.id.ab_share) {
            // Sharing needs a network connection and a device able to present the Facebook share
            // dialog; either failure shows a dialog whose button only dismisses it, and the item
            // is still consumed.
            if (!Utils.hasNetwork()) {
                this.showSimpleDialog("此功能需在網路連線下才能使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
                return true;
            }
            if (!FacebookDialog.canPresentShareDialog(this.activityRef.get(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                this.showSimpleDialog("無 Facebook APP，\n您必須要安裝 Facebook APP 才能使用此功能。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }
                });
                return true;
            }

            // The share path sets purchaseState "0" and displayMode 0 just before confirmShare,
            // while the present path below sets "1" and 1.
            purchaseState = "0"; displayMode = 0; confirmShare(); // Directly show confirm share dialog

            return true;
        }
        // Send Present
        else if (item.getItemId() == R.id.ab_send_present) {
            // A present may be sent when this article's view reports it purchased or the user is a
            // paying member; the network check still wins because it is tested first below.
            boolean isPurchased = getCurrentBaseContentView().isPurchased() || getImplemetationHolder().isPayUser();

            if (!Utils.hasNetwork()) {
                this.showSimpleDialog("此功能需在網路連線下才能使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }});
            } else if (!isPurchased) {
                this.showSimpleDialog("使用此功能需已付費或為登入為付費會員", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissDialog();
                    }});
            } else {
                purchaseState = "1"; displayMode = 1; confirmShare();
            }

            return true;
        }

        // Items not handled here go to the base menu handling.
        return super.onOptionsItemSelectedBase(item);
    }

    @Override
    public void onPrepareOptionsMenuBase(Menu menu) {
    }

    @Override
    public void onViewCreatedBase(View view, Bundle bundle) {
        // Only coverAdImage is null-checked later; the other views found here are used directly by
        // onLayoutUpdated, so the layout must contain them.
        contentScrollView1 = (ScrollView) view.findViewById(R.id.sv_content1);
        contentScrollView2 = (ScrollView) view.findViewById(R.id.sv_content2);
        buyButton = (Button) view.findViewById(R.id.btn_gobuy);

        adLayout = (LinearLayout) view.findViewById(R.id.ll_ad);
        descPartLine = (View) view.findViewById(R.id.v_desc_part_line);
        adDescText = (TextView) view.findViewById(R.id.tv_ad_desc);

        adBlockLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_block);

        mainScrollView = (ScrollView) view.findViewById(R.id.sv_collection);

        coverAdImage = (ImageView) view.findViewById(R.id.iv_customad);
        // The base shows the article, and so calls onLayoutUpdated, which needs the views above.
        super.onViewCreatedBase(view, bundle);
        // The listener reads currentAD at click time, so it follows later ad updates, and opens
        // the ad's link URL with ACTION_VIEW.
        if (coverAdImage != null)
        coverAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCurrentAD() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getCurrentAD().getLinkUrl()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onLayoutUpdated() {
        // The content's type is the access level, and an empty type is treated as guest access.
        String authority = this.content.getType();
        if (TextUtils.isEmpty(authority))
            authority = ContentFragment.guestAuthText;

        CommonHelpers.newBuilderFromString("setRegisterMember ").append(ContentFragment.subscriberAuthText).toString();

        // Each render starts from a shown button; only the final branch hides it again.
        buyButton.setVisibility(View.VISIBLE);

        // Subscriber-only content shows the divider line and left-aligned text, and the button
        // opens the purchase page.
        if (authority.equals(ContentFragment.subscriberAuthText)) {
            descPartLine.setVisibility(View.VISIBLE);
            StringBuffer desc = new StringBuffer();
            desc.append("本文限付費會員觀看，歡迎立即購買月租方案，所有文章皆可閱讀。");
            adDescText.setText(desc.toString());
            buyButton.setText(" 前往購買 ");
            adDescText.setGravity(Gravity.LEFT);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPurchasePage();
                }
            });
        } else if (authority.equals(ContentFragment.memberAuthText)) {
            // Member-only content shows centered text, and the button opens the member screen.
            StringBuffer desc = CommonHelpers.newStringBuffer("本文限會員觀看");
            adDescText.setText(desc.toString());
            buyButton.setText(" 會員登入 ");
            adDescText.setGravity(Gravity.CENTER);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMemberFragment();
                }
            });
        } else {
            // Any other access level needs no prompt, so the button is hidden; the divider line
            // keeps whatever visibility it already had.
            buyButton.setVisibility(View.GONE);
        }

        // The ad is refreshed on every layout update, and the cover image is shown right away, so
        // it keeps its previous bitmap until the new load finishes.
        updateADImage();

        if (coverAdImage != null)
            coverAdImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showPurchasePage() {
        if (this.getActivity() != null) {
            ((OnerMainBT)getActivity()).callPurchasePage();
        }
    }

    @Override
    public void setActionBarInit() {
        // Leaves the action bar untouched when checkApiLevel(14) reports false, or when there is
        // no activity or action bar; otherwise it shows the title from getSectionTitle with an up
        // arrow.
        if (!com.galdador.logger.Utils.Utils.checkApiLevel(14))
            return;

        if (this.getActivity() != null) {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getSectionTitle());
            }
        }
    }

    public void setCurrentAD(ADBlock currentAD) {
        this.currentAD = currentAD;
    }

    //--Override when need specified view
    @Override
    protected BaseContentView createContentView() {
        // Builds the article view for the base from the activity held in activityRef, the content,
        // the highlighted string and this app's holder.
        return new ContentViewBT(activityRef.get(),
                getContent(),
                highLightedString,
                this.getImplemetationHolder()
        );
    }

    public void updateADImage() {
        // Fetches the ad off the UI thread, then in onPostExecute on the UI thread stores it
        // through setCurrentAD and either starts loading its image into coverAdImage or clears the
        // bitmap when no ad came back.
        new AsyncTask<Void, Void, ADBlock>() {
            @Override
            protected ADBlock doInBackground(Void... params) {
                return loadAdInContent();
            }

            @Override
            protected void onPostExecute(ADBlock ad) {
                setCurrentAD(ad);

                if (ad != null) {
                    new LoadImageTask(coverAdImage, ad.getImageUrl(), 1d)
                            .execute();
                } else {
                    coverAdImage.setImageBitmap(null);
                }
            }

            protected ADBlock loadAdInContent() {
                // With no holder the result is null, which clears the image.
                if (getImplemetationHolder() != null) {
                    return getImplemetationHolder().getAdInContent();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void switchScrollView() {
        // After the base switches scroll views, asks the activity to rebuild its options menu.
        super.switchScrollView();
        this.getActivity().invalidateOptionsMenu();
    }
}
