/*
 * Shows the articles of one section as a scrolling list, loading pages from local storage and from
 * the network through the implementation holder's content manager. The local, network-page and
 * newer-articles loaders produce lists that addPages filters and merges into the shared view
 * adapter's source data set according to the load type. Rows are bound by createConvertView,
 * updateConvertView and drawListViewChild, which fetch images sized to the measured view. The
 * current section is looked up lazily from sectionId and cached in section; swipes and callRefresh
 * change sectionId, reset the adapter and reload. Network loaders compare the section ID before
 * and after a fetch so that a result for a section already left is not used.
 */
package com.galdador.newone.android.ui.phone;

import app.text.CommonHelpers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdador.baseObjects.SectionDetailAdapter;
import com.galdador.logger.Utils.MyArrayList;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.newone.android.ui.BaseContent;
import com.galdador.newone.android.ui.Content;
import com.galdador.newoner.android.R;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseListViewActivity;
import com.libs.framworks.BaseViewAdapter;
import com.libs.framworks.ManagedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.LinkedHashMap;

import org.pribeno.rodata.ROContent;
import org.pribeno.rodata.ROSection;

@SuppressLint("NewApi")
public abstract class SectionDetail extends BaseListViewActivity<ROContent> {

	/**
	 * Cached current section; null makes getCurrentSection search the section list again by
	 * sectionId.
	 */
	protected ROSection section = null;

	/**
	 * Created lazily by getViewAdapter; every loading path reads and writes its source data set,
	 * cursor and flags.
	 */
	private BaseViewAdapter<ROContent> baseListViewAdaptor;
	private ListView lv_article_list;

	/**
	 * Section to show; set from the intent extra, by callRefresh or by a swipe, and matched by
	 * equals against section IDs in getCurrentSection.
	 */
	protected String sectionId;
	/**
	 * Passed to the content page as the keyword to highlight when an article is opened.
	 */
	protected String highlightedString;

	@Override
	public abstract ImplemetationHolder getImplemetationHolder();

	@Override
	public Integer getCurrIndex(ROContent target) {
		// Looks the entry up in the source data set by its content ID and returns that entry's
		// position; getPrevContent and getNextContent step from this position.
		return this.getViewAdapter().getSourceDataSet().indexOf(getViewAdapter().getSourceDataSet().get(target.getContentID()));
	}

	public void setSection(ROSection section) {
		this.section = section;
	}

	/**
	 * Called for every drawn row from drawListViewChild; does nothing here so subclasses can
	 * adjust the image area.
	 */
	public void setImageLayout(View view) {
	}

	/**
	 * Fetches articles newer than the section's last update time, using the oldest locally stored
	 * article's time as a lower bound when local caching is on. Stores them locally if asked and
	 * advances the section's last update time to the newest one received.
	 */
	protected LinkedHashMap<String, ROContent> loadNewContentsFromNetwork(Boolean saveLocal) {
		this.getCurrentSection();

		// 取最舊一篇文章的建立時間
		com.libs.dataBase.ROContent oldestContent = null;
		if (isLocalCacheEnabled()) {
			oldestContent = getImplemetationHolder().getROContentManager().getOldestContentFromLocal(this.getCurrentSection().getSectionID());
		}
		// Captured before the request so it can be compared with the section that is current once
		// the response is back.
		final String sectionID = this.getCurrentSection().getSectionID();
		final LinkedHashMap<String, ROContent> contentMap = getImplemetationHolder().getROContentManager().getNewContentsBySectionIDFromNetwork(sectionID,
				this.getCurrentSection().getLastUpdate(), (oldestContent == null ? null : oldestContent.getDateTime()));
		// A section switch during the fetch makes the result belong to another section, so an
		// empty map is returned and nothing is stored.
		if (sectionID.equals(this.getCurrentSection().getSectionID())) {
			if (saveLocal && contentMap != null && contentMap.size() > 0) {
				getImplemetationHolder().getROContentManager().updateLocal(contentMap, sectionID);
			}

			// 更新此版面最後一次文章更新時間
			if (contentMap != null && contentMap.size() > 0) {
				// Keeps the greatest update time by string comparison, which matches time order
				// only when all times share one fixed-width format; any non-empty time beats the
				// starting empty string.
				String lastUpdate = "";
				for (com.libs.dataBase.ROContent content : contentMap.values()) {
					if (content.getUpdTime().compareTo(lastUpdate) > 0) {
						lastUpdate = content.getUpdTime();
					}
				}
				if (!TextUtils.isEmpty(lastUpdate)) {
					OneDbAdapter dbadapter = getImplemetationHolder().getOneDbAdapter();
					// A database failure is swallowed; close still runs, and the in-memory section
					// still gets the new time below.
					try {
						dbadapter.open();
						ContentValues values = new ContentValues();
						values.put("LastUpdate", lastUpdate);
						dbadapter.update("sections", values, String.valueOf(getCurrentSection().getSectionID()));
					} catch (Exception e) {
					} finally {
						dbadapter.close();
					}
					getCurrentSection().setLastUpdate(lastUpdate);
				}
				// Clears the cached wide-image position so findFirstPositionWithImage rescans the
				// changed data.
				this.setFirstPositionWithImage(null);
			}
		}
		else {
			return new LinkedHashMap<String, ROContent>();
		}
		return contentMap;
	}

