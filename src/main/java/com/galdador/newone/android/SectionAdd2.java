/*
 * Lets the user build a new section from up to three sources and then starts a background request
 * that sends it. Sources are chosen from a per-type source list, keyword search results or promo
 * tiles on a horizontal pager. All three pickers write into m_search, the single list of chosen
 * ID/Name maps, and set a "CHECKED" flag of "0" or "1" on their own row maps, which the adapters
 * and tile colors read; showSources then mirrors m_search onto three removable buttons. Rows come
 * from the OneDbAdapter through ICursorHandler callbacks into plain lists that the adapters hold
 * by reference, so each reload is followed by notifyDataSetChanged. Worker runnables report back
 * through resultHandler, which tells senders apart by comparing Message.arg1 with a worker class's
 * hashCode.
 */
package com.galdador.newone.android;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.galdador.newone.android.ui.HorizontalPager;
import com.libs.dataBase.ROSource;
import com.libs.utils.BaseAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.rodata.ROSection;
import org.json.JSONArray;

@SuppressLint("NewApi")
@TargetApi(3)
public class SectionAdd2 extends RootActivity {

	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}
	/**
	 * Log tag, also passed to BaseAppUtils.debug in the nested handlers.
	 */
	private final String TAG = SectionAdd2.class.getSimpleName();
	/**
	 * Created only by loadTypeData and never set back to null after dismiss, so at most one source
	 * download starts per activity instance.
	 */
	private ProgressDialog m_progress;
	private Thread m_thread;
	private Context m_context;
	/**
	 * Obtained in onCreatedRoot from the implementation holder; every load method queries through
	 * it, so it must be set before the first load.
	 */
	private OneDbAdapter m_dbadapter;
	private ViewSwitcher m_switcher;
	private TypeAdapter m_type_adapter;
	private SourceAdapter m_source_adapter;
	private SourceExpandableListAdapter m_cate_adapter;
	private RadioGroup m_rg_pages;
	/**
	 * Holds one promo_frame view per pair of promos, so page p shows m_promo_data entries 2p and
	 * 2p+1.
	 */
	private HorizontalPager mPager;
	private ImageManager imageManager;

	private View.OnClickListener photo1ClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The left tile of the current page maps to promo index screen*2; on page 3 this is
			// entry 6.
			int newPosition = mPager.getCurrentScreen() * 2;
			View currentviewgroup = mPager.getChildAt(mPager.getCurrentScreen());
			RelativeLayout newSelected = (RelativeLayout) currentviewgroup.findViewById(R.id.rl_promo1);
			TextView newTextSelected = (TextView) currentviewgroup.findViewById(R.id.tv_name1);
			Map<String, String> currentpromo = m_promo_data.get(newPosition);
			// With three sources already chosen, a tap on an unchecked tile takes the else branch:
			// the tile is painted gray, the search loop finds no matching ID and m_search stays
			// unchanged.
			if (m_search.size() < 3 && currentpromo.get("CHECKED").equals("0")) {
				newSelected.setBackgroundResource(R.color.main_green_bg);
				newTextSelected.setBackgroundResource(R.color.main_green_bg);
				newTextSelected.setTextColor(getResources().getColor(R.color.text_white));
				currentpromo.put("CHECKED", "1");
				// add source into search list
				Map<String, String> selected = new HashMap<String, String>();
				// Only ID and Name are copied, so the entry in m_search is a separate map from the
				// promo row; the two are linked by ID alone.
				selected.put("ID", currentpromo.get("ID"));
				selected.put("Name", currentpromo.get("Name"));
				m_search.add(selected);
			} else {
				newSelected.setBackgroundResource(R.color.bg_gray_light);
				newTextSelected.setBackgroundResource(R.color.text_white);
				newTextSelected.setTextColor(getResources().getColor(R.color.bg_gray_dark));
				currentpromo.put("CHECKED", "0");
				// remove source from search list
				int removeIndex = -1;
				for (int i = 0; i < m_search.size(); i++) {
					if (currentpromo.get("ID").equals(m_search.get(i).get("ID"))) {
						removeIndex = i;
						break;
					}
				}
				if (removeIndex > -1) {
					m_search.remove(removeIndex);
				}
			}
			// Refreshes the three bottom buttons so they match m_search after the add or remove.
			showSources();
		}
	};

	private View.OnClickListener photo2ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The right tile of the current page maps to promo index screen*2+1; on page 3 this is
			// entry 7.
			int newPosition = mPager.getCurrentScreen() * 2 + 1;
			View currentviewgroup = mPager.getChildAt(mPager.getCurrentScreen());
			RelativeLayout newSelected = (RelativeLayout) currentviewgroup.findViewById(R.id.rl_promo2);
			TextView newTextSelected = (TextView) currentviewgroup.findViewById(R.id.tv_name2);
			Map<String, String> currentpromo = m_promo_data.get(newPosition);
			if (m_search.size() < 3 && currentpromo.get("CHECKED").equals("0")) {
				newSelected.setBackgroundResource(R.color.main_green_bg);
				newTextSelected.setBackgroundResource(R.color.main_green_bg);
				newTextSelected.setTextColor(getResources().getColor(R.color.text_white));
				currentpromo.put("CHECKED", "1");
				// add source into search list
				Map<String, String> selected = new HashMap<String, String>();
				selected.put("ID", currentpromo.get("ID"));
				selected.put("Name", currentpromo.get("Name"));
				m_search.add(selected);
			} else {
				newSelected.setBackgroundResource(R.color.bg_gray_light);
				newTextSelected.setBackgroundResource(R.color.text_white);
				newTextSelected.setTextColor(getResources().getColor(R.color.bg_gray_dark));
				currentpromo.put("CHECKED", "0");
				// remove source from search list
				int removeIndex = -1;
				for (int i = 0; i < m_search.size(); i++) {
					if (currentpromo.get("ID").equals(m_search.get(i).get("ID"))) {
						removeIndex = i;
						break;
					}
				}
				if (removeIndex > -1) {
					m_search.remove(removeIndex);
				}
			}
			showSources();
		}
	};

	private View.OnClickListener removeSourceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag holds the source ID set by showSources; an empty tag marks an unused button
			// slot.
			String sourceid = (String) v.getTag();
			if (!sourceid.equals("")) {
				// Removes the first m_search entry with this ID; selection paths only add an ID
				// whose row is unchecked, so one removal is expected.
				for (int i = 0; i < m_search.size(); i++) {
					if (m_search.get(i).get("ID").equals(sourceid)) {
						m_search.remove(i);
						break;
					}
				}

				for (int k = 0; k < m_promo_data.size(); k++) {
					if (m_promo_data.get(k).get("ID").equals(sourceid)) {
						m_promo_data.get(k).put("CHECKED", "0");
						// Recovers the tile from the promo index: entry 5 lies on page 5/2 = 2 in
						// slot 5%2 = 1, the right tile.
						int current_pages = k / 2;
						int position = k % 2;
						View currentviewgroup = mPager.getChildAt(current_pages);
						RelativeLayout newSelected = null;
						TextView newTextSelected = null;
						if (position == 0) {
							newSelected = (RelativeLayout) currentviewgroup.findViewById(R.id.rl_promo1);
							newTextSelected = (TextView) currentviewgroup.findViewById(R.id.tv_name1);
						} else {
							newSelected = (RelativeLayout) currentviewgroup.findViewById(R.id.rl_promo2);
							newTextSelected = (TextView) currentviewgroup.findViewById(R.id.tv_name2);
						}
						newSelected.setBackgroundResource(R.color.bg_gray_light);
						newTextSelected.setBackgroundResource(R.color.text_white);
						newTextSelected.setTextColor(getResources().getColor(R.color.bg_gray_dark));
						break;
					}
				}

				// Clears the flag in the source list too, so a source picked in the list and shown
				// as a promo is unmarked in both places.
				for (int j = 0; j < m_group_data.size(); j++) {
					if (m_group_data.get(j).get("ID").equals(sourceid)) {
						m_group_data.get(j).put("CHECKED", "0");
						break;
					}
				}
				m_source_adapter.notifyDataSetChanged();
			}
			// Runs even for an empty tag so the buttons are redrawn from m_search either way.
			showSources();
		}
	};

	/**
	 * Keeps the radio page indicator in step with the pager as the user swipes.
	 */
	private HorizontalPager.OnScreenSwitchListener onScreenSwitchListener = new HorizontalPager.OnScreenSwitchListener() {

		@Override
		public void onScreenSwitched(int screen) {
			setPageCounter(screen);
		}
	};

	Handler resultHandler = new Handler() {
		public void handleMessage(Message message) {
			// Only the 512 branch handles success; any other what is treated as failure, and only
			// a SectionAdder failure shows a message.
			if (message.what == 512) {
				if (message.arg1 == SectionAdder.class.hashCode()) {
					Bundle bundle = message.getData();
					showSuccess(bundle);
				}

				// The source download has finished, so the type list is read again from the
				// database and redrawn.
				if (message.arg1 == SourceLoader.class.hashCode()) {
					loadTypeData();
					m_type_adapter.notifyDataSetChanged();
				}
			} else {
				if (message.arg1 == SectionAdder.class.hashCode()) {
					AppUtils.showMessage(m_context, R.string.msg_section_add_fail);
				}
			}
			// The dialog is dismissed for every message, whichever worker sent it.
			if (m_progress != null) {
				m_progress.dismiss();
			}
		}
	};

	/**
	 * Type rows; the single row with CHECKED "1" is the type whose sources and promos are on
	 * screen.
	 */
	private List<Map<String, String>> m_type_data = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> m_search_data = new ArrayList<Map<String, String>>();
	/**
	 * Rows of lv_source, shared by reference with m_source_adapter and refilled by either a type
	 * pick or a keyword search.
	 */
	private List<Map<String, String>> m_group_data = new ArrayList<Map<String, String>>();
	/**
	 * Promo rows in pager order; an entry's index gives its page and slot, so the order must match
	 * the views added in loadPromoData.
	 */
	private List<Map<String, String>> m_promo_data = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> m_child_data = new ArrayList<List<Map<String, String>>>();
	/**
	 * Chosen sources, at most three, as maps with only ID and Name; this list is what addSection
	 * turns into an ROSection.
	 */
	private List<Map<String, String>> m_search = new ArrayList<Map<String, String>>();
	private JSONArray m_json = null;
	private boolean inProgressing = false;

	/**
	 * Linear scan by ID; loadSearchData uses it to mark search results that are already chosen.
	 */
	private boolean SearchExists(String id) {
		boolean isSearchExists = false;
		for (int i = 0; i < m_search.size(); i++) {
			if (m_search.get(i).get("ID").equals(id)) {
				isSearchExists = true;
				break;
			}
		}
		return isSearchExists;
	}

	/**
	 * With nothing chosen it only shows a notice; otherwise an empty name first asks for one, and
	 * a non-empty name builds the section and starts the worker.
	 */
	private void addSection(String sectionName) {
		if (m_search.size() == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.msg_section_config_blank)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			String sources = "";
			if (sectionName.equals("")) {
				// The entry box is prefilled with the first chosen source's name; OK calls
				// addSection again with the typed text, so clearing the box and pressing OK opens
				// this dialog again.
				final EditText edt = new EditText(this);
				edt.setText(m_search.get(0).get("Name"));
				new AlertDialog.Builder(this).setTitle(R.string.msg_section_name_input).setView(edt)
						.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								String sectionName = edt.getText().toString();
								addSection(sectionName);
							}
						}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			} else {
				// Every entry of m_search becomes one ROSource carrying only its ID, in selection
				// order.
				ROSection section = new ROSection();
				section.setSectionName(sectionName);
				for (int i = 0; i < m_search.size(); i++) {
					ROSource source = new org.pribeno.rodata.ROSource();
					source.setSourceID(m_search.get(i).get("ID"));
					sources += m_search.get(i).get("ID").toString() + ",";
					section.addSource(source);
				}
				BaseAppUtils.debug(TAG, "add new section: " + section.getSectionName() + ", source:" + section.getSourceIDString());
				boolean requestByProxy = true;
				// The worker reports through resultHandler, which shows showSuccess on a 512 reply
				// or a failure message otherwise.
				SectionAdder sectionAdder = new SectionAdder(this, resultHandler, section, requestByProxy);
				new MyThread(sectionAdder).start();
			}
		}
	}

	private void close() {
		// finish is called before overridePendingTransition so the slide animation applies to this
		// activity's exit.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	private void loadPromoData(long typeid) {
		// Old pages and rows are dropped first, so a type with no promos leaves the pager empty.
		mPager.removeAllViews();
		m_promo_data.clear();
		m_dbadapter.getPromos(typeid, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor cursor) {
				boolean result = true;
				// The do/while reads the current row before calling moveToNext, so it relies on
				// the cursor already sitting on a valid row when fetch is entered.
				do {
					Map<String, String> map = new HashMap<String, String>();
					m_promo_data.add(map);
					map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
					map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
					map.put("Image", cursor.getString(cursor.getColumnIndex("Image")));
					// Every promo starts unchecked even if its source is already in m_search.
					map.put("CHECKED", "0");
					BaseAppUtils.debug(TAG, "source name:" + map.get("Name"));
				} while (cursor.moveToNext());

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				// add view to pager, two promos per page

				for (int i = 0; i < m_promo_data.size(); i++) {
					// Each loop pass consumes one or two promos: five promos give pages (0,1),
					// (2,3) and (4), with the right tile of the last page hidden.
					HashMap<String, String> item = (HashMap<String, String>) m_promo_data.get(i);
					BaseAppUtils.debug(TAG, "promo name = " + item.get("Name"));
					View promoframe = inflater.inflate(R.layout.promo_frame, null);

					ImageView pimage1 = (ImageView) promoframe.findViewById(R.id.iv_photo1);
					ImageView pimage2 = (ImageView) promoframe.findViewById(R.id.iv_photo2);
					TextView p_name1 = (TextView) promoframe.findViewById(R.id.tv_name1);
					TextView p_name2 = (TextView) promoframe.findViewById(R.id.tv_name2);

					// check promo 1
					p_name1.setText(item.get("Name"));
					pimage1.setTag(item.get("Image"));
					pimage1.setOnClickListener(photo1ClickListener);

					// The index is advanced inside the body so the loop's own increment moves past
					// the pair.
					if (i + 1 < m_promo_data.size()) {
						i++;
						item = (HashMap<String, String>) m_promo_data.get(i);
						BaseAppUtils.debug(TAG, "promo name = " + item.get("Name"));
						p_name2.setText(item.get("Name"));
						pimage2.setTag(item.get("Image"));
						pimage2.setOnClickListener(photo2ClickListener);
					} else {
						p_name2.setVisibility(View.INVISIBLE);
						pimage2.setVisibility(View.INVISIBLE);
					}

					// All pages share the same fill-parent layout parameters.
					mPager.addView(promoframe, lp);
					int pages_current = mPager.getChildCount();

					// set radio button
					m_rg_pages = (RadioGroup) findViewById(R.id.rg_pages);
					// The radio group has a fixed set of children from the layout; the first
					// pages_current are shown and the rest hidden, so it is redone after each page
					// is added.
					for (int pid = 0; pid < m_rg_pages.getChildCount(); pid++) {
						m_rg_pages.getChildAt(pid).setVisibility(pid < pages_current ? View.VISIBLE : View.GONE);
					}
					if (pages_current > 0) {
						// Returns the pager to the first page as each page is added.
						mPager.setCurrentScreen(0, true);
					}
				}
				return result;
			}

			@Override
			public boolean onError(Exception e) {
				// An error only yields false; the lists keep whatever rows were added before it.
				boolean result = false;
				return result;
			}
		});
	}

	private void loadSearchData(String keyword) {
		// Clears the rows shared with m_source_adapter; callers must call notifyDataSetChanged
		// afterwards.
		m_group_data.clear();
		m_dbadapter.getSourcesByName(keyword, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor cursor) {
				// Each call reads only the cursor's current row and does not move the cursor.
				boolean result = false;
				Map<String, String> map = new HashMap<String, String>();
				m_group_data.add(map);
				map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				// mark sources that are already selected
				if (SearchExists(cursor.getString(cursor.getColumnIndex("ID")))) {
					map.put("CHECKED", "1");
					BaseAppUtils.debug(TAG, "source exisits:" + cursor.getString(cursor.getColumnIndex("ID")));
				} else {
					map.put("CHECKED", "0");
					BaseAppUtils.debug(TAG, "source not exisits:" + cursor.getString(cursor.getColumnIndex("ID")));
				}
				return result;
			}

			@Override
			public boolean onError(Exception e) {
				boolean result = false;
				return result;
			}
		});
	}

	private void loadSourceData(long typeid) {
		// Also clears the shared rows, replacing any keyword search results with this type's
		// sources.
		m_group_data.clear();
		m_dbadapter.getSources(typeid, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor cursor) {
				boolean result = false;
				Map<String, String> map = new HashMap<String, String>();
				m_group_data.add(map);
				map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				map.put("CHECKED", "0");
				// mark sources that are already selected
				for (Map<String, String> item : m_search) {
					if (map.get("ID").equals(item.get("ID"))) {
						map.put("CHECKED", "1");
						break;
					}
				}
				return result;
			}

			@Override
			public boolean onError(Exception e) {
				boolean result = false;
				return result;
			}
		});
	}

	private void loadTypeData() {
		m_type_data.clear();
		// Type rows are read through getSources with a fixed type ID; each row gets its own
		// CHECKED flag for the type list.
		m_dbadapter.getSources(5L, new ICursorHandler() {

			@Override
			public boolean fetch(Cursor cursor) {
				boolean result = false;
				Map<String, String> map = new HashMap<String, String>();
				m_type_data.add(map);
				map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				map.put("CHECKED", "0");
				BaseAppUtils.debug(TAG, "source name:" + map.get("Name"));
				return result;
			}

			@Override
			public boolean onError(Exception e) {
				boolean result = false;
				return result;
			}
		});

		// A download starts only when nothing was found locally, a network is available and no
		// dialog was created before; when it replies, resultHandler calls this method again.
		if (m_type_data.size() == 0 && Utils.hasNetwork() && m_progress == null) {
			m_progress = new ProgressDialog(m_context);
			m_progress.setMessage("Loading...");
			m_progress.show();
			SourceLoader sourceLoader = new SourceLoader(resultHandler);
			new MyThread(sourceLoader).start();
		}
	}

	private void setPageCounter(int screen) {
		BaseAppUtils.debug(TAG, "pageindex = " + screen);
		// A negative screen is ignored; otherwise the radio at that index must exist in the group.
		if (screen > -1) {
			// The button is enabled only around the check call and left disabled afterwards, so
			// the indicators follow the pager and do not respond to taps.
			m_rg_pages.getChildAt(screen).setEnabled(true);
			m_rg_pages.check(m_rg_pages.getChildAt(screen).getId());
			m_rg_pages.getChildAt(screen).setEnabled(false);
		}
	}

	private void showSources() {
		LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom_side);
		// The bottom bar is hidden whenever nothing is chosen.
		bottom.setVisibility(m_search.size() == 0 ? View.GONE : View.VISIBLE);
		Button btn_item1 = (Button) findViewById(R.id.btn_item1);
		Button btn_item2 = (Button) findViewById(R.id.btn_item2);
		Button btn_item3 = (Button) findViewById(R.id.btn_item3);

		// Slot n shows m_search entry n when it exists; otherwise the button is blanked, untagged,
		// detached from its listener and made invisible, which keeps its space in the layout.
		if (m_search.size() > 0) {
			btn_item1.setText(m_search.get(0).get("Name"));
			btn_item1.setTag(m_search.get(0).get("ID"));
			btn_item1.setOnClickListener(removeSourceClickListener);
			btn_item1.setVisibility(View.VISIBLE);
		} else {
			btn_item1.setText("");
			btn_item1.setTag("");
			btn_item1.setOnClickListener(null);
			btn_item1.setVisibility(View.INVISIBLE);
		}

		if (m_search.size() > 1) {
			btn_item2.setText(m_search.get(1).get("Name"));
			btn_item2.setTag(m_search.get(1).get("ID"));
			btn_item2.setOnClickListener(removeSourceClickListener);
			btn_item2.setVisibility(View.VISIBLE);
		} else {
			btn_item2.setText("");
			btn_item2.setTag("");
			btn_item2.setOnClickListener(null);
			btn_item2.setVisibility(View.INVISIBLE);
		}

		if (m_search.size() > 2) {
			btn_item3.setText(m_search.get(2).get("Name"));
			btn_item3.setTag(m_search.get(2).get("ID"));
			btn_item3.setOnClickListener(removeSourceClickListener);
			btn_item3.setVisibility(View.VISIBLE);
		} else {
			btn_item3.setText("");
			btn_item3.setTag("");
			btn_item3.setOnClickListener(null);
			btn_item3.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Both OK and cancelling the dialog return result 512 with the worker's bundle and finish the
	 * activity.
	 */
	private void showSuccess(final Bundle bundle) {
		new AlertDialog.Builder(m_context).setMessage(R.string.msg_section_add_success)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(512, intent);
						finish();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtras(bundle);
						setResult(512, intent);
						finish();
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		close();
	}

	@Override
	public void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		// Views are looked up below, so the content view must be set first.
		setContentView(R.layout.section_add2);
		m_context = this;
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();
		// Called before the adapters exist; it only fills m_type_data, and the adapters created
		// below are handed the same list.
		loadTypeData();

		// Pager initial
		m_rg_pages = (RadioGroup) findViewById(R.id.rg_pages);
		// All page indicators start hidden; loadPromoData shows one per page it adds.
		for (int pid = 0; pid < m_rg_pages.getChildCount(); pid++) {
			m_rg_pages.getChildAt(pid).setVisibility(View.GONE);
		}
		mPager = (HorizontalPager) findViewById(R.id.pagger);
		mPager.setOnScreenSwitchListener(onScreenSwitchListener);
		mPager.setCurrentScreen(0, true);

		// The first type, when one exists, drives the initial promos and sources.
		if (m_type_data.size() > 0) {
			loadPromoData(Long.parseLong(m_type_data.get(0).get("ID")));
		}

		// type initial
		ListView lv_type = (ListView) findViewById(R.id.lv_type);
		m_type_adapter = new TypeAdapter(this, m_type_data);
		lv_type.setAdapter(m_type_adapter);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the tapped type keeps CHECKED "1"; sources and promos are then reloaded for
				// it.
				for (int k = 0; k < m_type_data.size(); k++) {
					m_type_data.get(k).put("CHECKED", "0");
				}
				m_type_data.get(position).put("CHECKED", "1");
				m_type_adapter.notifyDataSetChanged();
				loadSourceData(Long.parseLong(m_type_data.get(position).get("ID")));
				// m_source_adapter is created further down, but item clicks cannot arrive before
				// this method returns.
				m_source_adapter.notifyDataSetChanged();
				loadPromoData(Long.parseLong(m_type_data.get(position).get("ID")));
			}
		});

		// source category set
		if (m_type_data.size() > 0) {
			loadSourceData(Long.parseLong(m_type_data.get(0).get("ID")));
		}
		ListView lv_source = (ListView) findViewById(R.id.lv_source);
		m_source_adapter = new SourceAdapter(this, m_group_data);
		lv_source.setAdapter(m_source_adapter);
		lv_source.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same toggle rule as the promo tiles: add while fewer than three are chosen and
				// this row is unchecked, otherwise uncheck and remove by ID.
				if (m_search.size() < 3 && m_group_data.get(position).get("CHECKED").equals("0")) {
					m_group_data.get(position).put("CHECKED", "1");
					// add source into search list
					Map<String, String> selected = new HashMap<String, String>();
					selected.put("ID", m_group_data.get(position).get("ID"));
					selected.put("Name", m_group_data.get(position).get("Name"));
					m_search.add(selected);
				} else {
					m_group_data.get(position).put("CHECKED", "0");
					// remove source from search list
					int removeIndex = -1;
					for (int i = 0; i < m_search.size(); i++) {
						if (m_group_data.get(position).get("ID").equals(m_search.get(i).get("ID"))) {
							removeIndex = i;
							break;
						}
					}
					if (removeIndex > -1) {
						m_search.remove(removeIndex);
					}
				}
				m_source_adapter.notifyDataSetChanged();
				showSources();
			}
		});

		// The first type is drawn as selected to match the sources and promos loaded for it above.
		if (m_type_data.size() > 0) {
			m_type_data.get(0).put("CHECKED", "1");
			m_type_adapter.notifyDataSetChanged();
		}

		// search button set
		ImageButton ib_seach = (ImageButton) findViewById(R.id.btn_search);
		ib_seach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText edt = (EditText) findViewById(R.id.edt_search);
				// An empty keyword is ignored; a search clears every type's check because the list
				// no longer shows one type's sources.
				if (!edt.getText().toString().equals("")) {
					loadSearchData(edt.getText().toString());
					m_source_adapter.notifyDataSetChanged();
					for (int i = 0; i < m_type_data.size(); i++) {
						m_type_data.get(i).put("CHECKED", "0");
					}
					m_type_adapter.notifyDataSetChanged();
				}
			}
		});

		EditText edt_search = (EditText) findViewById(R.id.edt_search);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				EditText edt = (EditText) findViewById(R.id.edt_search);
				if (!edt.getText().toString().equals("")) {
					// The keyboard is hidden before searching so the results are visible.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
					loadSearchData(edt.getText().toString());
					m_source_adapter.notifyDataSetChanged();
					for (int i = 0; i < m_type_data.size(); i++) {
						m_type_data.get(i).put("CHECKED", "0");
					}
					m_type_adapter.notifyDataSetChanged();
				}
				// Returning false leaves the editor action unconsumed, so its default handling
				// still runs.
				return false;
			}
		});

		// add button set
		Button btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name makes addSection ask the user for one.
				addSection("");
			}
		});

		LinearLayout space = (LinearLayout) findViewById(R.id.ll_space);
		space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty area closes the screen like Back.
				close();
			}
		});
	}

	/**
	 * Posts the stored coordinates to a URL read from app metadata and keeps the parsed reply in
	 * the outer m_json, then sends its message to the handler.
	 */
	public class WeatherLoader implements Runnable {
		private final String TAG = WeatherLoader.class.getSimpleName();
		private Context m_ctx = Utils.getAppContext();
		private Handler m_handler;
		private double m_latitude;
		private double m_longitude;
		private Message message;

		/**
		 * This constructor does not store sourceid; latitude and longitude keep their default 0.0.
		 */
		public WeatherLoader(Handler handler, String sourceid) {
			m_handler = handler;
			message = new Message();
			message.arg1 = WeatherLoader.class.hashCode();
		}

		/**
		 * Both constructors create the message that run() fills in, tagged with this class's
		 * hashCode.
		 */
		public WeatherLoader(Handler handler, double lati, double longti) {
			m_handler = handler;
			message = new Message();
			message.arg1 = WeatherLoader.class.hashCode();
			m_latitude = lati;
			m_longitude = longti;
		}

		private void downloadWeatherByLocation() {
			// The target URL comes from the metadata key shown, not from code.
			String uri = Utils.getMetadata(Utils.getAppContext(), "com.galdador.weatherUrl");
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost request = new HttpPost(uri);
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("LA", "" + m_latitude));
				nameValuePairs.add(new BasicNameValuePair("LO", "" + m_longitude));
				// The coordinates are sent form-encoded in UTF-8 as the LA and LO fields, written
				// with Java's default double formatting.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpclient.execute(request);
				String response_status = "Response Code --> " + response.getStatusLine().getStatusCode();

				if (response.getStatusLine().getStatusCode() == 200) {
					// The body is read in 1024-byte chunks into a growing buffer until read
					// returns -1, then decoded as UTF-8.
					InputStream is = response.getEntity().getContent();
					int BUFFER_SIZE = 1024;
					byte[] data = new byte[BUFFER_SIZE];
					int current = 0;
					ByteArrayBuffer bbuf = new ByteArrayBuffer(BUFFER_SIZE);
					while ((current = is.read(data)) != -1) {
						bbuf.append(data, 0, current);
					}
					is.close();
					String responseText = new String(bbuf.toByteArray(), "UTF-8");
					String responseMessage = "response text ---> " + responseText;

					try {
						// A reply that is not a JSON array is only printed; what stays 512 and
						// m_json keeps its earlier value.
						m_json = new JSONArray(responseText);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// The early return still runs the finally block, so the connection manager is
					// shut down on every path.
					message.what = 1280;
					return;
				}
			} catch (IOException e) {
				// request failed; the handler still receives the message
				message.what = 1280;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		}

		@Override
		public void run() {
			// what is set to 512 before the download, so the download only replaces it with 1280
			// when the status is not 200 or the request fails.
			message.what = 512;
			downloadWeatherByLocation();
			m_handler.sendMessage(message);
		}

	}

	/**
	 * Draws the type list: each row shows its Name and a different arrow image when CHECKED is
	 * "1".
	 */
	public class TypeAdapter extends BaseAdapter {
		private final String TAG = SourceAdapter.class.getSimpleName();
		private LayoutInflater mInflater;
		/**
		 * The same list object the activity fills, so changes show after notifyDataSetChanged
		 * without passing the data again.
		 */
		private List<? extends Map<String, ?>> m_houses;
		private Context mCtx;

		public TypeAdapter(Context context, List<? extends Map<String, ?>> houses) {
			mCtx = context;
			mInflater = LayoutInflater.from(context);
			m_houses = houses;
		}

		public int getCount() {
			return m_houses.size();
		}

		public Object getItem(int position) {
			return m_houses.get(position);
		}

		public long getItemId(int position) {
			// Row IDs are simply positions; the click handlers in onCreatedRoot also index the
			// lists by position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated once and reused; the holder stored in the tag avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.type_list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_source_name);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BaseAppUtils.debug(TAG, "Source name:" + m_houses.get(position).get("Name"));
			// Name and CHECKED must be present in every row map, or toString throws.
			holder.nameView.setText(m_houses.get(position).get("Name").toString());
			if (m_houses.get(position).get("CHECKED").toString().equals("1")) {
				holder.checkIcon.setImageResource(R.drawable.warrow_b);
			} else {
				holder.checkIcon.setImageResource(R.drawable.warrow);
			}

			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			ImageView checkIcon;
		}

	}

	/**
	 * Draws the source list and search results; a row whose CHECKED is "1" gets the selected
	 * background.
	 */
	public class SourceAdapter extends BaseAdapter {
		private final String TAG = SourceAdapter.class.getSimpleName();
		private LayoutInflater mInflater;
		private List<? extends Map<String, ?>> m_houses;
		private Context mCtx;

		public SourceAdapter(Context context, List<? extends Map<String, ?>> houses) {
			mCtx = context;
			mInflater = LayoutInflater.from(context);
			m_houses = houses;
		}

		public int getCount() {
			return m_houses.size();
		}

		public Object getItem(int position) {
			return m_houses.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Only the name view is kept in the holder; the check icon is looked up but not
				// stored.
				convertView = mInflater.inflate(R.layout.source_list_item, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_source_name);
				ImageView checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BaseAppUtils.debug(TAG, "Source name:" + m_houses.get(position).get("Name"));
			holder.nameView.setText(m_houses.get(position).get("Name").toString());
			if (m_houses.get(position).get("CHECKED").toString().equals("1")) {
				convertView.setBackgroundResource(R.drawable.bg_list_item_selected);
			} else {
				convertView.setBackgroundResource(R.drawable.bg_list_item);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
		}

	}

	/**
	 * Expandable variant that colors child rows by their CHECKED flag and group rows by expanded
	 * state.
	 */
	public static class SourceExpandableListAdapter extends SimpleExpandableListAdapter {

		private List<? extends List<? extends Map<String, ?>>> mChildData;
		private int[] mChildTo;
		private String[] mChildFrom;
		private Context m_Ctx;

		public SourceExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
				int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
			m_Ctx = context;
			mChildData = childData;
			mChildFrom = childFrom;
			mChildTo = childTo;
		}

		/**
		 * Copies data[from[i]] into the TextView with id to[i], skipping ids missing from the
		 * view; values must be Strings, since they are cast.
		 */
		private void bindView(View view, Map<String, ?> data, String[] from, int[] to, int groupPos, int childPos) {
			int len = to.length;
			for (int i = 0; i < len; i++) {
				TextView tv = (TextView) view.findViewById(to[i]);
				if (tv != null) {
					tv.setText((String) data.get(from[i]));
				}
			}
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = newChildView(isLastChild, parent);
			} else {
				v = convertView;
			}
			TextView tv = (TextView) v.findViewById(R.id.tv_source_name);
			ImageView checkIcon = (ImageView) v.findViewById(R.id.iv_checked);
			// The first time a view is bound, its original text colors are saved in the tag so an
			// unchecked row can be restored after being drawn green.
			if (tv.getTag() == null) {
				tv.setTag(tv.getTextColors());
			}

			// Every child map must have a CHECKED entry; "1" shows the check icon and green text.
			if (mChildData.get(groupPosition).get(childPosition).get("CHECKED").equals("1")) {
				checkIcon.setVisibility(View.VISIBLE);
				tv.setTextColor(v.getResources().getColor(R.color.text_green));
			} else {
				checkIcon.setVisibility(View.INVISIBLE);
				tv.setTextColor((ColorStateList) tv.getTag());
			}
			// Texts are bound after the colors, from the child data held by this adapter.
			bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo, groupPosition, childPosition);
			return v;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The base class builds and binds the view; a new one is made only if it returns null.
			View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			if (v == null) {
				v = newGroupView(isExpanded, parent);
			}
			TextView tv = (TextView) v.findViewById(R.id.tv_source_name);
			if (tv.getTag() == null) {
				tv.setTag(tv.getTextColors());
			}
			// Expanded groups get the selected background and white text; collapsed ones go back
			// to the selector and the saved colors, with any failure only printed.
			try {
				if (isExpanded) {
					v.setBackgroundResource(R.color.list_group_bg_selected);
					tv.setTextColor(v.getResources().getColor(R.color.text_white));
				} else {
					v.setBackgroundResource(R.drawable.list_group_selector);
					tv.setTextColor((ColorStateList) tv.getTag());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return v;
		}

	}

}
