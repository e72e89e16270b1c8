/*
 * Loads the user's notifications from User/GetNotifications and turns the JSON into Notification
 * objects. When the network is up, the public GetNotifications fetches with authentication and
 * passes the response to the private static overload. That overload walks the Notifications array
 * and calls parseNotificationFromJSON for each element. The results, with the response's error
 * message and code, are wrapped in an ROObject. A failure to parse an element is printed and
 * leaves a default or partly filled Notification, rather than failing the whole list.
 */
package org.pribeno;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.libs.utils.ROSocialType;

import org.pribeno.rodata.ROObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager{

	ImplemetationHolder implementationHolder;

	public NotificationManager(ImplemetationHolder implementationHolder) 
	{
		this.implementationHolder = implementationHolder;
	}
	
	private static Notification[] GetNotifications(ROJson rojson)
	{
		// Stays empty when the response failed or has no Notifications array, so the loop below
		// does nothing.
		Notification[] notifications = new Notification[0];
		
		JSONArray data = new JSONArray();
		JSONObject notification = new JSONObject();
		
		if(rojson.getSuccess()){
			try {
				data = rojson.getData().getJSONArray("Notifications");
				notifications = new Notification[data.length()];
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		for(int i =0; i<notifications.length; i++)
		{
			// Kept as a default Notification if the element cannot be read as a JSON object.
			notifications[i] = new Notification();
			try{
				// Each element is read as a string and then parsed again into an object.
				notification = new JSONObject(data.getString(i));
				notifications[i] = parseNotificationFromJSON(notification);
			}catch(JSONException e)	{
				e.printStackTrace();
			}
		}
		return notifications;
	}
	
	/**
	 * Reads ContentType and Title first, then picks fields by Type. Share, Like, Dislike and
	 * Invite need UserID, UserName and an id key. If any of these is missing, a JSONException
	 * skips setNotification and the Notification keeps its default fields. An unknown or missing
	 * Type matches no branch and gives the same result.
	 */
	private static Notification parseNotificationFromJSON(JSONObject json)	{
		Notification notification  = new Notification();
		NotificationType type = null;
		ROSocialType shareto;
		String userID, userName, id, title="";
		String cotenttype = ROJson.getStringData(json, "ContentType");
		title = ROJson.getStringData(json, "Title");		
		// Enum.valueOf throws IllegalArgumentException for a "Type" string with no matching
		// constant; the type is then left null.
		try {
			type = NotificationType.valueOf(ROJson.getStringData(json, "Type"));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		if(type == NotificationType.Share){
			try {
				userID = json.getString("UserID");
				userName = json.getString("UserName");
				id = json.getString("ContentID");
				title = ROJson.getStringData(json, "ContentTitle");
				// ShareTo must name an ROSocialType constant; otherwise valueOf throws
				// IllegalArgumentException, which is caught below.
				shareto = ROSocialType.valueOf(json.getString("ShareTo"));
				notification.setNotification(type, userID, userName, id, title, shareto, cotenttype);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else if(type == NotificationType.Like){			
			try {
				userID = json.getString("UserID");
				userName = json.getString("UserName");
				id = json.getString("ContentID");
				title = ROJson.getStringData(json, "ContentTitle");
				notification.setNotification(type, userID, userName, id, title, cotenttype);
			} catch (JSONException e) {
				e.printStackTrace();
			} 			
		}
		else if(type == NotificationType.Dislike){
			
			try {
				userID = json.getString("UserID");
				userName = json.getString("UserName");
				id = json.getString("ContentID");
				title = ROJson.getStringData(json, "ContentTitle");
				notification.setNotification(type, userID, userName, id, title, cotenttype);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}	
		else if(type == NotificationType.AddSection)
		{
			// These are comma-separated lists: "a,b" gives {"a","b"}, while an empty string gives
			// a single empty element, not an empty array.
			String KeyWordstring = ROJson.getStringData(json, "Keywords");
			String SourcesString = ROJson.getStringData(json, "Sources");
			String[] keywords =	KeyWordstring.split(",");
			String[] sources = SourcesString.split(",");
			try {
				// A section notification is filled only when all four keys are present; otherwise
				// it keeps its defaults.
				if(json.has("UserID") && json.has("UserName") && json.has("SectionID") && json.has("SectionTitle")){
					userID = json.getString("UserID");
					userName = json.getString("UserName");
					id = json.getString("SectionID");
					title = json.getString("SectionTitle");
					notification.setNotification(type, userID, userName, id, title,keywords,sources, cotenttype);
				}
						
			} catch (JSONException e) {
				e.printStackTrace();
			} 			
		}
		else if(type == NotificationType.Invite)
		{
			try {
				userID = json.getString("UserID");
				userName = json.getString("UserName");
				// Invitations use InvitationID as the id and read the top-level Title.
				id = json.getString("InvitationID");
				title = ROJson.getStringData(json, "Title");
				notification.setNotification(type, userID, userName, id, title, cotenttype);
			} catch (JSONException e) {
				e.printStackTrace();
			}						
		}	
		return notification;
	}
	
	public ROObject<Notification> GetNotifications(){
		// Built from an empty string so the error fields below can still be read when no request
		// is made.
		ROJson rojson = new ROJson("");
		ROObject<Notification> rObject = new ROObject<Notification>();
		Notification[] notifications = new Notification[0];
		
		if(Utils.hasNetwork()){
			Net n = Net.getInstance(implementationHolder);			
			n.setUrl(implementationHolder.getROConfig().getHost() + "User/GetNotifications");
			String json = n.getDataWithAuth();
			rojson = new ROJson(json);
			notifications = GetNotifications(rojson);
		}
		// With no network this gives an empty array, with the error fields taken from the
		// empty-string ROJson.
		rObject.setROObject(notifications);
		rObject.setError(rojson.getErrmsg(), rojson.getErrorCode());
		return rObject;
		
	}	
}
