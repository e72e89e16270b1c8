/*
 * Serializable list of description/number pairs. Each element is a BaseObject that also implements
 * Serializable, so the whole list can be serialized together with its entries.
 */
package com.libs.dataBase;

import com.galdador.logger.Utils.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneNumbers extends ArrayList<PhoneNumbers.PhoneNumber> {
    
	private static final long serialVersionUID = 1L;

	public static class PhoneNumber extends BaseObject implements Serializable{
		private static final long serialVersionUID = 1693368326363750884L;
		/**
		 * Package-private, so other classes in com.libs.dataBase can read these fields without the
		 * getters.
		 */
		String desc;
		String number;
		public String getDesc() {
			return desc;
		}
		public String getNumber() {
			return number;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}
		public void setNumber(String number) {
			this.number = number;
		}
	}

	
	
	
}
