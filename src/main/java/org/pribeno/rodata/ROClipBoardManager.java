/*
 * Wraps the server's ClipBoards and ClipBoardContents endpoints. Each public request method checks
 * Utils.hasNetwork(), takes a Net from the shared implementationHolder, sets the URL to the
 * configured host plus an endpoint path, adds form fields, calls getDataWithAuth and wraps the
 * reply in ROJson. Several methods report only the reply's success flag. The fetch methods instead
 * pass the reply to private static parsers, which walk the array under data and build ROClipBoard,
 * ROClipBoardContent, ROClipBoardMember or ROClipBoardInvite objects one element at a time.
 * Offline or failed calls give defaults such as false, -1, "0", an empty array or a blank object,
 * except getClipBoards, which gives null offline.
 */
package org.pribeno.rodata;

import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.libs.utils.DebugLog;

import org.pribeno.ROJson;
import org.pribeno.Validator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ROClipBoardManager {
	
	
	/**
	 * Supplies both the Net instance and the ROConfig host that every request URL starts with;
	 * nothing here checks it for null, so with a null holder the getROConfig() call on it throws a
	 * NullPointerException.
	 */
	ImplemetationHolder implementationHolder = null;
	
	public ROClipBoardManager(ImplemetationHolder implementationHolder){
		this.implementationHolder = implementationHolder;
	}
	
	
	/**
	 * Returns the InvitationID read back from the reply's data. It stays "0" when offline, when
	 * the success flag is false, or when reading InvitationID throws; in that last case the raw
	 * reply is logged.
	 */
	public String AcceptInvitation(String aInvitationID)
	{
		String	result	= "0";
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/AcceptInvitation/");
			lNet.setData("InvitationID", aInvitationID);
			
			String	myRet	= lNet.getDataWithAuth();
			ROJson	lJson	= new ROJson(myRet);
			if(lJson.getSuccess())
			{
				try
				{
					result=lJson.getData().getString("InvitationID");
				}catch(JSONException e)
				{
					DebugLog.Log("AcceptInvitation", "json:"+myRet+" errmsg:"+e.toString());
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public ROClipBoardInvite[] GetInvitations()
	{
		// Preset to an empty array so offline callers get length 0 rather than null.
		ROClipBoardInvite[]	result	= new ROClipBoardInvite[0];
		if(Utils.hasNetwork()){
			Net		myNet	= Net.getInstance(implementationHolder);

			myNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/GetInvitations/");
			
			String	myRet	= myNet.getDataWithAuth();
			result=getInvitation(new ROJson(myRet));
		}
		return result;
	}
	
	public boolean Invite(String[] aUserIDs, String aID)
	{
		boolean	result	= false;
		// The length test comes before the join because with zero IDs myID would stay empty and
		// substring(0, -1) would throw. A null array is only dereferenced when the network check
		// passes.
		if(Utils.hasNetwork()&&(aUserIDs.length>0))
		{
			String	myID="";
			for(String aUserID : aUserIDs)
			{
				// Builds "id|id|…|" with a trailing bar, e.g. {"7","12"} gives "7|12|".
				myID	= myID + aUserID + "|"; 
			}
			// The loop ran at least once, so myID ends in "|" and dropping its last character
			// turns "7|12|" into "7|12".
			myID=myID.substring(0, myID.length()-1);
			
			Net		lNet	= Net.getInstance(implementationHolder);
			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/Invite/");
			lNet.setData("ID", aID);
			lNet.setData("UserIDs", myID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	public boolean RejectInvitation(String aInvitationID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/RejectInvitation/");
			lNet.setData("InvitationID", aInvitationID);
			
			String	myRet	= lNet.getDataWithAuth();		
			result	= new ROJson(myRet).getSuccess();		
		}
		// reports whether the server accepted the rejection
		return result;
	}
	
	/**
	 * True only when online and the server's reply carries the success flag.
	 */
	public boolean	addClipBoard(String aName)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/Add/");
			lNet.setData("Name", aName);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	/**
	 * Yields the new content ID from the reply, or -1 when offline, when the reply fails, when
	 * data has no ID, or when ID cannot be read as an int.
	 */
	public int addContent(String aClipBoardID, String aContentID)
	{
		int		result	= -1;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/Add/");
			lNet.setData("ClipBoardID", aClipBoardID);
			lNet.setData("ContentID", aContentID);
			
			String	myRet	= lNet.getDataWithAuth();
			ROJson	lJson	= new ROJson(myRet);
			if(lJson.getSuccess())
			{
				// Checking for the key first means a reply without an ID leaves -1 without
				// reaching the catch.
				if(lJson.checkData("ID"))
				{
					try
					{
						result	= lJson.getData().getInt("ID");
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Offline this returns a default-constructed content; online the reply goes to
	 * parseJsonStringToContent, which unwraps a nested Content string.
	 */
	public ROClipBoardContent getClipBoardContentByID(String aClipboardContentID)
	{
		ROClipBoardContent	result	= new ROClipBoardContent();
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/GetByID/");
			lNet.setData("ID", aClipboardContentID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= parseJsonStringToContent(lRet);
		}
		return result;
	}
	
	/**
	 * The reply is handed to parseJsonStringToContents, which accepts either a success-wrapped
	 * Contents list or a bare content object.
	 */
	public ROClipBoardContent[]	getClipBoardContents(String aClipBoardID)
	{
		ROClipBoardContent[]	result	= new ROClipBoardContent[0];
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/GetByClipBoardID/");
			lNet.setData("ClipBoardID", aClipBoardID);
			
			String lRet	= lNet.getDataWithAuth();
			
			result	= parseJsonStringToContents(lRet);
		}
		return result;
	}
	
	/**
	 * Offline gives an empty array; otherwise the ContentIDs list under data is returned as
	 * strings.
	 */
	public String[]	getClipBoardContentIDs(String aClipBoardID)
	{
		String[]	result	= new String[0];
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/GetIDs/");
			lNet.setData("ClipBoardID", aClipBoardID);
			
			String lRet	= lNet.getDataWithAuth();
			
			result	= parseJsonStringToContentIDs(lRet);
		}
		
		return result;
	}
	
	/**
	 * The public overload does the request; the private static getClipBoardMembers(ROJson) of the
	 * same name does the parsing.
	 */
	public ROClipBoardMember[] getClipBoardMembers(String aID)
	{
		ROClipBoardMember[] result = new ROClipBoardMember[0];
		if(Utils.hasNetwork()){
			Net		myNet	= Net.getInstance(implementationHolder);

			myNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/GetMembers/");
			myNet.setData("ID", aID);
			
			String	myRet	= myNet.getDataWithAuth();
			
			result	= getClipBoardMembers(new ROJson(myRet));
		}
		return result;
	}
	
	/**
	 * Unlike the other list fetchers this returns null, not an empty array, when offline, so
	 * callers must test for null. Online it delegates to getClipBoardsString, which checks the
	 * network again.
	 */
	public ROClipBoard[] getClipBoards()
	{
		ROClipBoard[]	result	= null;
		if(Utils.hasNetwork()){
			result		= parseJsonString(getClipBoardsString());
		}
		return result;
	}

	/**
	 * Returns the raw reply text, or "" offline; that text can later be passed to parseJsonString.
	 */
	public String	getClipBoardsString()
	{
		String result	= "";
		if(Utils.hasNetwork()){
			Net		myNet	= Net.getInstance(implementationHolder);

			myNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/GetAll/");
			result	= myNet.getDataWithAuth();			
		}

		return result;
	}

	/**
	 * Ownership is read from the success flag alone, so a failed request and "not owner" both give
	 * false.
	 */
	public boolean isOwner(String aID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		myNet	= Net.getInstance(implementationHolder);

			myNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/IsOwner/");
			myNet.setData("ID", aID);
			
			String	myRet	= myNet.getDataWithAuth();		
			result	= (new ROJson(myRet)).getSuccess();
		}
		return result;
	}
	
	/**
	 * Accepts two shapes. A success-wrapped reply yields every entry of data.ClipBoards.
	 * Otherwise, if Validator accepts the text and it parses to an object whose ID is present and
	 * not JSON null, that object becomes a one-element array. Anything else yields an empty array.
	 */
	public	ROClipBoard[]	parseJsonString(String aJsonString)
	{
		ROClipBoard[]	result	= new ROClipBoard[0];
		
		ROJson	json	= new ROJson(aJsonString);
		if(json.getSuccess())
		{
			result	= getROClipBoard(json);
		}else
		{
			if(Validator.validate(aJsonString))
			{
				JSONObject	myJObject	= new JSONObject();
				try {
					myJObject	= new JSONObject(aJsonString);
					// isNull is true both for a missing key and for an explicit JSON null, so
					// either leaves the result empty.
					if(!myJObject.isNull("ID"))
					{
						result	= new ROClipBoard[1];
						result[0]	= parseClipBoardFromJSON(myJObject);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		return result;
	}

	/**
	 * Sizes the result from data.ClipBoards and parses each element. If reading the array throws,
	 * ClipBoards keeps the empty JSONArray made above, so the loop runs zero times and the empty
	 * result is returned.
	 */
	private static ROClipBoard[] getROClipBoard(ROJson json)
	{
		ROClipBoard[]	result	= new ROClipBoard[0];
		JSONArray	ClipBoards	= new JSONArray();
		JSONObject ClipBoard	= new JSONObject();
		if(json.getSuccess())
		{
			try {
				ClipBoards	= json.getData().getJSONArray("ClipBoards");

				result	= new ROClipBoard[ClipBoards.length()];				
				
			} catch (JSONException e) {
				DebugLog.Log("getROClipBoard", "json:"+json.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}
		}
		
		// The loop bound is the same array that sized result, so result[i] stays in range.
		for(int i=0; i<ClipBoards.length(); i++)
		{
			ROClipBoard temp_ROClipBoard	= new ROClipBoard();
			try {
				ClipBoard	= ClipBoards.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			temp_ROClipBoard	= parseClipBoardFromJSON(ClipBoard);
			result[i]	= temp_ROClipBoard;
		}
		return result;
	}
	
	/**
	 * Same pattern as getROClipBoard, reading the Contents array and parsing each element as
	 * clipboard content.
	 */
	private static ROClipBoardContent[] getROClipBoardContent(ROJson json)
	{
		ROClipBoardContent[]	result	= new ROClipBoardContent[0];
		JSONArray	Contents	= new JSONArray();
		JSONObject Content	= new JSONObject();
		if(json.getSuccess())
		{
			try {
				Contents	= json.getData().getJSONArray("Contents");
				
				result	= new ROClipBoardContent[Contents.length()];				
				
			} catch (JSONException e) {
				DebugLog.Log("getROClipBoardContent", "json:"+json.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}
		}
		
		for(int i=0; i<Contents.length(); i++)
		{
			ROClipBoardContent temp_ROClipBoardContent	= new ROClipBoardContent();
			try {
				Content	= Contents.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			temp_ROClipBoardContent	= parseClipBoardContentFromJSON(Content);
			result[i]	= temp_ROClipBoardContent;
		}
		return result;
	}
	
	/**
	 * Reads data.ContentIDs. Each entry is fetched with getString, and one that throws is stored
	 * as "" so the array keeps its length.
	 */
	private static String[] getROClipBoardContentIDs(ROJson json)
	{
		String[]	result	= new String[0];
		JSONArray	IDs	= new JSONArray();
		if(json.getSuccess())
		{
			try {
				JSONObject	data	= json.getData();
				IDs	= data.getJSONArray("ContentIDs");
				
				result	= new String[IDs.length()];				
				
			} catch (JSONException e) {
				DebugLog.Log("getROClipBoardContent", "json:"+json.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}
		}
		
		for(int i=0; i<IDs.length(); i++)
		{
			String	ID	= "";
			try {
				ID	= IDs.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			 result[i]	= ID;
		}
		return result;
	}
	
	/**
	 * Same pattern as getROClipBoard, reading data.Members and building one ROClipBoardMember per
	 * element.
	 */
	private static ROClipBoardMember[] getClipBoardMembers(ROJson json)
	{
		ROClipBoardMember[]	result	= new ROClipBoardMember[0];
		JSONArray	Members	= new JSONArray();
		JSONObject	Member	= new JSONObject();
		if(json.getSuccess())
		{
			try {
				Members	= json.getData().getJSONArray("Members");
				
				result	= new ROClipBoardMember[Members.length()];
				
			} catch (JSONException e) {
				DebugLog.Log("getClipBoardMembers", "json:"+json.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}
		}
		
		for(int i=0; i<Members.length(); i++)
		{
			ROClipBoardMember temp_ROClipBoardMember	= new ROClipBoardMember();
			try {
				Member	= Members.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			temp_ROClipBoardMember	= parseClipBoardMemberFromJSON(Member);
			result[i]	= temp_ROClipBoardMember;
		}
		return result;
	}
	
	
	/**
	 * Always keeps the raw JSON text. OwnerID, Name and ID are applied together only when all
	 * three strings are non-empty; otherwise the object keeps its defaults apart from that text.
	 */
	private static ROClipBoard parseClipBoardFromJSON(JSONObject crbJson)
	{
		ROClipBoard crb	= new ROClipBoard();
		crb.setJsonstring(crbJson.toString());
		
		String OwnerID	= com.galdador.logger.Utils.ROJson.getStringData(crbJson, "OwnerID");
		String Name	= com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Name");
		String ID	= com.galdador.logger.Utils.ROJson.getStringData(crbJson, "ID");
		
		if(OwnerID.length()>0 && Name.length()>0 && ID.length()>0)
		{
			crb.setROClipBoard(OwnerID, Name, ID);
		}
		
		return crb;
	}
	
	/**
	 * Sets the member only when Name, UserID and FacebookID keys all exist. UserID is read as a
	 * string and converted with Integer.parseInt, so "42" becomes 42. A non-numeric value raises
	 * NumberFormatException, which this catch does not handle, so it reaches the caller.
	 */
	private static ROClipBoardMember parseClipBoardMemberFromJSON(JSONObject crbJson)
	{
		ROClipBoardMember crb	= new ROClipBoardMember();
		
		if(crbJson.has("Name") && crbJson.has("UserID") && crbJson.has("FacebookID"))
		{
			try {
				crb.setClipBoardMember(crbJson.getString("Name"), Integer.parseInt(crbJson.getString("UserID")), crbJson.getString("FacebookID"));
			} catch (JSONException e) {
				DebugLog.Log("parseClipBoardMemberFromJSON", "json:"+crbJson.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}			
		}
		return crb;
	}

	/**
	 * Copies five string fields without checks. The JSON keys "Username" and "ClipboardName" must
	 * match the server's spelling exactly, and they differ in case from the setter names.
	 */
	private static ROClipBoardInvite parseInviteFromJSON(JSONObject crbJson)
	{
		ROClipBoardInvite crb	= new ROClipBoardInvite();
			

		crb.setClipBoardID(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "ClipBoardID"));
		crb.setUserID(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "UserID"));
		crb.setUserName(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Username"));
		crb.setID(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "ID"));
		crb.setClipBoardName(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "ClipboardName"));
		
		return crb;
	}
	
	/**
	 * Needs both the success flag and an Invitations entry in data. The value is read with
	 * getString and parsed again as a JSON array, so each element must be an object. With a failed
	 * reply, or no Invitations entry, the result is empty.
	 */
	private static ROClipBoardInvite[] getInvitation(ROJson json)
	{
		ROClipBoardInvite[]	result	= new ROClipBoardInvite[0];
		JSONArray	lInvitations	= new JSONArray();
		JSONObject	data	= new JSONObject();
		if(json.getSuccess()&&json.checkData("Invitations"))
		{
			try {
				lInvitations	= new JSONArray(json.getData().getString("Invitations"));
				result	= new ROClipBoardInvite[lInvitations.length()];	
			} catch (JSONException e) {
				DebugLog.Log("getInvitation", "json:"+json.toString()+" errmsg:"+e.toString());
				e.printStackTrace();
			}
			
			for(int i=0; i<lInvitations.length(); i++)
			{
				ROClipBoardInvite	temp	= new ROClipBoardInvite();
				try {
					data	= lInvitations.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				temp	= parseInviteFromJSON(data);
				result[i]	= temp;
			}		
		}
		return result;
	}
	
	
	/**
	 * Maps server keys onto the content object and keeps the raw JSON. Several keys differ from
	 * the setter names: "Image" goes to ImgURL, "Link" to URL, "Abstract" to Summary, and
	 * "ImageHeight"/"ImageWidth" to height and width. ClipBoardID, ID, OwnerID, MemberID and the
	 * image sizes are read as ints.
	 */
	private static ROClipBoardContent parseClipBoardContentFromJSON(JSONObject crbJson)
	{
		ROClipBoardContent crb	= new ROClipBoardContent();
		crb.setJsonstring(crbJson.toString());
		
		
		crb.setAuther(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Auther"));
		crb.setClipBoardID(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "ClipBoardID"));
		crb.setID(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "ID"));
		crb.setDateTime(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "DateTime"));
		crb.setFulltext(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Fulltext"));
		crb.setImgURL(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Image"));
		crb.setTitle(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Title"));
		crb.setURL(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Link"));
		crb.setOwnerID(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "OwnerID"));
		crb.setMemberID(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "MemberID"));
		crb.setSummary(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Abstract"));
		crb.setHeight(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "ImageHeight"));
		crb.setWidth(com.galdador.logger.Utils.ROJson.getIntData(crbJson, "ImageWidth"));
		crb.setHighlight(com.galdador.logger.Utils.ROJson.getStringData(crbJson, "Highlight"));
		return crb;
	}
	
	/**
	 * Posts the clipboard ID to ClipBoards/Quit/ and reports the success flag.
	 */
	public boolean	quitClipboard(String aID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/Quit/");
			lNet.setData("ID", aID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	/**
	 * Same request shape as quitClipboard but against ClipBoards/Remove/.
	 */
	public boolean	removeClipboard(String aID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/Remove/");
			lNet.setData("ID", aID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	public boolean	removeContent(String aContentID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/Remove/");
			lNet.setData("ID", aContentID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	/**
	 * The clipboard goes under the "ID" field and the member under "UserID".
	 */
	public boolean	removeMember(String aClipBoardID, String aUserID)
	{
		boolean	result	= false;
		if(Utils.hasNetwork()){
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/RemoveMember/");
			lNet.setData("ID", aClipBoardID);
			lNet.setData("UserID", aUserID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();
		}
		return result;
	}
	
	/**
	 * Sends the new Name together with the clipboard ID to ClipBoards/Set/; true only on a
	 * successful reply.
	 */
	public boolean	setClipBoard(String aID, String aName)
	{
		boolean	result	= false;
		if(Utils.hasNetwork())
		{
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoards/Set/");
			lNet.setData("Name", aName);
			lNet.setData("ID", aID);
			
			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();			
		}
		return result;
	}
	
	/**
	 * Sends the highlight text for one content ID; the result is the success flag only.
	 */
	public boolean	setHighlight(String aID, String aHighlight)
	{
		boolean	result	= false;
		if(Utils.hasNetwork())
		{
			Net		lNet	= Net.getInstance(implementationHolder);

			lNet.setUrl(implementationHolder.getROConfig().getHost() + "ClipBoardContents/SetHighlight/");
			lNet.setData("ID", aID);
			lNet.setData("Highlight", aHighlight);		

			String	lRet	= lNet.getDataWithAuth();
			result	= (new ROJson(lRet)).getSuccess();			
		}
		return result;
	}

	
	
	/**
	 * Treats raw as a bare content object with no ROJson envelope. Text that does not parse
	 * returns a default ROClipBoardContent.
	 */
	public ROClipBoardContent	parseStringToContent(String	raw)
	{
		ROClipBoardContent	result	= new ROClipBoardContent();
		JSONObject	myJObject	= new JSONObject();
		try {
			myJObject	= new JSONObject(raw);
			result	= parseClipBoardContentFromJSON(myJObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	private static String[]	parseJsonStringToContentIDs(String jsonstring)
	{
		ROJson	myROJson	= new ROJson(jsonstring);
		return getROClipBoardContentIDs(myROJson);		
	}
	
	/**
	 * Mirrors parseJsonString for content. A success-wrapped reply yields data.Contents; otherwise
	 * validated text whose object has an ID becomes a one-element array, and anything else gives
	 * an empty array.
	 */
	public static ROClipBoardContent[]	parseJsonStringToContents(String jsonstring)
	{
		ROClipBoardContent[]	result	= new ROClipBoardContent[0];

		ROJson	json	= new ROJson(jsonstring);
		if(json.getSuccess())
		{
			result	= getROClipBoardContent(json);
		}else
		{
			if(Validator.validate(jsonstring))
			{
				JSONObject	myJObject	= new JSONObject();
				try {
					myJObject	= new JSONObject(jsonstring);
					if(com.galdador.logger.Utils.ROJson.checkData(myJObject, "ID"))
					{
						result	= new ROClipBoardContent[1];
						result[0]	= parseClipBoardContentFromJSON(myJObject);
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}
		}
		return result;
	}
	
	/**
	 * Here data.Content holds the content object as JSON text, so it is parsed a second time. If
	 * either the read or the parse throws, data stays the empty object made above, and the parse
	 * still runs on it. Without the success flag or a Content entry, a default content is
	 * returned.
	 */
	private static ROClipBoardContent parseJsonStringToContent(String jsonstring)
	{
		ROClipBoardContent result	= new ROClipBoardContent();

		ROJson	json	= new ROJson(jsonstring);
		if(json.getSuccess())
		{
			JSONObject	data	= new JSONObject();
			if(json.checkData("Content")){
				String	myContent	= "";
				try {
					myContent	= json.getData().getString("Content");
				} catch (JSONException e1) {
					DebugLog.Log("getROClipBoardContent", "json:"+json.toString()+" errmsg:"+e1.toString());
					e1.printStackTrace();
				}
				 try
				{
					data	= new JSONObject(myContent);
				} catch (JSONException e) {
					DebugLog.Log("getROClipBoardContent", "json:"+json.toString()+" errmsg:"+e.toString());
					e.printStackTrace();
				}
				result	= parseClipBoardContentFromJSON(data);
			}
		}
		return result;
	}

}
