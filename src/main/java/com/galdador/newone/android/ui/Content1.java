/*
 * Shows one content item as HTML in a WebView by filling an asset template. The HTML-encoded title
 * replaces $1$, the full text decrypted with the title as key replaces $2$, and a local image file
 * URI replaces $3$ when the file exists. getExtrasFromIntent must run before init, because init
 * reads the content from the CONTENT extra. The ad panel shows for type "1", or for type "2" when
 * no user is logged in.
 */
package com.galdador.newone.android.ui;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galdador.baseObjects.RootActivity;
import com.galdador.newoner.android.R;
import com.galdador.logger.Utils.Aes;
import com.libs.dataBase.ROUser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.pribeno.rodata.ROContent;

public class Content1 extends RootActivity {

    @Override
    public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
        return com.galdador.newoner.android.Utils.getImplemetationHolder();
    }
    protected HorizontalPager pager;
    protected ROContent content;

    private HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(int screen) {
            // Only builds a local message and calls getTAG, so a page switch changes no state.
            getTAG();
            String message = "content page = " + screen;
        }
    };

    @Override
    protected void getExtrasFromIntent(){
        super.getExtrasFromIntent();
        getIntent().getExtras();
        content = (ROContent) getIntent().getSerializableExtra("CONTENT");
    }

    @Override
    public void init(){
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_ad);
        ROUser user = this.getImplemetationHolder().getOneConfig().getOneUser();
        // INVISIBLE rather than GONE keeps the panel's space in the layout.
        adLayout.setVisibility(("1".equals(content.getType()) || ("2".equals(content.getType()) && user == null)) ? View.VISIBLE: View.INVISIBLE );

        String in="";
        AssetManager amanager = getApplicationContext().getResources().getAssets();
        InputStream is = null;
        try {
            is = amanager.open("content.html");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String out = new String(buffer, "utf-8");
            in = out.replace("$1$", TextUtils.htmlEncode(content.getTitle()));
            String card_content = Aes.decrypt(content.getFulltext(),content.getTitle());

            in = in.replace("$2$", card_content);
            File img = this.getImplemetationHolder().getFile(content.getImgURL());
            // Without the image file, the $3$ marker stays in the page unchanged.
            if (img != null) {
                String imageUri = "file://" + img.getAbsolutePath();
                getTAG();
                in = in.replace("$3$", imageUri);
            }
            getTAG();
            is.close();
        } catch (Exception ex) {
            // On any failure, the page loads with whatever was substituted so far, or with an
            // empty string if the template could not be read.
            getTAG();
        } finally {
            // Closes the stream here as well, which covers failures that happen before the close
            // inside the try.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        WebView wv_rule = (WebView) findViewById(R.id.wv_rule);
        wv_rule.getSettings().setDefaultFontSize(40);
        wv_rule.getSettings().setAllowFileAccess(true);
        wv_rule.loadDataWithBaseURL(null, in, "text/html", "utf-8",null);
    }

    @Override
    protected void setThisContentView(){
        setContentView(R.layout.article1);
        pager = (HorizontalPager)findViewById(R.id.pagger);
        pager.setOnScreenSwitchListener(onScreenSwitchListener);
    }
}
