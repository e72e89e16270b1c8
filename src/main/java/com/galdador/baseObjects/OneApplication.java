package com.galdador.baseObjects;

import android.app.Application;

import com.galdador.logger.Utils.Utils;
import com.galdador.util.ImplemetationHolder;

/** The apps' Application: gives the framework its context as soon as the process starts. */
public abstract class OneApplication extends Application {

	public abstract ImplemetationHolder getImplemetationHolder();

	@Override
	public void onCreate() {
		Utils.setAppContext(this);
		super.onCreate();
	}
}
