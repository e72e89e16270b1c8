/*
 * Phone activity that lists one section's articles in a grid by overriding the hooks of the shared
 * section-detail screen. init fills a spinner with every section name from the implementation
 * holder and preselects the current section. The spinner listener calls callRefresh when a
 * different section is picked. Each cell is built in createConvertView, sized in updateConvertView
 * and setImageLayout by the orientation from getscrOrientation, and filled in drawListViewChild
 * once scrolling is slow enough. onClickEvent handles the subscription and back buttons, and
 * isClick makes repeated back taps return early.
 */
package com.galdador.linking.businesstoday.main.ui.phone;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.linking.businesstoday.main.R;
import com.galdador.linking.businesstoday.main.others.ImplemetationHolder;
import com.galdador.linking.businesstoday.main.others.Utils;
import com.galdador.logger.Utils.BaseBitmapDrawable;
import com.galdador.newone.android.ui.phone.SectionDetail;

import java.util.LinkedList;
import java.util.List;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

public class SectionDetailBT extends SectionDetail {
	private GridView gvContentList;
	private Spinner spSectionSelector;
	/**
	 * Set true by the first back tap so later taps return without calling finish again; cleared
	 * whenever a spinner item is selected.
	 */
	private Boolean isClick = false;
	/**
	 * Built only on the first init call; later calls reuse it with the name list from that first
	 * build.
	 */
	private ArrayAdapter<String> sectionAdapter = null;

	/**
	 * The returned handler is bound to this cell's holder and treats msg.obj as the loaded
	 * drawable, showing or hiding the image frame to match.
	 */
	@Override
	protected Handler getHandler(View view) {
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) view.getTag();
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// hide the image frame when no bitmap was delivered
				if ((BaseBitmapDrawable) msg.obj == null) {
					holder.ll_imageFrame.setVisibility(View.GONE);
				} else {
					holder.ll_imageFrame.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	@Override
	protected View inflateArticleView(int position, ViewGroup hostRoot) {
		// Inflated with no parent; updateConvertView later sets the height of ll_article_content
		// directly.
		return LayoutInflater.from(this).inflate(R.layout.phone_section_article3, null);
	}

	@Override
	/**
	 * override to attach the article type icon
	 */
	public View createConvertView(int position, ViewGroup hostRoot, ROContent content) {
		// The superclass builds the view and its tag holder. The holder can be null, so the pay
		// icon is attached only when a holder exists; drawListViewChild later sets its background.
		View thisView = super.createConvertView(position, hostRoot, content);
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) thisView
				.getTag();

		if (holder != null) {
			holder.tvPayIcon = (ImageView) thisView.findViewById(R.id.iv_article_type);
		}
		return thisView;
	}

