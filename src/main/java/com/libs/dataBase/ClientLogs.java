/*
 * A MyArrayList of ROLogger entries that adds only its own serialVersionUID.
 */
package com.libs.dataBase;

import com.galdador.logger.Utils.ROLogger;
import com.galdador.logger.Utils.MyArrayList;

public class ClientLogs extends MyArrayList<ROLogger> {
	private static final long serialVersionUID = 1765979074184859861L;

	public ClientLogs() {
	}

}