	/**
	 * Fetches one page of the current section's articles from the network, passing pStart and
	 * pAmount through with fixed query arguments, and optionally stores the page locally.
	 */
	protected LinkedHashMap<String, ROContent> loadContentsFromNetwork(Integer pStart, Integer pAmount, Boolean updateLocal) {
		// 取最舊一篇文章的 ID
		String oldestDateTime = "";
		// With an amount of zero no paging marker is looked up and oldestDateTime stays empty.
		if (pAmount != 0) {
			final com.libs.dataBase.ROContent oldestContent = this.getImplemetationHolder().getROContentManager()
					.getOldestContentFromLocal(this.getCurrentSection().getSectionID());
			oldestDateTime = TextUtils.isEmpty(oldestContent.getSectionID()) ? "" : oldestContent.getId();
		}

		LinkedHashMap<String, ROContent> contentMap = null;
		final String sectionID = this.getCurrentSection().getSectionID();
		// A failed request leaves contentMap null, which getContentsFromRest turns into a null
		// list.
		try {
			contentMap = this.getImplemetationHolder().getROContentManager()
					.getContentsBySectionIDFromNetwork(this.getCurrentSection().getSectionID(), pStart, pAmount, "4", oldestDateTime, "", "DateTime", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sectionID.equals(this.getCurrentSection().getSectionID())) {
			if (updateLocal && contentMap != null && contentMap.size() > 0) {
				getImplemetationHolder().getROContentManager().updateLocal(contentMap, sectionID);
			}
		}
		else {
			// The section changed while waiting: the result is replaced by an empty map, the
			// adapter's paging state is reset and loading restarts from the top for the new
			// section.
			contentMap = new LinkedHashMap<String, ROContent>();
			getViewAdapter().currCursor = 0;
			getViewAdapter().fetchedToEnd = false;
			getViewAdapter().hadBeenScrolled = false;
			getViewAdapter().contentsLaoding = false;
			this.getViewAdapter().getSourceDataSet().clear();
			this.getViewAdapter().loadMoreContents();
		}
		return contentMap;
	}

	@Override
	protected void resetAdapter() {
		super.resetAdapter();
		// Cached wide-image position belongs to the old data, so it is cleared with the adapter.
		this.setFirstPositionWithImage(null);
	}

	@Override
	public MyArrayList<ROContent> getContentsFromRest(Integer start, Integer amt) {
		// Network pages are also written to local storage (updateLocal is true).
		final LinkedHashMap<String, ROContent> contentMap = loadContentsFromNetwork(start, amt, true);
		if (contentMap == null) {
			return null;
		}
		final MyArrayList<ROContent> contentList = new MyArrayList<ROContent>();
		contentList.addAll(contentMap.values());
		return contentList;
	}

	@Override
	public MyArrayList<ROContent> getContentsFromLocal(Integer start, Integer amt) {
		final MyArrayList<ROContent> contentList = new MyArrayList<ROContent>();
		if (this.getCurrentSection() != null) {
			// Newest first, ties broken by ID; with no current section the list stays empty.
			final LinkedHashMap<String, ROContent> contentMap = getImplemetationHolder().getROContentManager().getContentsFromLocal(
					this.getCurrentSection().getSectionID(), start, amt, "DateTime DESC, ID DESC");
			contentList.addAll(contentMap.values());
		}
		return contentList;
	}

	@Override
	public MyArrayList<ROContent> getUpdatedContentsFromRest() {
		MyArrayList<ROContent> contentList = null;
		try {
			// When new articles arrived they have already been stored locally, so the list is read
			// back from local storage starting at the number of rows already held; an empty fetch
			// yields an empty list and an exception leaves the result null.
			final LinkedHashMap<String, ROContent> contentMap = loadNewContentsFromNetwork(true);
			if (contentMap == null || contentMap.size() <= 0) {
				contentList = new MyArrayList<ROContent>();
			}
			else {
				contentList = getContentsFromLocal(this.getContentList().size(), 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentList;
	}

	/**
	 * Throws if getIntentToContent, possibly overridden, returns null.
	 */
	protected void openContent(ROContent target, String sectionId, String highLightedKeyword, int isFromArticleList) {
		final Intent intent = getIntentToContent(target, sectionId, highLightedKeyword, isFromArticleList);
		if (intent == null) {
			throw new NullPointerException("The intent must be created!");
		}
		this.startActivity(intent);
	}

	@Override
	public void addPages(MyArrayList<ROContent> pages, String loadType, String errorState) {
		Boolean isFromMarket = Utils.isInstalledFromMarket();
		MyArrayList<ROContent> filteredPages = null;
		if (pages != null && !pages.isEmpty()) {
			filteredPages = new MyArrayList<ROContent>();
			for (ROContent page : pages) {
				// A page with status "0" is skipped and also removed from the source data set by
				// its content ID.
				if (!"0".equals(page.getStatus())) {
					// Titles are trimmed unless the type is "1" and the app was not installed from
					// the market.
					if (!"1".equals(page.getType()) || isFromMarket) {
						page.setTitle(page.getTitle().trim());
					}
					filteredPages.add(page);
				}
				else {
					this.getViewAdapter().getSourceDataSet().remove(page.getContentID());
				}
			}
		}
		// The progress dialog is closed only when some page survived filtering and the activity is
		// not finishing.
		if (!this.isFinishing()) {
			if (filteredPages != null && !filteredPages.isEmpty()) {
				dismissDialog();
			}
		}

		if ("Success".equals(errorState)) {
			if ("loadRestNew".equals(loadType)) {

				// No new articles left.
				if (pages.size() <= 0) {
					return;
				}
				if (filteredPages == null || filteredPages.size() <= 0) {
					return;
				}
				Toast.makeText(Utils.getAppContext(), "文章更新完成", Toast.LENGTH_LONG).show();

				// Remembers the article at the top of the screen before new pages are put at the
				// front, so the list can return to it.
				final ROContent currContent = this.getContentByIndex(this.getListView().getFirstVisiblePosition());
				this.getViewAdapter().currCursor = filteredPages.size();
				this.getViewAdapter().getSourceDataSet().addAll(0, filteredPages);

				// 設定目前位置的index
				if (currContent != null) {
					// For example, with 3 new pages inserted and the top article at index 5
					// before, its index is now 8 and the list is moved there.
					this.updatePosition(this.getCurrIndex(currContent));
				}

			}
			else if ("loadLocalData".equals(loadType)) {

				// No list at all: nothing is added and the adapter is not notified.
				if (pages == null) {
					System.out.println();
					return;
				}

				// No articles can be loaded from local.
				if (pages.size() <= 0) {
					// An empty local result means the end of local data when rows were already
					// loaded; with the cursor at 0 nothing is stored yet, so the network is tried.
					if (this.getViewAdapter().currCursor > 0) {
						return;
					}

					// Load the articles from the network.
					this.loadMoreContents(true);
					return;
				}
				// Every local page was filtered out, so the network is tried instead.
				if (filteredPages.size() <= 0) {

					// Load the articles from the network.
					this.loadMoreContents(true);
					return;
				}
				this.getViewAdapter().getSourceDataSet().addAll(filteredPages);
			}
			else if ("loadRestMore".equals(loadType)) {

				if (pages == null) {
					System.out.println();
					return;
				}
				// There are no articles can be loaded from the network for
				// now.
				if (pages.size() <= 0) {
					// The end-of-list toast shows only when the last row is on screen; either way
					// the footer is hidden and the adapter marked as fetched to the end.
					if (this.getViewAdapter().getCount() > 0) {
						if (this.getListView().getLastVisiblePosition() + 1 >= this.getViewAdapter().getCount()) {
							Toast.makeText(this, "以上已是全部的文章內容", android.widget.Toast.LENGTH_LONG).show();
						}
					}
					this.getFooterView().setVisibility(View.GONE);
					this.getViewAdapter().fetchedToEnd = true;
					return;
				}
				// Every fetched page was filtered out, so another load is started.
				if (filteredPages.size() <= 0) {

					// Load the articles from the network.
					this.loadMoreContents(true);
					return;
				}
				this.getViewAdapter().getSourceDataSet().addAll(filteredPages);
			}
			else {
				// An unknown load type adds nothing and skips the notify below.
				return;
			}
			// Reached only after pages were added for one of the three load types.
			this.getViewAdapter().notifyDataSetChanged();

		}
		else if ("NoInternetAccess".equals(errorState)) {
			// Both error states hide the footer, mark the adapter as fetched to the end and close
			// the dialog; they differ only in the message.
			Toast.makeText(Utils.getAppContext(), "目前沒有網路連線，請稍後再試", Toast.LENGTH_SHORT).show();
			this.getFooterView().setVisibility(View.GONE);
			this.getViewAdapter().fetchedToEnd = true;
			dismissDialog();
		}
		else if ("Error".equals(errorState)) {
			Toast.makeText(Utils.getAppContext(), "網路連線不穩定，請稍後再試", Toast.LENGTH_SHORT).show();
			this.getFooterView().setVisibility(View.GONE);
			this.getViewAdapter().fetchedToEnd = true;
			dismissDialog();
		}
	}

	protected Intent getIntentToContent(ROContent content, String sectionId, String highlight, int isFromArticleList) {
		// The extras below are the keys under which the article, section, highlight keyword and
		// origin flag are passed; the item click passes 1 as the origin flag.
		final Intent intent = new Intent(true ? this : null, getContentPage());
		intent.putExtra("CONTENT", content);
		intent.putExtra("SECTIONID", sectionId);
		intent.putExtra("highLightedString", highlight);
		intent.putExtra("ISFROMARTICLELIST", isFromArticleList);
		return intent;
	}

	@Override
	protected void setThisContentView() {
		setContentView(R.layout.phone_article_list);
	}

	protected View inflateArticleView(int position, ViewGroup parent) {
		// Same row layout for every position here; subclasses can override to vary it by position.
		return LayoutInflater.from(this).inflate(R.layout.phone_section_article1, null);
	}

	protected View resolveView(View view) {
		// Identity hook run before a recycled row is rebound; subclasses can substitute the view.
		return view;
	}

	/**
	 * null means not yet computed, -1 means computed with no qualifying article, otherwise the
	 * data index found.
	 */
	private Integer firstPositionWithImage = null;

	/**
	 * Scans articles in data order and picks the first whose cached thumbnail is wider than 1.5
	 * times its height, decoding only the image bounds. For example 600x300 gives 2.0 and
	 * qualifies, 400x300 gives 1.33 and does not.
	 */
	protected Integer findFirstPositionWithImage() {
		if (this.firstPositionWithImage == null) {
			// Stored as -1 before scanning so that, when no article qualifies, later calls return
			// -1 without rescanning.
			this.setFirstPositionWithImage(-1);
			Integer posFirstImageArticle = 0;
			for (ROContent g : this.getViewAdapter().getSourceDataSet().values()) {
				if (!TextUtils.isEmpty(g.getThumbNailURL())) {
					File imgFile = this.getImplemetationHolder().getFileFromCache(g.getThumbNailURL());
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					// A missing or unreadable file leaves the bounds unset, and the ratio test
					// below then does not select that article.
					try (FileInputStream imgStream = new FileInputStream(imgFile)) {
						BitmapFactory.decodeStream(imgStream, null, options);
					} catch (IOException e) {
					}
					if ((((float) options.outWidth) / ((float) options.outHeight)) > 1.5) {
						setFirstPositionWithImage(posFirstImageArticle);
						break;
					}
				}
				posFirstImageArticle++;
			}
		}

		return this.firstPositionWithImage;
	}

	@Override
	protected BaseViewAdapter<ROContent> getViewAdapter() {
		// One adapter per activity, created on first use.
		if (this.baseListViewAdaptor == null) {
			this.baseListViewAdaptor = new BaseViewAdapter<ROContent>(this);
		}
		return this.baseListViewAdaptor;
	}

	@Override
	public void loadMoreContents(Boolean checkFocus) {
		// With checkFocus false the load always starts; with true only while the window has focus.
		if (!checkFocus || this.hasWindowFocus()) {
			this.getViewAdapter().loadMoreContents();
		}
	}

	@Override
	public ROContent getContentByIndex(Integer currCursor) {
		Integer checkthisIndex;

		checkthisIndex = -1;
		// Moves the first wide-image article to the top when it is not already first. With that
		// article at index 3, position 0 maps to 3, positions 1 to 3 map to 0 to 2, and positions
		// 4 and up are unchanged.
		if ((this.findFirstPositionWithImage() != null) && (this.findFirstPositionWithImage() > 0)) {
			// fix the first image
			if (currCursor == 0) {
				currCursor = this.findFirstPositionWithImage();
			}// if the index is small than first position, return the prev index
			else if (currCursor <= this.findFirstPositionWithImage()) {
				currCursor -= 1;
			}
		}

		return super.getContentByIndex(currCursor);
	}

	public void callRefresh(String sectionId) {
		// A non-empty ID drops the cached section so getCurrentSection looks up the new one; an
		// empty ID reloads the current section.
		if (!TextUtils.isEmpty(sectionId)) {
			this.setSection(null);
			this.sectionId = sectionId;
		}
		this.setActionBarInit();
		// The list is hidden while the adapter is reset and the first page loads.
		this.getListView().setVisibility(View.GONE);
		this.resetAdapter();
		this.getViewAdapter().loadMoreContents();
		reloadList();
	}

	@Override
	public View createConvertView(int position, ViewGroup parent, ROContent entry) {
		final SectionDetailAdapter.ViewHolder holder = new SectionDetailAdapter.ViewHolder();
		View view = this.inflateArticleView(position, parent);

		holder.btnDeleteBtn = (LinearLayout) view.findViewById(R.id.btn_deleteBtn);
		// The delete button shows only when a subclass supplies a listener; its tag holds the row
		// view so the listener can reach the row.
		if (holder.btnDeleteBtn != null) {
			if (getDeleteClickListener() != null) {
				holder.btnDeleteBtn.setOnClickListener(getDeleteClickListener());
				holder.btnDeleteBtn.setVisibility(View.VISIBLE);
			}
			else {
				holder.btnDeleteBtn.setVisibility(View.GONE);
			}
			holder.btnDeleteBtn.setTag(view);
		}

		holder.tvSectionName = (TextView) view.findViewById(R.id.tv_content_section);
		holder.tvTitle = (TextView) view.findViewById(R.id.tv_content_title);
		holder.tvAbstract = (TextView) view.findViewById(R.id.tv_content_abstract);
		holder.vTypeBlock = (View) view.findViewById(R.id.vw_article_type);
		holder.tvType = (TextView) view.findViewById(R.id.tv_article_type);
		holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
		holder.ll_imageFrame = (FrameLayout) view.findViewById(R.id.ll_imageFrame);
		holder.iv_backview = (ImageView) view.findViewById(R.id.iv_backview);
		holder.image = (ManagedImageView) view.findViewById(R.id.iv_checked);
		holder.tvRank = (TextView) view.findViewById(R.id.tv_article_rank);
		holder.llGiftdeadline = (LinearLayout) view.findViewById(R.id.ll_bottom);
		holder.tvDeadline = (TextView) view.findViewById(R.id.tv_deadline_date);

		view.setTag(holder);

		return view;
	}

	@Override
	public View updateConvertView(int position, ViewGroup parent, View view, ROContent entry, boolean isHistoryRecord) {
		view = this.resolveView(view);
		final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) view.getTag();

		holder.target = this.getContentByIndex(position);
		holder.key = holder.target.getContentID();
		// The title is cleared only when it differs from the new article's; drawListViewChild sets
		// it again while the activity is focused.
		if (holder.tvTitle != null && !TextUtils.isEmpty(holder.tvTitle.getText())) {// Start Reset View
			// Title
			if (holder.target != null && !holder.tvTitle.getText().toString().equals(holder.target.getTitle())) {
				holder.tvTitle.setText(null);
			}
		}

		if (holder.image != null && holder.target != null) {
			if (TextUtils.isEmpty(holder.target.getImgURL())) {
				holder.image.clearImage();
			}
		}

		if (holder.tvType != null && holder.tvType.getText().length() > 0) {
			// 重設類別的資訊
			holder.tvType.setText(null);
		}

		if (holder.vTypeBlock != null) {
			// 重設類別的顏色
			holder.vTypeBlock.setBackgroundColor(-1);
		}

		if (holder.tvDate != null) {
			// Shows the first ten characters of the date-time, so the value must have at least
			// ten.
			holder.tvDate.setText(holder.target.getDateTime().substring(0, 10));
		}

		// Passes true for scrolling until the list has been scrolled, which lets the first draw
		// download images regardless of scroll speed.
		drawListViewChild(view, 1.0, Boolean.valueOf(this.getViewAdapter().hadBeenScrolled ? false : true), true, true);

		// 當圖片網址為空並且縮圖網址不為空的時候，將縮圖網址清除
		if (TextUtils.isEmpty(holder.target.getImgURL()) && !TextUtils.isEmpty(holder.target.getThumbNailURL())) {
			holder.target.setThumbNailURL("");
			getImplemetationHolder().getROContentManager().updateLocal(holder.target, true, false);
		}
		return view;
	}

	@Override
	public void drawListViewChild(final View child, Double scale, Boolean scrolling, Boolean visible, Boolean drawImage) {
		super.drawListViewChild(child, scale, scrolling, visible, drawImage);
		final SectionDetailAdapter.ViewHolder viewHolder = (SectionDetailAdapter.ViewHolder) child.getTag();
		setImageLayout(child);

		if (isFocused() && viewHolder.tvTitle != null) {
			if (!viewHolder.tvTitle.getText().equals(viewHolder.target.getTitle())) {
				viewHolder.tvTitle.setText(viewHolder.target.getTitle());
			}
		}
		// 僅當捲動速度較慢的時候才下載縮圖
		if (this.isFocused()) {
			// Below a scroll speed of 15 images are fetched even without the scrolling flag.
			if ((scrolling || this.scrollSpeed < 15.0F)) {
				if (viewHolder.image == null || viewHolder.target == null || TextUtils.isEmpty(viewHolder.target.getImgURL())) {
					return;
				}
				// Posted so the image view has been laid out and reports its real width and
				// height.
				viewHolder.image.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the focus may have been lost before the posted
						// task runs.
						if (!SectionDetail.this.isFocused()) {
							return;
						}
						if (viewHolder.target == null || viewHolder.image == null) {
							return;
						}
						int width = viewHolder.image.getWidth();
						int height = viewHolder.image.getHeight();
						// Sizes are appended only when positive: width 320 and height 0 add only
						// the width parameter.
						String URL = SectionDetail.this.getImplemetationHolder().getROConfig().getHost() + "Others/ImageCache?URL="
								+ Uri.encode(viewHolder.target.getImgURL()) + (width > 0 ? CommonHelpers.concatStringInt("&width=", width) : "")
								+ (height > 0 ? CommonHelpers.concatStringInt("&height=", height) : "");
						if (viewHolder.image != null && viewHolder.target != null) {
							viewHolder.target.downloadImage(viewHolder.image, URL, getHandler(child), SectionDetail.this.getImplemetationHolder());
						}
					}
				});
			}
		}
	}