	@Override
	public void drawListViewChild(View convertView, Double scrollSpeed,
			Boolean isScrollStop, Boolean isScrollIdle,
			Boolean isScrollByUser) {
		super.drawListViewChild(convertView, scrollSpeed, isScrollStop, isScrollIdle, isScrollByUser);

		final SectionDetailAdapter.ViewHolder thisViewHolder = (SectionDetailAdapter.ViewHolder) convertView
				.getTag();

		// Runs only while focused and only when the shown title differs from the article's title.
		if (isFocused() && !thisViewHolder.tvTitle.getText().equals(thisViewHolder.target.getTitle())) {
			thisViewHolder.tvTitle.setSingleLine(true);
		}

		// Uses the inherited scrollSpeed field rather than the parameter: the abstract is filled
		// when scrolling has stopped or is under 15.
		if (isFocused() && (isScrollStop || this.scrollSpeed < 15f)) {
			// The expected text is the abstract plus two full-width spaces. It is rewritten only
			// when empty or different, so redrawing a cell does not reset its line limit.
			if (thisViewHolder.tvAbstract != null && thisViewHolder.target != null
					&& (TextUtils.isEmpty(thisViewHolder.tvAbstract.getText()) || !thisViewHolder.tvAbstract
							.getText().toString()
							.equals(thisViewHolder.target.getAbstract() + "　　"))) {
				// The line limit is lifted first so the view can take its full height. After 500
				// ms that height divided by the line height becomes the limit: 300 px over 40 px
				// lines gives 7 by integer division. The lines > 0 check skips a view not yet laid
				// out.
				thisViewHolder.tvAbstract.setMaxLines(Integer.MAX_VALUE);
				thisViewHolder.tvAbstract.setText(thisViewHolder.target
						.getAbstract() + "　　");
				// limit the abstract to the lines that fit once it is laid out
				thisViewHolder.tvAbstract.postDelayed(new Runnable() {
					@Override
					public void run() {
						int measuredHeight = thisViewHolder.tvAbstract
								.getHeight();
						int lineHeight = thisViewHolder.tvAbstract
								.getLineHeight();
						int lines = measuredHeight / lineHeight;
						if (lines > 0)
							thisViewHolder.tvAbstract.setMaxLines(lines);
					}
				}, 500);
			}
			// Articles with no image URL lose the image frame entirely.
			if (TextUtils.isEmpty(thisViewHolder.target.getImgURL())) {
				thisViewHolder.ll_imageFrame.setVisibility(View.GONE);
			}
		}
		// A looser threshold of 20 applies here. The type label is filled only while empty, so
		// each cell is labelled once.
		if (isScrollStop || this.scrollSpeed < 20f) {
			if (thisViewHolder.tvType != null
					&& thisViewHolder.tvType.getText() != null
					&& thisViewHolder.tvType.getText().length() == 0) {
				String type = thisViewHolder.target.getType();
				// Only the codes "1", "2" and "3" set text; any other code leaves the label empty
				// but still gets the red color and pay icon below.
				if ("1".equals(type)) {
					thisViewHolder.tvType.setText(getResources().getString(
							R.string.article_type_subscriber));
				} else if ("2".equals(type)) {
					thisViewHolder.tvType.setText(getResources().getString(
							R.string.article_type_member));
				} else if ("3".equals(type)) {
					thisViewHolder.tvType.setText(getResources().getString(
							R.string.article_type_guest));
				}

				thisViewHolder.tvType.setTextColor(getResources().getColor(
						R.color.text_red_dark));
				thisViewHolder.tvPayIcon
						.setBackgroundResource(R.drawable.pay_icon);
			}
		}
	}

	@Override
	protected Class<?> getContentPage() {
		// Class returned as the content page for opened articles.
		return ContentBT.class;
	}

