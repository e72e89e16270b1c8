/*
 * Activity screen where the user builds a new section from a name, space-separated keywords and up
 * to three chosen sources, then hands it to a background SectionAdder and returns the result to
 * its caller. Source types are read from m_dbadapter into a left list. Picking a type fills an
 * expandable list of sources, while a text search swaps the ViewSwitcher to a flat result list
 * instead. Both lists toggle entries in the shared m_search selection, whose names showSources
 * echoes into three labels. Background workers report back through messageHandler, which
 * dispatches on a class-hashCode tag in arg1 and on what == 512; a location fix can also start a
 * WeatherLoader whose JSON fills a seven-day weather panel.
 */
package com.galdador.newone.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.libs.framworks.MyThread;
import com.galdador.baseObjects.RootActivity;
import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;
import com.libs.dataBase.ROSource;
import com.libs.framworks.BaseConfig;
import com.libs.utils.BaseAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.pribeno.rodata.ROSection;
import org.json.JSONArray;
import org.json.JSONObject;

public class SectionAdd extends RootActivity {

	/**
	 * Supplies the holder that onCreatedRoot asks for its database adapter.
	 */
	@Override
	public com.galdador.util.ImplemetationHolder getImplemetationHolder() {
		return com.galdador.newoner.android.Utils.getImplemetationHolder();
	}
	private final String TAG = SectionAdd.class.getSimpleName();
	private Context m_context;
	/**
	 * Source of all type and source rows; it is set in onCreatedRoot before the first load, so the
	 * load methods cannot run earlier.
	 */
	private OneDbAdapter m_dbadapter;
	/**
	 * Flips between the expandable category list and the flat search-result list; the listeners
	 * below test the current child's id to decide which way to flip.
	 */
	private ViewSwitcher m_switcher;
	private TypeAdapter m_type_adapter;
	private SourceExpandableListAdapter m_cate_adapter;
	private SourceAdapter m_source_adapter;
	private Thread m_thread;
	/**
	 * Created at most once, by loadTypeData when no types are stored; it is never set back to
	 * null, so later empty loads do not start another download. Every handler message dismisses
	 * it.
	 */
	private ProgressDialog m_progress;
	private LocationManager m_locMan;
	/**
	 * One clock view per entry of R.array.time_location, built by setupTime; the panel listener
	 * and onPause iterate it, so setupTime has to run before the time panel opens or the activity
	 * pauses.
	 */
	private MyClock [] m_clocks;

	/**
	 * Turns the first usable location fix into a single weather download.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(android.location.Location location) {
			// Without a network or a fix, the listener stays registered, so a later update can try
			// again.
			if (!Utils.hasNetwork() || location == null)
				return;
			MyThread thr = new MyThread(new WeatherLoader(messageHandler, location.getLatitude(), location.getLongitude()));
			thr.start();
			// Removing updates after starting the loader means one fix yields one download; later
			// movement does not refresh the weather.
			m_locMan.removeUpdates(locationListener);
		}
    }; 	
	
	/**
	 * Opens the time panel only when the panel handle is hidden, closing the weather panel first
	 * so just one panel is open at a time, and reveals the spacer that makes room for it.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Panel timePanel = (Panel) findViewById(R.id.timePanel);
			if (findViewById(R.id.panelHandle).getVisibility() != View.VISIBLE) {
				Button panelHandle = (Button) findViewById(R.id.panelHandle);
				Panel weatherPanel = (Panel) findViewById(R.id.weatherPanel);
				if (weatherPanel.isOpen())
					weatherPanel.setOpen(false, true);
				timePanel.setOpen(true, true);	
				panelHandle.setVisibility(View.VISIBLE);
				LinearLayout ll_time_space = (LinearLayout) findViewById(R.id.ll_time_space);
				ll_time_space.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Keeps clock receivers bound only while the time panel is visible; onPause unbinds them as
	 * well when the activity pauses with the panel open.
	 */
	private Panel.OnPanelListener timePanelListener = new Panel.OnPanelListener() {
		@Override
		public void onPanelOpened(Panel panel) {
			for (int i = 0; i < m_clocks.length; i++) {
				m_clocks[i].bindReceiver();
			}
		}
		
		@Override
		public void onPanelClosed(Panel panel) {
			// Closing hides the handle again, which is the condition timeClickListener checks
			// before reopening.
			Button panelHandle = (Button) findViewById(R.id.panelHandle);
			panelHandle.setVisibility(View.INVISIBLE);
			for (int i = 0; i < m_clocks.length; i++) {
				m_clocks[i].unbindReceiver();
			}
			LinearLayout ll_time_space = (LinearLayout) findViewById(R.id.ll_time_space);
			ll_time_space.setVisibility(View.GONE);
		}
	};	
	
