package com.galdador.logger.Utils;

import android.location.LocationListener;

/** A location listener that a BaseLocationListener registers; it says whether its screen is in front. */
public interface ILocationListener extends LocationListener {
	boolean isForgroundActive();
}
