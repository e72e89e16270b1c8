/*
 * Article page used by ContentBT. After the base class builds its views, it hides the special tag
 * layout, the subtitle view and tvSpare2. It turns on images in HTML content and turns off image
 * clicks. Authorization passes when the base check passes or when the configured user's level is
 * "1" or "3". After a configuration change it runs the image loading again for the current
 * content.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.galdador.android.container.ContentViewBW;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;

import org.pribeno.rodata.ROContent;

public class ContentViewBT extends ContentViewBW {

    @SuppressLint("SetJavaScriptEnabled")
    public ContentViewBT(Activity activity, ROContent oneContent, String contentExtra, ImplemetationHolder implemetationHolder) {
        super(activity, oneContent, contentExtra, implemetationHolder);
    }

    @Override
    protected void construst(Activity activity, ROContent oneContent, String contentExtra){
        super.construst(activity,oneContent,contentExtra);

        // Each view is checked for null before it is hidden.
        if(this.specialTagLayout != null){
            this.specialTagLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean enableImageInHtmlContent(){
        return true;
    }

    @Override
    public Boolean isAuthrizedPass() {
        // With no configured user only the base check counts; a user at any level other than "1"
        // or "3" also falls back to the base result.
        return super.isAuthrizedPass()||((this.holder.getOneConfig().getOneUser() != null) &&
                ("1".equals(this.holder.getOneConfig().getOneUser().getLevel()) || "3".equals(this.holder.getOneConfig().getOneUser().getLevel())));
    }

    @Override
    protected boolean isEnableClickImage(){
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Content is checked for null; loadContentImage then runs again for the new configuration.
        if(this.content != null){
            this.loadContentImage(this.content);
        }
    }

    @Override
    protected void setArticleInformation(ROContent content, String contentExtra) {
        super.setArticleInformation(content, contentExtra);
        if(this.subtitleView != null){
            this.subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setContentText(ROContent content, String title,String description, String htmlElement,String imagePath) {
        super.setContentText(content, title, description,htmlElement, imagePath);
        if(this.tvSpare2 != null){
            this.tvSpare2.setVisibility(View.GONE);
        }
    }
}