	/**
	 * Single callback point on the UI thread for background workers. arg1 carries the worker
	 * class's hashCode, as WeatherLoader sets in its constructor, and what == 512 marks success;
	 * any other what value only matters for SectionAdder, whose failure shows a message and
	 * re-enables the Next button that was disabled on click.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 512) {
		        if (msg.arg1 == SectionAdder.class.hashCode()) {
		            Bundle rBundle = msg.getData();
		            showSuccess(rBundle);
		        }
		        if (msg.arg1 == SourceLoader.class.hashCode()) {
		        	// After a SourceLoader message the types are re-read and the list redrawn;
		        	// m_progress is still non-null here, so loadTypeData will not start a second
		        	// download even if the table stays empty.
		        	loadTypeData();
		        	m_type_adapter.notifyDataSetChanged();
		        }
		        if (msg.arg1 == WeatherLoader.class.hashCode()) {
		        	// WeatherLoader has already stored its parsed array in m_json before posting,
		        	// so setupWeather just renders it.
		        	setupWeather();
		        }
			} else {
		        if (msg.arg1 == SectionAdder.class.hashCode()) {
					AppUtils.showMessage(m_context, R.string.msg_section_add_fail);
					Button volButton = (Button) findViewById(R.id.btn_next);
					volButton.setEnabled(true);
		        }
			}
			// Dismissed for every message, success or failure, from any worker.
			if (m_progress != null)
				m_progress.dismiss();
		}
	};	
	
	/**
	 * Rows for the type list with keys ID, Name and CHECKED, where CHECKED is "1" for the single
	 * highlighted type and "0" otherwise.
	 */
	private List<Map<String, String>> m_type_data = new ArrayList<Map<String, String>>();
	/**
	 * Rows of the flat search result list, with the same keys as m_type_data.
	 */
	private List<Map<String, String>> m_search_data = new ArrayList<Map<String, String>>();
	/**
	 * Group rows of the expandable list; m_child_data holds a matching child list at the same
	 * index, so loadSourceData clears and fills both together.
	 */
	private List<Map<String, String>> m_group_data = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> m_child_data = new ArrayList<List<Map<String, String>>>();
	/**
	 * Chosen sources as ID and Name maps. There are at most three, because both click handlers
	 * only add while the size is below 3. Insertion order decides which of the three source labels
	 * shows each name.
	 */
	private List<Map<String, String>> m_search = new ArrayList<Map<String, String>>();
	/**
	 * Indexed directly by the STYLE value in the weather JSON, so STYLE must be 0 to 3.
	 */
	private int[] weathers = new int[] { R.drawable.weather_a, R.drawable.weather_d, R.drawable.weather_b, R.drawable.weather_c};
	/**
	 * Written by WeatherLoader on its worker thread and read by setupWeather after the success
	 * message; it is null until a download parses.
	 */
	private JSONArray m_json = null;
	
	/**
	 * Linear ID match against the current selection; with at most three entries this stays cheap
	 * even when called once per cursor row.
	 */
	private boolean SearchExists(String id) {
		for (int i = 0; i < m_search.size(); i++) {
			if (m_search.get(i).get("ID").equals(id)) {
				return true;				
			}
		}
		return false;
	}
	
