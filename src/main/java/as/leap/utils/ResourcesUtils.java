/*
 * Looks up resource ids by name at run time with Resources.getIdentifier, scoped to the context's
 * package. For strings, drawables and dimensions it also loads the value. Every overload without a
 * Context uses LASConfig.getApplicationContext(), so that context must be available before those
 * overloads are called.
 */
package as.leap.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import as.leap.LASConfig;

public class ResourcesUtils {

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists. The id-returning
	 * helpers pass that 0 through unchanged.
	 */
	private static int getResourceId(Context context, String defType, String name) {
		return context.getResources().getIdentifier(name, defType,
				context.getPackageName());
	}

	/**
	 * Resolves the id through the application context, so the view's own context is not consulted.
	 */
	public static View find(View root, String name) {
		return root.findViewById(id(name));
	}

	public static View find(Dialog dialog, String name) {
		return dialog.findViewById(id(name));
	}

	public static int id(Context context, String name) {
		return getResourceId(context, "id", name);
	}

	public static int id(String name) {
		return id(LASConfig.getApplicationContext(), name);
	}

	/**
	 * An unknown name gives id 0, for which getString throws Resources.NotFoundException.
	 */
	public static String str(Context context, String name) {
		return context.getString(getResourceId(context, "string", name));
	}

	public static int strId(String name) {
		return getResourceId(LASConfig.getApplicationContext(), "string", name);
	}

	public static String str(String name) {
		return str(LASConfig.getApplicationContext(), name);
	}

	public static int layout(Context context, String name) {
		return getResourceId(context, "layout", name);
	}

	public static int layout(String name) {
		return layout(LASConfig.getApplicationContext(), name);
	}

	/**
	 * Throws Resources.NotFoundException for an unknown name, because the id is 0.
	 */
	public static Drawable drawable(Context context, String name) {
		return context.getResources().getDrawable(
				getResourceId(context, "drawable", name));
	}

	public static Drawable drawable(String name) {
		return drawable(LASConfig.getApplicationContext(), name);
	}

	public static int dimen(String name) {
		return dimen(LASConfig.getApplicationContext(), name);
	}

	/**
	 * Converts the dimension to whole pixels for the current density; for example, 8dp at density
	 * 2.0 gives 16.
	 */
	public static int dimen(Context context, String name) {
		return context.getResources().getDimensionPixelSize(
				getResourceId(context, "dimen", name));
	}

	/**
	 * Returns the color resource id, not the ARGB value; resolve it with Resources.getColor.
	 */
	public static int color(Context context, String name) {
		return getResourceId(context, "color", name);
	}

	public static int color(String name) {
		return color(LASConfig.getApplicationContext(), name);
	}

	public static int attr(Context context, String name) {
		return getResourceId(context, "attr", name);
	}

	public static int attr(String name) {
		return attr(LASConfig.getApplicationContext(), name);
	}

	public static int anim(Context context, String name) {
		return getResourceId(context, "anim", name);
	}

	public static int anim(String name) {
		return getResourceId(LASConfig.getApplicationContext(), "anim", name);
	}
	
	public static int array(Context context, String name) {
		return getResourceId(context, "array", name);
	}

	public static int array(String name) {
		return getResourceId(LASConfig.getApplicationContext(), "array", name);
	}

	public static int menu(Context context, String name) {
		return getResourceId(context, "menu", name);
	}

	public static int menu(String name) {
		return getResourceId(LASConfig.getApplicationContext(), "menu", name);
	}
}
