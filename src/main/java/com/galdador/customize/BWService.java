/*
 * Service that gives the base class this package's shared ImplemetationHolder.
 */
package com.galdador.customize;

import com.libs.utils.BaseService;

public class BWService extends BaseService {

	@Override
	public com.galdador.logger.Utils.ImplemetationHolder getImplemetationHolder() {
		return Utils.getImplemetationHolder();
	}
}
