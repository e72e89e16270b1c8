/*
 * Extends the base variable store with the logged-in user, loaded lazily from SharedPreferences
 * and kept in memory afterwards.
 */
package com.libs.utils;

import com.libs.dataBase.BaseROUser;
import com.libs.dataBase.ROUser;

public class VariableStore extends com.galdador.logger.Utils.VariableStore{

	private static final long serialVersionUID = -9112767717105236006L;
	public final String PREFS_NAME = "CustPrefs" ;         
	ROUser oneUser;
	String prefkeyLonginUser="loginUser";
	
	public VariableStore(){
		
	}
	
	public ROUser getLoginUser(){
		if(oneUser==null){
			
			// Parses the JSON stored under "loginUser" in "CustPrefs". When nothing is stored or
			// parsing yields null, oneUser stays null, so the next call tries again.
			BaseROUser user=Utils.fromJson(Utils.getAppContext().getSharedPreferences(PREFS_NAME, 0).getString(prefkeyLonginUser, null),BaseROUser.class);
			if(user!=null){
				// Copies only email, external id, id, name and level; password, payment channel
				// and login status are not restored.
				oneUser=new ROUser();
				oneUser.setEmail(user.getEmail());
				oneUser.setExternalId(user.getExternalId());
				oneUser.setId(user.getId());
				oneUser.setName(user.getName());
				oneUser.setLevel(user.getLevel());
			}
		}
		return oneUser;
	}
	

}