	/**
	 * Validates the form and starts SectionAdder. Either a keyword or at least one source is
	 * required, and then a section name; each failure shows an alert and re-enables the Next
	 * button, which its click listener disabled before calling here.
	 */
	private void addSection() {
		EditText secname = (EditText) findViewById(R.id.edt_section_name);
		EditText keyword = (EditText) findViewById(R.id.edt_keyword);
		String key = keyword.getText().toString();
		String srcs = "";
		
		if (key.equals("") && m_search.size() == 0) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.msg_section_config_blank)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			Button volButton = (Button) findViewById(R.id.btn_next);
			volButton.setEnabled(true);
			// Returning here keeps the name check from stacking a second alert on top of this one.
			return;
		}

		if (secname.getText().toString().equals("")) {
			new AlertDialog.Builder(this)
			.setMessage(R.string.msg_section_name_blank)
			.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			Button volButton = (Button) findViewById(R.id.btn_next);
			volButton.setEnabled(true);			
		} else {
			ROSection rosection = new ROSection();
			// Keywords are split on single spaces, so "news sport" gives two keywords, while a
			// double space produces an empty one between them. An empty field gives one empty
			// string, which only reaches this point when sources were chosen.
			String [] ks = keyword.getText().toString().split(" ");
			for (String k: ks) {
				rosection.addKeyWord(k); 
			}
			rosection.setSectionName(secname.getText().toString());
			// Only source IDs are copied into the section; the names stay behind in m_search.
			for (int i = 0; i < m_search.size(); i++) {
				ROSource rosource = new org.pribeno.rodata.ROSource();				
				rosource.setSourceID(m_search.get(i).get("ID"));
				srcs += m_search.get(i).get("ID").toString() + ",";
				rosection.addSource(rosource);
			}
			BaseAppUtils.debug(TAG, "add new section: " + rosection.getSectionName() + ", source:" + rosection.getSourceIDString());
			// messageHandler treats a message tagged with SectionAdder's hashCode as this adder's
			// reply, showing success or the failure message.
			MyThread thr = new MyThread(new SectionAdder(this, messageHandler, rosection, true));
			thr.start();
		}		
	}
	
	/**
	 * Rebuilds m_search_data from a name query, pre-marking rows already in m_search so that a
	 * source picked from the category list shows as checked here too. The caller must notify
	 * m_source_adapter afterwards.
	 */
	private void loadSearchData(String keyword) {
		m_search_data.clear();
		m_dbadapter.getSourcesByName(keyword, new ICursorHandler() {
			@Override
			public boolean fetch(Cursor cursor) {
				Map<String, String> map = new HashMap<String, String>();
				m_search_data.add(map);
				map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				if (SearchExists(cursor.getString(cursor.getColumnIndex("ID")))) {
					map.put("CHECKED", "1");
					BaseAppUtils.debug(TAG, "source exisits:" + cursor.getString(cursor.getColumnIndex("ID")));
				} else {
					map.put("CHECKED", "0");
					BaseAppUtils.debug(TAG, "source not exisits:" + cursor.getString(cursor.getColumnIndex("ID")));
				}
				return false;
			}
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
		});
	}
	
	/**
	 * Rebuilds the expandable list for one type id. Each row becomes a group. Its child list
	 * starts with a copy of the row itself, followed by the rows returned when that row's ID is
	 * passed back to getSources, so a group's own source is selectable alongside its children.
	 * Example: if type 4 yields row 10, and row 10's own query yields 21 and 22, group 10 gets
	 * children 10, 21 and 22.
	 */
	private void loadSourceData(long cat) {
		m_group_data.clear();
		m_child_data.clear();
		m_dbadapter.getSources(cat, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(final Cursor cursor) {
				Map<String, String> group_map = new HashMap<String, String>();
				m_group_data.add(group_map);
				group_map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				group_map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));			
				// Groups are never marked; only child rows carry the selection state that
				// getChildView reads.
				group_map.put("CHECKED", "0");				
				final ArrayList<Map<String, String>> item = new ArrayList<Map<String, String>>();
				m_child_data.add(item);
				Map<String, String> mm = new HashMap<String, String>();
				item.add(mm);
				mm.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				mm.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				if (SearchExists(cursor.getString(cursor.getColumnIndex("ID")))) { 
					mm.put("CHECKED", "1");					
				} else {
					mm.put("CHECKED", "0");
				}
				// The nested query runs inside the outer fetch, once per group row, and appends
				// into that group's child list through the captured item reference.
				m_dbadapter.getSources(Long.parseLong(cursor.getString(cursor.getColumnIndex("ID"))), new ICursorHandler() {	
					@Override
					public boolean onError(Exception e) {
						return false;
					}
					
					@Override
					public boolean fetch(Cursor c) {
						Map<String, String> map = new HashMap<String, String>();
						item.add(map);
						map.put("ID", c.getString(c.getColumnIndex("ID")));
						map.put("Name",  c.getString(c.getColumnIndex("Name")));
						if (SearchExists(c.getString(c.getColumnIndex("ID")))) { 
							map.put("CHECKED", "1");
						} else {
							map.put("CHECKED", "0");
						}
						return false;
					}
				});
				return false;
			}
		});		
	}
	
	/**
	 * Reloads all types with none highlighted. When the store is empty and the network is up, it
	 * shows a progress dialog and starts SourceLoader; the handler later calls this again and
	 * redraws the list.
	 */
	private void loadTypeData() {
		m_type_data.clear();
		m_dbadapter.getAllTypes(new ICursorHandler() {	
			@Override
			public boolean onError(Exception e) {
				return false;
			}
			
			@Override
			public boolean fetch(Cursor cursor) {
				Map<String, String> map = new HashMap<String, String>();
				m_type_data.add(map);
				map.put("ID", cursor.getString(cursor.getColumnIndex("ID")));
				map.put("Name", cursor.getString(cursor.getColumnIndex("Name")));
				map.put("CHECKED", "0");
				BaseAppUtils.debug(TAG, "source name:" + map.get("Name"));
				return false;
			}
		});
		// The m_progress == null test limits this to one download per activity, since m_progress
		// is only assigned here.
		if (m_type_data.size() == 0 && Utils.hasNetwork() && m_progress == null) {
			m_progress = new ProgressDialog(m_context);
			m_progress.setMessage("Loading...");
			m_progress.show();
			SourceLoader loader = new SourceLoader(messageHandler);
			MyThread thr = new MyThread(loader);
			thr.start();
		}
	}
	
	/**
	 * Mirrors the first three selections into three fixed labels and blanks the unused ones;
	 * m_search never grows past three, so no selection is left off.
	 */
	private void showSources() {
		TextView src1 = (TextView) findViewById(R.id.tv_source1);
		TextView src2 = (TextView) findViewById(R.id.tv_source2);
		TextView src3 = (TextView) findViewById(R.id.tv_source3);
	
		if (m_search.size() > 0) {
			src1.setText(m_search.get(0).get("Name"));
		} else {
			src1.setText("");
		}
		if (m_search.size() > 1) {
			src2.setText(m_search.get(1).get("Name"));
		} else {
			src2.setText("");
		}
		if (m_search.size() > 2) {
			src3.setText(m_search.get(2).get("Name"));
		} else {
			src3.setText("");
		}
	}
	
	/**
	 * Hands the Bundle from the success message back to the calling activity with result code 512,
	 * but only after the user confirms the dialog.
	 */
	private void showSuccess(final Bundle extras) {
		new AlertDialog.Builder(m_context)
		.setMessage(R.string.msg_section_add_success)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
            	Intent returnIntent = new Intent();
            	returnIntent.putExtras(extras);
            	setResult(512, returnIntent);
            	finish();				
			}
		}).show();
	}

	/**
	 * Wires the screen in a fixed order: the layout first so findViewById works, then the database
	 * adapter before any load. The type list is loaded before its adapter is built around the same
	 * list object, so later reloads show through notifyDataSetChanged.
	 */
	@Override
	public void onCreatedRoot(Bundle savedInstanceState) {
		super.onCreatedRoot(savedInstanceState);
		setContentView(R.layout.section_add);
		m_context = this;
		m_dbadapter = getImplemetationHolder().getOneDbAdapter();

		m_switcher = (ViewSwitcher) findViewById(R.id.vs_list);
		// Measures only the visible child, so the switcher's height follows whichever list is
		// shown.
		m_switcher.setMeasureAllChildren(false);
		
		loadTypeData();
		
		ListView tlv = (ListView) findViewById(R.id.lv_type);
		m_type_adapter = new TypeAdapter(this, m_type_data);
		tlv.setAdapter(m_type_adapter);
		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A type click always returns to the category list, leaving search mode.
				ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.vs_list);
				if (vs.getCurrentView().getId() == R.id.lv_source) {
					vs.showPrevious();
				}
				// Single-choice highlight: every row is cleared, then the tapped one is marked.
				for (int i = 0; i < m_type_data.size(); i++) {
					m_type_data.get(i).put("CHECKED", "0");
				}
				m_type_data.get(position).put("CHECKED", "1");
				m_type_adapter.notifyDataSetChanged();				
				// IDs are stored as strings, so a non-numeric ID would throw NumberFormatException
				// here.
				loadSourceData(Long.parseLong(m_type_data.get(position).get("ID")));
				m_cate_adapter.notifyDataSetChanged();
			}
		});
		
		ExpandableListView elv = (ExpandableListView) findViewById(R.id.elv_source);
		m_cate_adapter = new SourceExpandableListAdapter(this, m_group_data,
				R.layout.source_list_header, new String[] { "Name" }, new int[] { R.id.tv_source_name },
				m_child_data, R.layout.source_list_item, new String[] { "Name" }, new int[] { R.id.tv_source_name });
		elv.setAdapter(m_cate_adapter);
		elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Adds an unchecked child only while fewer than three are chosen. Any other click
				// takes the removal path. For a checked child, that path unchecks it and drops the
				// matching entry. For an unchecked child with three already chosen, it sets "0"
				// again and finds no match, so nothing changes.
				if (m_search.size() < 3 && m_child_data.get(groupPosition).get(childPosition).get("CHECKED").equals("0")) {
					m_child_data.get(groupPosition).get(childPosition).put("CHECKED", "1");
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", m_child_data.get(groupPosition).get(childPosition).get("ID"));
					map.put("Name", m_child_data.get(groupPosition).get(childPosition).get("Name"));
					m_search.add(map);
				} else {
					m_child_data.get(groupPosition).get(childPosition).put("CHECKED", "0");
					int idx = -1;
					for (int i = 0; i < m_search.size(); i++) {
						if (m_child_data.get(groupPosition).get(childPosition).get("ID").equals(m_search.get(i).get("ID"))) {
							idx = i;
							break;
						}
					}
					if (idx > -1)
						m_search.remove(idx);
				}
				m_cate_adapter.notifyDataSetChanged();
				showSources();
				// Returning false lets the list carry out its default child-click handling.
				return false;
			}
		});

		ListView dlv = (ListView) findViewById(R.id.lv_source);
		m_source_adapter = new SourceAdapter(this, m_search_data);
		dlv.setAdapter(m_source_adapter);
		dlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same three-item toggle as the child list, but on m_search_data. A source
				// deselected here is removed from m_search by ID, while its CHECKED flag in
				// m_child_data is only refreshed when loadSourceData runs again.
				if (m_search.size() < 3 && m_search_data.get(position).get("CHECKED").equals("0")) {
					m_search_data.get(position).put("CHECKED", "1");
					Map<String, String> map = new HashMap<String, String>();
					map.put("ID", m_search_data.get(position).get("ID"));
					map.put("Name", m_search_data.get(position).get("Name"));
					m_search.add(map);
				} else {
					m_search_data.get(position).put("CHECKED", "0");
					int idx = -1;
					for (int i = 0; i < m_search.size(); i++) {
						if (m_search_data.get(position).get("ID").equals(m_search.get(i).get("ID"))) {
							idx = i;
							break;
						}
					}
					if (idx > -1)
						m_search.remove(idx);
				}
				m_source_adapter.notifyDataSetChanged();
				showSources();
			}
		});

		ImageButton sbtn = (ImageButton) findViewById(R.id.btn_search);
		sbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edt = (EditText) findViewById(R.id.edt_search);
				// Empty queries are ignored and leave the current list in place.
				if (edt.getText().toString().equals("")) {
					return;
				}
				ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.vs_list);
				// Switches to the flat result list if the category list is showing; the type
				// highlight is cleared below because the results are no longer tied to one type.
				if (vs.getCurrentView().getId() == R.id.elv_source) {
					vs.showNext();
				}
				loadSearchData(edt.getText().toString());
				m_source_adapter.notifyDataSetChanged();
				for (int i = 0; i < m_type_data.size(); i++) {
					m_type_data.get(i).put("CHECKED", "0");
				}
				m_type_adapter.notifyDataSetChanged();				
			}
		});
		
		Button nextButton = (Button) findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled at once so repeated taps cannot start several adders. addSection or the
				// failure message re-enables it, and success finishes the activity.
				arg0.setEnabled(false);
				addSection();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            	Intent returnIntent = new Intent();
            	// 1280 is the result code the caller sees for cancel, distinct from the 512 used
            	// by showSuccess.
            	setResult(1280, returnIntent);
            	finish();
			}
		});
	}
	
    /**
     * Balances the bindReceiver calls made in onPanelOpened: clocks are only bound while the time
     * panel is open, so they are unbound only in that case.
     */
    protected void onPause() {
    	Panel timePanel = (Panel) findViewById(R.id.timePanel);
    	if (timePanel.isOpen()) {
			for (int i = 0; i < m_clocks.length; i++) {
				m_clocks[i].unbindReceiver();
			}
    	}
    	super.onPause();
    }

	/**
	 * Shows the current local time once, then builds one MyClock per label in
	 * R.array.time_location. BaseConfig.TIME_ZONE_OFFSET is read at the same index, so it needs at
	 * least as many entries as the label array.
	 */
	public void setupTime() {
		TextView dateText = (TextView) findViewById(R.id.tv_datetime);
		SimpleDateFormat df = new SimpleDateFormat("yyyy MMdd HH:mm");
		Date dt = new Date();
		dateText.setText(df.format(dt));
	    String[] loc_label = getResources().getStringArray(R.array.time_location);	    
	    m_clocks = new MyClock[loc_label.length];
		for (int i = 0; i < loc_label.length; i++) {
			int resId = 0;
			m_clocks[i] = new MyClock(this);
			m_clocks[i].setTimeOffset(BaseConfig.TIME_ZONE_OFFSET[i]);			
			
			// Views are found by generated names: index 0 looks up "tv_location1" and
			// "time1_layout", so the layout must define one numbered pair per label.
			resId = getResources().getIdentifier("tv_location" + (i + 1), "id", getPackageName());
			TextView loc_label_text = (TextView) findViewById(resId);
			loc_label_text.setText(loc_label[i]);

			resId = getResources().getIdentifier("time" + (i + 1) + "_layout", "id", getPackageName());
			LinearLayout time_layout = (LinearLayout) findViewById(resId);
			time_layout.addView(m_clocks[i]);
		}       
	}	
	
	/**
	 * Wires the weather panel's open and close behaviour and renders m_json into up to seven day
	 * rows, plus the header temperature and icon. The handler calls it after a WeatherLoader
	 * success message.
	 */
	public void setupWeather() {
		TextView temptext = (TextView) findViewById(R.id.tv_tempture);
		ImageView wicon = (ImageView) findViewById(R.id.iv_weather);
		
		Panel panel = (Panel) findViewById(R.id.weatherPanel);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_weather);
		// Looked up inside the weather panel, so this reference is that panel's own handle rather
		// than the first panelHandle found from the activity root.
		final Button panelHandle = (Button) panel.findViewById(R.id.panelHandle);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors timeClickListener: the time panel is closed so that only one panel is
				// open.
				Panel timePanel = (Panel) findViewById(R.id.timePanel);
				if (timePanel.isOpen())
					timePanel.setOpen(false, true);
				Panel weatherPanel = (Panel) findViewById(R.id.weatherPanel);
				weatherPanel.setOpen(true, true);	
				panelHandle.setVisibility(View.VISIBLE);
				LinearLayout ll_weather_space = (LinearLayout) findViewById(R.id.ll_weather_space);
				ll_weather_space.setVisibility(View.VISIBLE);
			}
		});

		panel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel panel) {
			}
			
			@Override
			public void onPanelClosed(Panel panel) {
				panelHandle.setVisibility(View.INVISIBLE);
				LinearLayout ll_weather_space = (LinearLayout) findViewById(R.id.ll_weather_space);
				ll_weather_space.setVisibility(View.GONE);
			}
		});
		TextView[] day_view = new TextView[7];
		TextView[] tmp_view = new TextView[7];
		ImageView[] img_view = new ImageView[7];
		day_view[0] = (TextView) findViewById(R.id.tv_date1);
		day_view[1] = (TextView) findViewById(R.id.tv_date2);
		day_view[2] = (TextView) findViewById(R.id.tv_date3);
		day_view[3] = (TextView) findViewById(R.id.tv_date4);
		day_view[4] = (TextView) findViewById(R.id.tv_date5);
		day_view[5] = (TextView) findViewById(R.id.tv_date6);
		day_view[6] = (TextView) findViewById(R.id.tv_date7);
		
		tmp_view[0] = (TextView) findViewById(R.id.tv_temparature1);
		tmp_view[1] = (TextView) findViewById(R.id.tv_temparature2);
		tmp_view[2] = (TextView) findViewById(R.id.tv_temparature3);
		tmp_view[3] = (TextView) findViewById(R.id.tv_temparature4);
		tmp_view[4] = (TextView) findViewById(R.id.tv_temparature5);
		tmp_view[5] = (TextView) findViewById(R.id.tv_temparature6);
		tmp_view[6] = (TextView) findViewById(R.id.tv_temparature7);
		
		img_view[0] = (ImageView) findViewById(R.id.img_weather1);
		img_view[1] = (ImageView) findViewById(R.id.img_weather2);
		img_view[2] = (ImageView) findViewById(R.id.img_weather3);
		img_view[3] = (ImageView) findViewById(R.id.img_weather4);
		img_view[4] = (ImageView) findViewById(R.id.img_weather5);
		img_view[5] = (ImageView) findViewById(R.id.img_weather6);
		img_view[6] = (ImageView) findViewById(R.id.img_weather7);
		
	    String[] weeks = getResources().getStringArray(R.array.weeks);
	    // Each entry's WEEK is a 1-based weekday index into R.array.weeks, STYLE indexes weathers,
	    // and TEMP is shown with a degree suffix. Example: {WEEK:"3", STYLE:"1", TEMP:"21"} at
	    // index 0 shows weeks[2], weather_d and "21°C" in the first row and in the header.
	    if (null != m_json) {
			for (int i = 0; i < m_json.length(); i++) {
				// A bad field skips just that entry and leaves rows already drawn in place; an
				// entry past the seventh fails on the array index inside this try and is skipped
				// as well.
				try {
					JSONObject esmJson = m_json.getJSONObject(i);
					int wset = Integer.parseInt(esmJson.getString("WEEK"));
		            day_view[i].setText(weeks[wset - 1]);
		            img_view[i].setImageResource(weathers[Integer.parseInt(esmJson.getString("STYLE"))]);
		            tmp_view[i].setText(esmJson.getString("TEMP") + "°C");
		            // The header uses entry 0 on every pass, so it still fills when a later entry
		            // fails.
		            temptext.setText(m_json.getJSONObject(0).getString("TEMP") + "°C");
		            wicon.setImageResource(weathers[Integer.parseInt(m_json.getJSONObject(0).getString("STYLE"))]);
				} catch (Exception e) {
				}
			} 
			// Hides unused rows through their parent containers: five entries hide indexes 5 and
			// 6. This loop is skipped while m_json is null, so all seven rows stay visible before
			// any data arrives.
			for(int i = m_json.length(); i < 7; i++) {
				View layouta = (View) day_view[i].getParent();
				layouta.setVisibility(View.GONE);
			}
	    }
	}	

	/**
	 * Expandable adapter that draws each child's selection state from the shared CHECKED flag and
	 * styles expanded groups, reusing SimpleExpandableListAdapter to create the views.
	 */
	public static class SourceExpandableListAdapter extends SimpleExpandableListAdapter {
		private List<? extends List<? extends Map<String, ?>>> mChildData;
		private String[] mChildFrom;
		private int[] mChildTo;
		private Context m_Ctx;

		public SourceExpandableListAdapter(Context ctx, List<? extends Map<String, ?>> groupData,
				int groupLayout, String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom,
				int[] childTo) {
			super(ctx, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
			m_Ctx = ctx;
			// The superclass keeps these privately, so they are held here for getChildView. They
			// are the same list objects that loadSourceData refills, so notifyDataSetChanged shows
			// the new data.
			mChildData = childData;
			mChildFrom = childFrom;
			mChildTo = childTo;
		}
		
		/**
		 * Copies each from-key value into the TextView at the matching to-id, skipping ids that
		 * the view does not contain.
		 */
		private void bindView(View v, Map<String, ?> data, String[] from, int[] to, int group, int child) {
			final int count = to.length;

			for (int i = 0; i < count; i++) {
				final TextView v2 = (TextView) v.findViewById(to[i]);
				if (v2 != null) {
					final String text = (String) data.get(from[i]);
					v2.setText(text);
				}
			}
		}		
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			if (convertView == null) {
				v = newChildView(isLastChild, parent);
				// A fresh view stores its default text colors in its tag, so that an unchecked row
				// can restore them after a recycled view was painted green.
				v.setTag(((TextView) v.findViewById(R.id.tv_source_name)).getTextColors());
			} else {
				v = convertView;
			}
			
			TextView namev = (TextView) v.findViewById(R.id.tv_source_name);
			ImageView checkedi = (ImageView) v.findViewById(R.id.iv_checked); 
			// CHECKED "1" shows the tick and green text. Anything else hides the tick, which keeps
			// its space, and restores the saved colors.
			if (mChildData.get(groupPosition).get(childPosition).get("CHECKED").equals("1")) {
				checkedi.setVisibility(View.VISIBLE);
				namev.setTextColor(v.getResources().getColor(R.color.text_green));
			} else {
				checkedi.setVisibility(View.INVISIBLE);
				namev.setTextColor((ColorStateList) v.getTag());
			}
			bindView(v, mChildData.get(groupPosition).get(childPosition), mChildFrom, mChildTo, groupPosition, childPosition);
			return v;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// The superclass builds or reuses the view. The original colors are cached on the
			// TextView's tag the first time it is seen, so collapsing can undo the white text.
			View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			if (v == null) {
				v = newGroupView(isExpanded, parent);
			}
			TextView namev = (TextView) v.findViewById(R.id.tv_source_name);
			if (namev.getTag() == null) {
				namev.setTag(namev.getTextColors());
			}
			

			// Styling failures are only printed; the view is still returned.
			try {
				if (isExpanded) {
					v.setBackgroundResource(R.color.list_group_bg_selected);
					namev.setTextColor(v.getResources().getColor(R.color.text_white));
				} else {
					v.setBackgroundResource(R.drawable.list_group_selector);				
					namev.setTextColor((ColorStateList) namev.getTag());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	}	

	/**
	 * List adapter for types. CHECKED "1" switches the arrow icon rather than hiding it, marking
	 * the single highlighted type.
	 */
	public class TypeAdapter extends BaseAdapter {
		private final String TAG = SourceAdapter.class.getSimpleName();
		private LayoutInflater mInflater;
		private Context mCtx;
		private class ViewHolder {
			TextView nameText;
			ImageView checkedIcon;
		};
		private List<? extends Map<String, ?>> m_houses;
		
		public TypeAdapter(Context context, List<? extends Map<String, ?>> houses) {
			mCtx = context;
			mInflater = LayoutInflater.from(context);
			m_houses = houses;
		}
		
		@Override
		public int getCount() {
			return m_houses.size();
		}

		@Override
		public Object getItem(int position) {
			return m_houses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through a ViewHolder kept in the tag, so the name and icon lookups run
		 * once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.type_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_source_name);
				holder.checkedIcon = (ImageView)convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			BaseAppUtils.debug(TAG, "Source name:" + m_houses.get(position).get("Name"));
			holder.nameText.setText(m_houses.get(position).get("Name").toString());			
			if (m_houses.get(position).get("CHECKED").toString().equals("1")) {
				holder.checkedIcon.setImageResource(R.drawable.warrow_b);
			} else {
				holder.checkedIcon.setImageResource(R.drawable.warrow);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Adapter for flat search results. A row shows its tick only when CHECKED is "1"; INVISIBLE
	 * keeps the icon's space, so names stay in place.
	 */
	public class SourceAdapter extends BaseAdapter {
		private final String TAG = SourceAdapter.class.getSimpleName();
		private LayoutInflater mInflater;
		private Context mCtx;
		private class ViewHolder {
			TextView nameText;
			ImageView checkedIcon;
		};
		private List<? extends Map<String, ?>> m_houses;
		
		public SourceAdapter(Context context, List<? extends Map<String, ?>> houses) {
			mCtx = context;
			mInflater = LayoutInflater.from(context);
			m_houses = houses;
		}
		
		@Override
		public int getCount() {
			return m_houses.size();
		}

		@Override
		public Object getItem(int position) {
			return m_houses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.source_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_source_name);
				holder.checkedIcon = (ImageView)convertView.findViewById(R.id.iv_checked);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			BaseAppUtils.debug(TAG, "Source name:" + m_houses.get(position).get("Name"));
			holder.nameText.setText(m_houses.get(position).get("Name").toString());			
			if (m_houses.get(position).get("CHECKED").toString().equals("1")) {
				holder.checkedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.checkedIcon.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}	
	
	/**
	 * Runnable that posts the device coordinates to the URL from app metadata and stores the
	 * returned JSON array in the activity's m_json. It reports to the handler with one message
	 * tagged with this class's hashCode.
	 */
	public class WeatherLoader implements Runnable {
		private final String TAG = WeatherLoader.class.getSimpleName();
		private Context m_ctx = Utils.getAppContext();
		private Handler m_handler;
		private Message message;
		private double m_latitude;
		private double m_longitude;
		
		public WeatherLoader(final Handler handler, double lat, double lon) {
			m_handler = handler;
			// One Message is built per loader, so each instance should run once, because Handler
			// rejects sending a Message that is already in use.
			message = new Message();
			message.arg1 = WeatherLoader.class.hashCode();
			m_latitude = lat;
			m_longitude = lon;
		}
		
		/**
		 * With this constructor the coordinates stay at their default of 0.0.
		 */
		public WeatherLoader(final Handler handler, String iccid) {
			m_handler = handler;
			message = new Message();
			message.arg1 = WeatherLoader.class.hashCode();
		}
		
    	/**
    	 * A non-200 status, unparsable JSON or an I/O error sets what to 1280 and leaves m_json
    	 * unchanged; finally shuts the connection manager down on every path, including the early
    	 * returns.
    	 */
    	private void downloadWeatherByLocation() {
    		HttpClient httpClient = new DefaultHttpClient();

    		String url = Utils.getMetadata(Utils.getAppContext(), "com.galdador.weatherUrl");
    		HttpPost httpPost = new HttpPost(url);    		

    		try {
        		String responseString = null;
        		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
                // Coordinates go as the form fields LA and LO, using Java's default double
                // formatting, so 31.2304 becomes "31.2304".
                nvps.add(new BasicNameValuePair("LA", "" + m_latitude));
                nvps.add(new BasicNameValuePair("LO", "" + m_longitude));
                httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

                HttpResponse response = httpClient.execute(httpPost);

    			if(response.getStatusLine().getStatusCode() != 200) {
    				message.what = 1280;
                    return;
                }
    			InputStream instream = response.getEntity().getContent();
    			// Reads the body in 1024-byte chunks into a growing buffer, then decodes it as
    			// UTF-8 in one go, so multi-byte characters split across chunks stay intact.
    			byte[] bytes = new byte[1024];
    			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
    			int len;
    			while ((len = instream.read(bytes)) != -1) {
    				buffer.append(bytes, 0, len);
    			}
    			instream.close();
    			responseString = new String(buffer.toByteArray(), "UTF-8");
    			try {
    				m_json = new JSONArray(responseString);
    			} catch(Exception e) {
    				message.what = 1280;
    				e.printStackTrace();    	        	
    				return; 
    			}
    		} catch (ClientProtocolException e1) {
    			message.what = 1280;
    		} catch (IOException e1) {
    			message.what = 1280;
    		} finally {
    			httpClient.getConnectionManager().shutdown();
    		}
    	}		
	
		@Override
		public void run() {
			// Success is set first and overwritten with 1280 by a handled failure inside the
			// download, so the message sent afterwards carries the final outcome.
			message.what = 512;
			downloadWeatherByLocation();
			m_handler.sendMessage(message);
		}		
	}
}
