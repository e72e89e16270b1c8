/*
 * App settings store: the constructor turns develop mode off and registers the SKU for all
 * channels. It also supplies the embedded configuration string and fixes preview mode off. The two
 * public constants name state keys.
 */
package com.galdador.linking.businesstoday.main.others;

public class VariableStore extends com.galdador.customize.VariableStore {
	private static final long serialVersionUID = 1481263039983364786L;
	public static final String OPENING_STATE = "OPENING_STATE";
	public static final String FIRST_DOWNLOAD_STATE = "FIRST_DOWNLOAD_STATE";
	public VariableStore() {
		com.galdador.logger.Utils.Utils.setDevelopMode(false);
		// Maps the "SkuAllChannels" key to this app's store product id.
		getSkusDefined().put("SkuAllChannels", "bteread_all_magzine");
	}


	@Override
	protected String getConfigsString() {
		boolean flag = com.galdador.logger.Utils.Utils.getDevelopMode() || getForcePreviewMode();
		// Returns the same embedded configuration string in every case.
		return "j11Oh2Jn1tqOjOLdND6MSEb8gyqR7dzCSTrkdG3BpyRuhrO+4rVe9pVXVhu+KTlH9kYv2D4lE5hFYps+A2iNMQGk5uFLOp7+GhVohfFEmWLIIGNuspIbIU4pWVe9aGgaTGJLoL8w7eQknVFcnJWTtpzNViL9KLd0vgotzNcLj/8WaWijSWBhyhjkrq8mtJ0mwJvwqEB7iHjfgqYFBGTSqeRcHUFQCwZ0haWGtTJKcyFu45oNDg7qugp/bVBPqILfqVI5nam1+LMoP+RFzpNyc7vu55PejWn6tWBJREnavw+4cXO9YUgRdqXlwrp42IneD2fbDlvf0UneYJ/6uZsjlNRyRauMh7VCHM4cob3BFbcIbf0XdOz1I22iuXhuvnORpQeCw1QDLFbSUE0awgO676nZ1CkNV2wCUEKrkF1LAEJZccFa+gOGZu1MRHrzVQh/hGm0GM9whzur+vAeRlGVbekI1G0OAluW6F4PU0IWrw9pFfXESqi0gG7ot0U9Pje44Jyc/PLyZD3U3/kmhplpvcBQ0f4oYD0zAiTcJ3Cd7IaNgaHGMx07DIAb+wUkxBc+7BW7JwH57ycNiF42zxEHQ195uWosr5FyAbS16998S56JIe9jIVS7dvC0izItp8c2fxC/xv3UqFyvDICWa1YX0PK3M9J8UzuU8gQS8vqVC28ZhXWmrugncpj/AxC4CYjHJdFPsq9jwVa7uZV7+M5NYCe+e+ztMtLznhp8v6DU3fTZIdSqtT0qQ+WIZRTqAMYXpIxlMHqVxwVAK+CeHIBPa6HcNuMMQIZfM81/w1bsLAkLLTJvVs3gxWZ4069iWtBrNuxeN5Sa4SltClgTQnpcc126cz8g3mBmR9ByaC+SGdSqQQzlZTiQ64g4rFelD1qDyi5Fs2DefmgoBAu1FJj87WMoXG/mq2MR7f0hu9yaarVkOxz7SX7ZhY+xLdshNbb3Z4Lv8cfyvW3Yxxj/U/5vH0kvwbbg1Jv6Zw1b7UpDMHEb8XNouqYJsHXNeeTxnK2h";
	}
	@Override
	public boolean getForcePreviewMode(){
		// Preview mode is never forced for this app.
		return false;
	}
}