	@Override
	public ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}

	@Override
	public GridView getListView() {
		// Looked up once and cached for later calls.
		if (gvContentList == null) {
			gvContentList = (GridView) findViewById(R.id.gv_article_grid);
		}
		return gvContentList;
	}

	/**
	 * @return 0 for landscape, 1 for portrait
	 */
	@SuppressWarnings("deprecation")
	public int getscrOrientation() {
		// Orientation comes from comparing display width and height: 1280x720 gives 0, while a
		// square display counts as portrait and gives 1.
		Display getOrient = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		getOrient.getSize(size);
		int width = size.x;
		int height = size.y;

		if (width > height) {
			return 0;
		}
		return 1;
	}

	@Override
	protected Integer findFirstPositionWithImage() {
		// Returns null, reporting no first position with an image.
		return null;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The loading dialog appears only when the window has focus or the activity reports focus.
		if (this.hasWindowFocus() || this.isFocused())
			showProgressDialog("資料載入中。。。。", true, true);
		spSectionSelector = (Spinner) findViewById(R.id.sp_channel_selector);
		if (spSectionSelector != null) {
			List<String> topsectionarray = new LinkedList<String>();
			int installed_id = 0;
			String name;
			topsectionarray.clear();
			// installed_id takes the list size before the name is added, so it equals the current
			// section's spinner index. With no match it stays 0, the first item; with duplicate
			// IDs the last match wins.
			for (ROSection targetSection : getImplemetationHolder().getSectionList()) {
				if (targetSection.getSectionID().equals(sectionId)) {
					installed_id = topsectionarray.size();
				}
				name = targetSection.getSectionName();
				topsectionarray.add(name);
			}

			if (sectionAdapter == null) {
				sectionAdapter = new ArrayAdapter<String>(this,
						R.layout.section_spinner_selected, topsectionarray);
				sectionAdapter
						.setDropDownViewResource(R.layout.section_spinner_dropdown);
			}
			if (spSectionSelector != null) {
				spSectionSelector.setAdapter(sectionAdapter);
				// The listener is attached before setSelection. It skips the section already
				// shown, so the initial selection causes no refresh.
				spSectionSelector.setOnItemSelectedListener(spItemSelectedListener);
				spSectionSelector.setSelection(installed_id);
			}
		}
	}

	private AdapterView.OnItemSelectedListener spItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int postion, long id) {
			isClick = false;
			// Sections are matched by name; the first one with that name and a different ID is
			// refreshed and the loop stops.
			String strtype = spSectionSelector.getSelectedItem().toString();
			// switch to the chosen section unless it is already shown
			for (ROSection t_section : getImplemetationHolder().getSectionList()) {
				if (t_section.getSectionName().equals(strtype)
						&& !t_section.getSectionID().equals(sectionId)) {
					callRefresh(t_section.getSectionID());
					break;
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
			System.out.println();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The fade transition replaces the default one after the screen closes.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

	}
	
	public void onClickEvent(final View view) {
		switch (view.getId()) {
		case R.id.ib_subscription:
			// The purchase page receives the current section's ID under "SECTIONID".
			Intent intent = new Intent(getApplicationContext(), PurchaseActivityBT.class);
			intent.putExtra("SECTIONID", getCurrentSection().getSectionID());
			startActivity(intent);
			return;
		case R.id.ib_back:
			System.out.println();
			if(isClick){
				return;
			}
			isClick = true;
			finish();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void setActionBarInit() {
		// getActionBar exists only from API 11, so older devices skip hiding it.
		if (com.galdador.logger.Utils.Utils.checkApiLevel(11)) {
			ActionBar thisActionBar = getActionBar();
			if (thisActionBar != null) {
				thisActionBar.hide();
			}
		}
	}

	/*
	 * change image height for grid view
	 */
	@Override
	public void setImageLayout(final View view) {
		SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) view.getTag();
		if (holder != null && holder.ll_imageFrame != null
				&& holder.ll_imageFrame.getLayoutParams() != null) {
			// Landscape uses a third of the window height and portrait a sixth. 1080 landscape
			// gives 360, and 1920 portrait gives 960 and then 320. Anything under 150 is raised to
			// 150, so 800 portrait (133) becomes 150.
			Integer imgHeight = 0;
			if (getListView() instanceof GridView) {
				int orientation = getscrOrientation();
				if (orientation == 0) {
					imgHeight = com.galdador.logger.Utils.Utils.getWindowSize().y;
					imgHeight = imgHeight / 3;
				} else if (orientation == 1) {
					imgHeight = com.galdador.logger.Utils.Utils.getWindowSize().y / 2;
					imgHeight = imgHeight / 3;
				}
			}

			if (imgHeight < 150) {
				imgHeight = 150;
			}
			// The computed height is applied to the holder's image view.
			holder.image.getLayoutParams().height = imgHeight;
		}
	}

	@Override
	protected void setThisContentView() {
		setContentView(R.layout.section_detail_blocks);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * sizes the article cell to the grid height and hides the type block
	 */
	@Override
	public View updateConvertView(int position, ViewGroup hostRoot, View thisView, ROContent content, boolean addListener) {
		// The cell is sized before calling the superclass, so super works on the resized layout:
		// full host height in landscape, half in portrait. It is skipped when the view or the host
		// is null.
		LinearLayout articlen_contentview = (LinearLayout) thisView.findViewById(R.id.ll_article_content);
		if (articlen_contentview != null && hostRoot != null) {
			if (getListView() instanceof GridView) {
				int orientation = getscrOrientation();
				if (orientation == 0) {
					articlen_contentview.getLayoutParams().height = hostRoot.getHeight();
				} else if (orientation == 1) {
					articlen_contentview.getLayoutParams().height = hostRoot.getHeight() / 2;
				}
			}
		}
		View collectionview = super.updateConvertView(position, hostRoot, thisView, content, addListener);
		SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) collectionview.getTag();
		if (holder != null) {
			// Cells that have a pay icon hide the type block.
			if (holder.tvPayIcon != null) {
				holder.vTypeBlock.setVisibility(View.GONE);
			}

			if (holder.wvAbstract != null) {
				WebSettings webSettings = holder.wvAbstract.getSettings();
				// The abstract web view gets a default font size of 22.
				webSettings.setDefaultFontSize(22);
			}
		}
		return collectionview;
	}

	@Override
	protected boolean onSwipe(Boolean isClockwise){
		// Returning false turns off swipe handling on this screen.
		return false;
	}

}
