// Stand-in for a hidden androidx.media2 binder interface that app.text.CommonHelpers reads from a parcel; not the real library.
package androidx.media2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A media controller reached through a binder. */
public interface IMediaController2 extends IInterface {

	abstract class Stub extends Binder implements IMediaController2 {
		static final String DESCRIPTOR = "androidx.media2.IMediaController2";

		public static IMediaController2 asInterface(final IBinder binder) {
			if (binder == null)
				return null;
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IMediaController2)
				return (IMediaController2) local;
			return new IMediaController2() {
				@Override
				public IBinder asBinder() {
					return binder;
				}
			};
		}
	}
}
