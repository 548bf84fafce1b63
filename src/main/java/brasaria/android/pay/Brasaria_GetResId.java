/*
 * Looks up resources by name and type at run time through getIdentifier, in the calling context's
 * package. An unknown name yields 0 for ids and null for strings and drawables.
 */
package brasaria.android.pay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import brasaria.tools.android.logs.Logs;

public class Brasaria_GetResId {

	// 资源不存在时返回 0
	public static int GetId(Context context, String name, String type) {
		// Resolves against the calling context's package name, not this class's package.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	// 资源不存在时返回 null
	public static String GetString(Context context, String name) {
		int id = GetId(context, name, "string");
		if (id == 0) {
			Logs.e("Brasaria_GetResId", "string not found, name == " + name);
			return null;
		}
		return context.getString(id);
	}

	// 资源不存在时返回 null
	public static Drawable GetDrawable(Context context, String name) {
		int id = GetId(context, name, "drawable");
		if (id == 0) {
			return null;
		}
		return context.getResources().getDrawable(id);
	}
}
