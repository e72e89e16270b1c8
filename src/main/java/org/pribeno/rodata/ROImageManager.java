/*
 * Fetches image records from the server and caches them in the local MaterialImages table.
 * GetImages sends the customer, image type, image id and an optional version through Net, then
 * hands the ROJson reply to parseImages. parseImages turns each entry of the "Contents" array into
 * an ROImage via parseImage and keys the map by ID in response order. getImagesFromLocal reads the
 * cached rows of one type back. updateLocal writes a map of images into the table, updating rows
 * whose ID exists and inserting the rest, and closes the adapter it is given.
 */
package org.pribeno.rodata;

import app.text.CommonHelpers;

import android.content.ContentValues;
import android.database.Cursor;

import com.galdador.interfaces.ICursorHandler;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.newone.android.OneDbAdapter;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.BaseDaoManager;
import com.libs.utils.BaseAppUtils;
import com.libs.utils.DebugLog;

import java.util.LinkedHashMap;

import org.pribeno.ROJson;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROImageManager extends BaseDaoManager {

	private final String TAG = "ROImageManager";
	/**
	 * Set once by the constructor; passed to Net.getInstance and CommonHelpers.setHostUrl, and
	 * supplies the customer value sent with each request.
	 */
	ImplemetationHolder holder;

	public ROImageManager(ImplemetationHolder holder) {
		this.holder = holder;
	}
	
	/**
	 * Returns an empty map when there is no network, null when the server reply is not successful,
	 * and otherwise the parsed images, so callers must handle all three.
	 */
	public LinkedHashMap<String, ROImage> GetImages(String updateTime, String type, String id) {
		LinkedHashMap<String, ROImage> returnValue = new LinkedHashMap<String, ROImage>();
		if (Utils.hasNetwork()) {
			Net net = Net.getInstance(this.holder);

			StringBuilder strBuilder = new StringBuilder();
			CommonHelpers.setHostUrl(holder, strBuilder, "Others/GetImages", net);
			net.setData("cust", this.holder.getVariableStore().getCust());
			if (updateTime != null && !"".equals(updateTime))
				net.setData("Version", updateTime);
			net.setData("ImgType", type);
			net.setData("ImgID", id);
			// The request goes out only here, after every field has been set on net.
			String json = net.getDataWithAuth();
			ROJson robj = new ROJson(json);
			returnValue = parseImages(robj);
		}

		return returnValue;
	}

	/**
	 * Reads the "Contents" array of a successful reply; a missing or malformed array is logged and
	 * yields an empty map. For entries with IDs A, B, A the map holds A then B, and the first A is
	 * kept.
	 */
	protected LinkedHashMap<String, ROImage> parseImages(ROJson roJson) {
		LinkedHashMap<String, ROImage> result = null;
		// Starting with an empty array means a failed lookup of "Contents" makes the loop below
		// run zero times.
		JSONArray data = new JSONArray();
		JSONObject jo = new JSONObject();

		if (roJson.getSuccess() == true) {
			result = new LinkedHashMap<String, ROImage>();
			try {
				data = roJson.getData().getJSONArray("Contents");
			} catch (JSONException e) {
				DebugLog.Log("getROCImage", CommonHelpers.newBuilderFromString("josn:").append(roJson.toString()).append(" errmsg:").append(e.toString()).toString());
				e.printStackTrace();
			}
			for (int i = 0; i < data.length(); i++) {
				// Store each JSON item in variable
				ROImage image = new ROImage();

				try {
					jo = data.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				image = parseImage(jo);
				if(!result.containsKey(image.getId()))
					result.put(image.getId(), image);

			}
		}

		return result;
	}

	/**
	 * Copies seven fields, each null when absent from the JSON; the expiration date and the group
	 * are not read, so they stay as a new ROImage leaves them.
	 */
	protected ROImage parseImage(JSONObject data) {
		ROImage image = new ROImage();
		String id = ROJson.isFieldExist(data, "ID")==true?ROJson.getStringData(data, "ID"):null;
		image.setId(id);
		
		String author = ROJson.isFieldExist(data, "Author")==true?ROJson.getStringData(data, "Author"):null;
		image.setAuthor(author);
		
		String dateTime = ROJson.isFieldExist(data, "createTime")==true?ROJson.getStringData(data, "createTime"):null;
		image.setDateTime(dateTime);
		
		String url = ROJson.isFieldExist(data, "ImgUrl")==true?ROJson.getStringData(data, "ImgUrl"):null;
		image.setURL(url);
		
		String type = ROJson.isFieldExist(data, "ImgType")==true?ROJson.getStringData(data, "ImgType"):null;
		image.setType(type);
		
		String updateTime = ROJson.isFieldExist(data, "updateTime")==true?ROJson.getStringData(data, "updateTime"):null;
		image.setUpateTime(updateTime);
		
		String status = ROJson.isFieldExist(data, "status")==true?ROJson.getStringData(data, "status"):null;
		image.setStatus(status);
		
		return image;
	}
	
	/**
	 * Locks this instance, not the lock object used by updateLocal, so the two do not exclude each
	 * other. If a column read throws, the setters after it are skipped and the row keeps nulls.
	 * The images of imgType, in ID order; a non-empty id keeps only that image. For duplicate IDs
	 * the first row is kept.
	 */
	public synchronized LinkedHashMap<String, ROImage> getImagesFromLocal(OneDbAdapter db, String id, String imgType) {
		// Final so the anonymous cursor handler can add to it.
		final LinkedHashMap<String, ROImage> result = new LinkedHashMap<String, ROImage>();
		// The query selects by type only; the id filter is applied row by row in fetch, not in the
		// database.
		db.getImagesByType(imgType, OneDbAdapter.MaterialImages.ID, new ICursorHandler() {
			
			@Override
			public boolean onError(Exception ex) {
				return false;
			}
			
			
			@Override
			public boolean fetch(Cursor cursor) {
				ROImage cntn = new ROImage();
				try {
					cntn.setId(cursor.getString(cursor.getColumnIndex("ID")));
					cntn.setExpirationDate(cursor.getString(cursor.getColumnIndex("ExpirationDate")));
					cntn.setAuthor(cursor.getString(cursor.getColumnIndex("Author")));
					cntn.setGroup(cursor.getString(cursor.getColumnIndex("ImageGroup")));					
					cntn.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime")));
					cntn.setURL(cursor.getString(cursor.getColumnIndex("Url")));
					cntn.setType(cursor.getString(cursor.getColumnIndex("Type")));
					cntn.setUpateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
					cntn.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
				} catch(Exception e) {
					e.printStackTrace();
				}
				if((id == null || id.length() == 0 || id.equals(cntn.getId())) && !result.containsKey(cntn.getId()))
					result.put(cntn.getId(), cntn);
				return false;
			}
		});
				
		return result;
	}

	/**
	 * Guards updateLocal so two callers on this instance do not interleave the exists check and
	 * the write for the same ID.
	 */
	protected Object lock = new Object();
	/**
	 * Writes each image by ID: rows already present are updated and the others are inserted. The
	 * adapter is closed in finally, even when a write throws, so callers must not use db after
	 * this returns.
	 */
	public void updateLocal(OneDbAdapter db, LinkedHashMap<String, ROImage> images) {
		synchronized(lock) {
			try
			{
				ContentValues values = new ContentValues();
				for (ROImage cnt : images.values()) {
					BaseAppUtils.debug(TAG, "Image id: " + cnt.getId());
					// Clearing first stops columns from the previous image leaking into this one;
					// because null fields are skipped, an update leaves those columns as they
					// already are in the row.
					values.clear();
					String id = cnt.getId();
					if(cnt.getId() != null ) values.put("ID", cnt.getId());
					if( cnt.getAuthor() != null ) values.put("Author", cnt.getAuthor());
					if( cnt.getDateTime() != null ) values.put("DateTime", cnt.getDateTime());
					if( cnt.getExpirationDate() != null ) values.put("ExpirationDate", cnt.getExpirationDate());
					if( cnt.getGroup() != null ) values.put("ImageGroup", cnt.getGroup());
					if( cnt.getStatus() != null ) values.put("Status", cnt.getStatus());
					if( cnt.getType() != null ) values.put("Type", cnt.getType());
					if( cnt.getURL() != null ) values.put("Url", cnt.getURL());
					if( cnt.getUpateTime() != null ) values.put("UpdateTime", cnt.getUpateTime());
					
					// The update or insert choice is made per image from this check, and the lock
					// keeps the check and the write together against other updateLocal calls.
					if(db.MImagesExists(id)) {
						BaseAppUtils.debug("ROImageManager", "update image --> id: " + cnt.getId());		
						db.update("MaterialImages", values, String.valueOf(cnt.getId()));
					} else {
						BaseAppUtils.debug("ROImageManager", "insert image --> id: " + cnt.getId());
						values.put("ID", cnt.getId());
						db.insert("MaterialImages", values);	
					}
					values.clear();
				}
			} finally
			{
				if(db != null)
					db.close();
			}
		}
	}
}