	@Override
	public ROContent getPrevContent(ROContent target) {
		final Integer currIndex = getCurrIndex(target);
		ROContent prevTarget = null;
		// The first article has no previous one, so null is returned.
		if (currIndex <= 0) {
			return prevTarget;
		}
		final Integer targetIndex = currIndex - 1;
		final ROContent obj = (ROContent) this.getViewAdapter().getItem(targetIndex);
		if (obj != null) {
			prevTarget = obj;
		}
		return prevTarget;
	}

	@Override
	public ROContent getNextContent(ROContent target) {
		final Integer currIndex = getCurrIndex(target);
		ROContent nextTarget = null;
		// The last article has no next one, so null is returned.
		if (currIndex >= this.getViewAdapter().getSourceDataSet().size() - 1) {
			return nextTarget;
		}
		final Integer targetIndex = currIndex + 1;
		final ROContent obj = (ROContent) this.getViewAdapter().getItem(targetIndex);
		if (obj != null) {
			nextTarget = obj;
		}
		return nextTarget;
	}

	@Override
	public MyArrayList<ROContent> getContentList() {
		return this.getViewAdapter().getSourceDataSet();
	}

	@Override
	protected void getExtrasFromIntent() {
		super.getExtrasFromIntent();
		// Read only when no section ID is set yet, so an ID chosen by a swipe or refresh is kept;
		// non-numeric or non-positive IDs are kept as given.
		if (TextUtils.isEmpty(this.sectionId) && getIntent() != null) {
			this.sectionId = (String) getIntent().getSerializableExtra("SECTIONID");
			// normalize a positive numeric section id (e.g. strip leading zeros)
			try {
				if (!TextUtils.isEmpty(this.sectionId) && Integer.parseInt(this.sectionId) > 0) {
					this.sectionId = Integer.toString(Integer.parseInt(this.sectionId));
				}
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Target activities for the page-opening methods below; subclasses can override each one.
	 */
	protected Class<?> getContentPage() {
		return Content.class;
	}

	protected Class<?> getBookmarkPage() {
		return BookmarkDetail.class;
	}

	protected Class<?> getSearchPage() {
		return SearchDetail.class;
	}

	protected Class<?> getSettingPage() {
		return Settings.class;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		if (mi != null) {
			// Cleared first so repeated calls do not add the items twice.
			menu.clear();
			mi.inflate(R.menu.contentlistpage, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			openSettingsPage();
			return true;
		} else if (item.getItemId() == R.id.action_search) {
			openSearchPage();
			return true;
		} else if (item.getItemId() == R.id.action_bookmark) {
			// Static flag on BookmarkDetail is set before the page starts.
			BookmarkDetail.isBookmarkList = true;
			openBookmarkPage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getViewAdapter().getSourceDataSet().size() > 0) {
			// Compares the first loaded article's section ID with the current section ID after
			// removing hyphens.
			if (this.getCurrentSection() != null
					&& !((ROContent) this.getViewAdapter().getSourceDataSet().get(0)).getSectionID().equals(this.getCurrentSection().getSectionID().replace("-", ""))) {
				// if the loaded contents belong to another section,
				// reset the adapter
				this.resetAdapter();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	protected void openSettingsPage() {
		Intent intent = new Intent(this, getSettingPage());
		intent.putExtra("listTitleName", "設定");
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected void openSearchPage() {
		Intent intent = new Intent(this, getSearchPage());
		intent.putExtra("listTitleName", "搜尋");
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected void openBookmarkPage() {
		final Intent intent = new Intent(this, getBookmarkPage());
		// Falls back to a null title when resources are unavailable.
		intent.putExtra("listTitleName", this.getResources() != null ? this.getResources().getString(R.string.bookmark_page_name) : null);
		this.startActivity(intent);
		// Slides the opposite way to the settings and search pages.
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	protected View.OnClickListener getDeleteClickListener() {
		// Default null listener hides the delete button on every row.
		return null;
	}

	protected Boolean isLocalCacheEnabled() {
		// When true, loadNewContentsFromNetwork uses the oldest local article's time as a lower
		// bound.
		return true;
	}

	protected Handler getHandler(final View view) {
		// Default null handler is what drawListViewChild passes to each image download.
		return null;
	}

	public void setFirstPositionWithImage(Integer firstPositionWithImage) {
		this.firstPositionWithImage = firstPositionWithImage;
	}

	/**
	 * Searches a clone of the section list for an exact ID match and caches it; with no match it
	 * closes the dialog, returns null and leaves section null so the next call searches again.
	 */
	protected ROSection getCurrentSection() {
		if (this.section == null) {
			for (final ROSection section : this.getImplemetationHolder().getSectionListClone()) {
				if (section.getSectionID().equals(this.sectionId)) {
					this.section = section;
					return section;
				}
			}
			try {
				this.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		return this.section;
	}

	/**
	 * Static, so the one-second gap applies across all instances: a swipe within 1000 ms of the
	 * last accepted one is ignored.
	 */
	private static int swipeGap = 1000; // 1 sec.
	private static Date lastSwipe;
	static {
		lastSwipe = null;
	}

	protected boolean onSwipe(final Boolean swipeToNext) {
		if (lastSwipe != null) {
			final long interval = CommonHelpers.currentTimeMillis() - lastSwipe.getTime();
			if (interval < swipeGap) {
				return false; // The swipe is ignored if the time gap between
								// this and last swipe is smaller than limitation
			}
		}
		// sectionId changes at once, but the list is reloaded only when the 500 ms slide animation
		// ends.
		final ROSection targetSection = swipeToNext ? this.getNextSection() : this.getPrevSection();
		if (targetSection == null) {
			return false;
		}
		this.sectionId = targetSection.getSectionID();

		this.getRootView().post(new Runnable() {
			@Override
			public void run() {
				// Slides the root view one full width, left for the next section and right for the
				// previous.
				int distance = swipeToNext ? SectionDetail.this.getRootView().getWidth() * -1 : SectionDetail.this.getRootView().getWidth();
				Animation animation = new TranslateAnimation(0, distance, 0, 0);
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
					}
					@Override
					public void onAnimationRepeat(Animation anim) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						SectionDetail.this.callRefresh(SectionDetail.this.sectionId);
					}
				});
				SectionDetail.this.getRootView().startAnimation(animation);
			}
		});

		// Only accepted swipes restart the gap.
		lastSwipe = new Date();
		return true;
	}

	ROSection getPrevSection() {
		// Wraps around: with five sections and the current at index 0, index 4 is chosen; a
		// section not in the list gives -2 and also wraps to the last; no current section gives
		// index 0.
		int index = this.getCurrentSection() != null ? this.getImplemetationHolder().getSectionList().indexOf(this.getCurrentSection()) - 1 : 0;
		if (index < 0)
			index = this.getImplemetationHolder().getSectionList().size() - 1;

		return this.getImplemetationHolder().getSectionList().get(index);
	}

	ROSection getNextSection() {
		// Wraps around: with five sections and the current at index 4, the index 5 exceeds the
		// range and becomes 0; a missing or unlisted current section also gives 0.
		int index = this.getCurrentSection() != null ? this.getImplemetationHolder().getSectionList().indexOf(this.getCurrentSection()) + 1 : 0;
		if (index + 1 > this.getImplemetationHolder().getSectionList().size()) {
			index = 0;

		}
		return this.getImplemetationHolder().getSectionList().get(index);
	}

	@Override
	protected Boolean onSwipeLeft() {
		// A left swipe moves to the next section, a right swipe to the previous one.
		return this.onSwipe(true);
	}

	@Override
	protected Boolean onSwipeRight() {
		return this.onSwipe(false);
	}

	@Override
	protected AbsListView getListView() {
		if (this.lv_article_list == null) {
			// Looked up once and cached.
			this.lv_article_list = (ListView) this.findViewById(R.id.lv_article_list);
		}
		return this.lv_article_list;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final SectionDetailAdapter.ViewHolder holder = (SectionDetailAdapter.ViewHolder) view.getTag();
				// Static weak reference lets the content page reach this list without keeping the
				// activity from being collected.
				BaseContent.listController = new WeakReference<>(SectionDetail.this);

				SectionDetail.this.openContent(holder.target, SectionDetail.this.sectionId, SectionDetail.this.highlightedString, 1);
			}
		};
	}

}
