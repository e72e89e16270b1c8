/*
 * Wraps the library login: the returned user is copied into a new ROUser through a JSON round
 * trip, then checked for a login on another device.
 */
package org.pribeno;

import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;
import com.libs.framworks.BaseActivity;

import java.util.Date;

public class ROLogin extends com.libs.utils.ROLogin{

	@Override
	public com.libs.dataBase.ROUser UserLogin(String strUsername, String strExternalId,
			String strPaymentMode, Boolean bp) throws Exception {
		 com.libs.dataBase.ROUser user = com.galdador.logger.Utils.Utils.fromJson(com.galdador.logger.Utils.Utils.toJson(super.UserLogin(strUsername, strExternalId, strPaymentMode, bp),true), com.libs.dataBase.ROUser.class,true);
		 
		//已在其他平台登入在本機不處理自動登入
		 
		 if(user != null && bp == false && user.getLogginStatus().equals("0"))
		 {
	 	
			 // When bp is false and the login status is "0", the stored user in the config is
			 // cleared and an automatic message is registered.
			 this.getImplementationHolder().getOneConfig().setOneUser(null);
			 BaseActivity.registerAutoMessage("您已經由其他裝置登入，系統將自動為您由此裝置進行登出。");
		 }
		 else if(user != null)
		 {
			 // Otherwise a non-null user gets the payment-mode argument as its password and the
			 // current time as its last login check date.
			 user.setPassword(strPaymentMode);
			 user.setLastLoginCheckDate(new Date());
		 }

		 return user;		

	}
	
	ImplemetationHolder getImplementationHolder()
	{
		// Casts the inherited implementationHolder to the ImplemetationHolder type imported here.
		return (ImplemetationHolder)implementationHolder;
	}

}
