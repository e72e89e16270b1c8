// Stand-in for the Play-services object wrapper that app.text.CommonHelpers reads from a parcel; not the real library.
package com.google.android.gms.dynamic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** An object handed across a binder. */
public interface IObjectWrapper extends IInterface {

	/** The binder side: wraps a received binder, or gives back the local wrapper it carries. */
	abstract class zza extends Binder implements IObjectWrapper {
		static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

		public static IObjectWrapper zzaq(final IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IObjectWrapper)
				return (IObjectWrapper) local;
			return new IObjectWrapper() {
				@Override
				public IBinder asBinder() {
					return binder;
				}
			};
		}
	}
}
