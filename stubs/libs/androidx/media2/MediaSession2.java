// Stand-in for the androidx.media2 session class whose ControllerInfo app.text.CommonHelpers prints; not the real library.
package androidx.media2;

/** A media session; ControllerInfo describes a controller connected to it. */
public class MediaSession2 {
	public static final class ControllerInfo {
		private final String packageName;

		public ControllerInfo(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public String toString() {
			return "ControllerInfo {pkg=" + packageName + "}";
		}
	}
}
