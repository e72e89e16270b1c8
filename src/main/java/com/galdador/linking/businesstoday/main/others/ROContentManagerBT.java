/*
 * App-specific content manager that fixes the extra argument of the base queries to this app's
 * values, and maps source content types onto the app's own codes. It also fetches a customised ad
 * block from the "ADs/GetADs" endpoint and parses its JSON fields into an ADBlock.
 * ImplemetationHolder creates it and uses it for ads, and LoadContentTaskBT uses it for section
 * contents.
 */
package com.galdador.linking.businesstoday.main.others;

import app.text.CommonHelpers;

import com.galdador.customize.ROContentManagerForBW;
import com.galdador.logger.Utils.Net;
import com.galdador.logger.Utils.ROJson;

import java.util.LinkedHashMap;

import org.pribeno.rodata.ADBlock;
import org.pribeno.rodata.ROContent;
import org.json.JSONObject;

public class ROContentManagerBT extends  ROContentManagerForBW {
	public ROContentManagerBT(com.galdador.util.ImplemetationHolder implementationHolder) {
		super(implementationHolder);
	}
	@Override
	protected String convertType(String contentOrgType) {
		try {
			String type = contentOrgType;
			switch (Integer.parseInt(contentOrgType)) {
			case 0:
				type = "3";
				break;
			case 1:
				type = "2";
				break;
			case 2:
				type = "1";
				break;
			default:
				break;
			}
			return type;
		} catch (Exception e) {
		}
		return contentOrgType;
	}
	
	/**
	 * Keeps the full JSON text in the block alongside the five fields copied from it.
	 */
	protected ADBlock parseADBlock(JSONObject json) {
		ADBlock block = new ADBlock();
		block.setJsonstring(json.toString());
		block.setImageUrl(ROJson.getStringData(json, "ImageUrl"));
		block.setLinkUrl(ROJson.getStringData(json, "LinkUrl"));
		block.setAdType(ROJson.getStringData(json, "ADType"));
		block.setIssuedId(ROJson.getStringData(json, "issuedId"));
		block.setMemberID(ROJson.getStringData(json, "memberID"));
		return block;
	}
	
	@Override
	public ROContent getContentsByContentID(final String contentID) {
		// The search, section and single-content queries all pass "1" as their extra argument, in
		// place of any section value from the caller.
		return super.getContentsByContentID(contentID, "1");
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySearchKeyWord(String keywords, int startIndex, int pageCount) {
		return getContentsBySearchKeyWord("1", keywords, startIndex, pageCount, "");
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySectionID(int sectionID, int startIndex, int pageCount) {
		return super.getContentsBySectionID(false, sectionID, startIndex, pageCount, "1");
	}

	@Override
	public LinkedHashMap<String, ROContent> getContentsBySectionID(boolean bypassCache, int sectionID, int startIndex, int pageCount, String section, String logics) {
		return super.getContentsBySectionID(bypassCache, sectionID, startIndex, pageCount, "1", logics);
	}

	/**
	 *  BT廣告
	 */
	public ADBlock getCustomizedAD(final String cust, final String adType) {
		// Without network no request is made and null is returned. A result is built only when the
		// response reports success.
		ADBlock aDBlock = null;
		
		if (com.galdador.logger.Utils.Utils.hasNetwork()) {
			final Net net = Net.getInstance(config);
			final StringBuilder url = new StringBuilder();
			CommonHelpers.setHostUrl(config, url, "ADs/GetADs", net);
			
			// The cust value sent is read from the variable store, and the ad type comes from the
			// caller.
			net.setData("cust", config.getVariableStore().getCust());
			net.setData("ADType", adType);
			String dataWithAuth;
			try {
				// If the authenticated request throws, the error is printed and dataWithAuth stays
				// null, which is still handed to ROJson.
				dataWithAuth = net.getDataWithAuth();
			} catch (final Exception ex) {
				ex.printStackTrace();
				dataWithAuth = null;
			}
			final ROJson json = new org.pribeno.ROJson(dataWithAuth);
			if (json.getSuccess()) {
				aDBlock = parseADBlock(json.getData());
			}
		}
		return aDBlock;
	}

	@Override
	public LinkedHashMap<String, ROContent> getNewContentsBySectionID(
			String extraStr, int sectionID, String previousLastUpdTime,
			String xmlPath) {
		// Always passes "2" to the base method, whatever extraStr the caller gives.
		return super.getNewContentsBySectionID("2", sectionID, previousLastUpdTime, xmlPath);
	}

	
}
