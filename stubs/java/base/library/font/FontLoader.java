// Stand-in for the base library's font loader: typefaces from the app's assets/fonts folder.
package base.library.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads bundled fonts by file name, e.g. "flux_normal.otf" for assets/fonts/flux_normal.otf.
 */
public class FontLoader {

	/**
	 * Sets the named bundled font on the view.
	 */
	public static void loadFont(TextView view, String name) {
		view.setTypeface(Typefaces.get(view.getContext(), name));
	}

	/**
	 * Cache of bundled fonts: each is read from the assets once.
	 */
	public static class Typefaces {

		private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

		public static synchronized Typeface get(Context context, String name) {
			Typeface typeface = cache.get(name);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
				cache.put(name, typeface);
			}
			return typeface;
		}
	}
}
