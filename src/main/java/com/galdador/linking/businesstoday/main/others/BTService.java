/*
 * Service that gives its base class the shared ImplemetationHolder, built lazily by this package's
 * Utils.
 */
package com.galdador.linking.businesstoday.main.others;

import com.libs.utils.BaseService;

public class BTService extends BaseService {

	@Override
	public com.galdador.logger.Utils.ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
	
}
