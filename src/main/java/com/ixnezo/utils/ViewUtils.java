/*
 * Static helpers for views. inject reads the activity's ContentView annotation to set its layout,
 * then walks the activity's own classes field by field and fills each annotated field with a view,
 * a resource or a preference. injectField picks the source, and getResource reads the resource by
 * its declared type. The drawable builders share the state arrays, and the order of states in each
 * list decides which drawable wins. The keyboard helpers hide the input method for a view's
 * window, or show it for an edit box after a delay.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixnezo.annotation.ContentView;
import com.ixnezo.annotation.PreferenceInject;
import com.ixnezo.annotation.ResInject;
import com.ixnezo.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * View helpers: the annotation injector (ContentView, ViewInject, ResInject, PreferenceInject),
 * state drawables and colours built in code, and the soft keyboard.
 */
public class ViewUtils {
	private static final int[] STATE_DISABLED = { -android.R.attr.state_enabled };
	private static final int[] STATE_SELECTED = { android.R.attr.state_selected };
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
	private static final int[] STATE_FOCUSED = { android.R.attr.state_focused };
	private static final int[] STATE_NORMAL = {};

	/**
	 * Sets the activity's ContentView layout and fills its annotated fields: views by id (looked
	 * up inside parentId when given), resources and, for a PreferenceActivity, preferences by key.
	 */
	public static void inject(Activity activity) {
		// getClass gives the runtime subclass, so the annotation on the concrete activity is the
		// one used.
		Class<?> cls = activity.getClass();
		ContentView contentView = cls.getAnnotation(ContentView.class);
		if (contentView != null) {
			// The layout is set before any field is filled, because the view lookups depend on it.
			activity.setContentView(contentView.value());
		}
		// Stops below Activity, so only the app's own classes are scanned, from the subclass
		// upward; fields declared in a base activity are filled too.
		for (Class<?> c = cls; c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				try {
					injectField(activity, field);
				} catch (Exception e) {
					Log.Annotation.e("inject " + field.getName() + " failed", e);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static void injectField(Activity activity, Field field) throws IllegalAccessException {
		// A field carrying more than one annotation gets only the first one found, in the order
		// view, resource, preference.
		Object value = null;
		ViewInject viewInject = field.getAnnotation(ViewInject.class);
		ResInject resInject = field.getAnnotation(ResInject.class);
		PreferenceInject preferenceInject = field.getAnnotation(PreferenceInject.class);
		if (viewInject != null) {
			// parentId 0 means there is no parent; a parent that cannot be found also falls back
			// to a search of the whole activity.
			View parent = viewInject.parentId() == 0 ? null : activity.findViewById(viewInject.parentId());
			// findViewById gives null for a missing id, and that null is still written to the
			// field.
			value = parent == null ? activity.findViewById(viewInject.value()) : parent.findViewById(viewInject.value());
		} else if (resInject != null) {
			value = getResource(activity.getResources(), resInject);
		} else if (preferenceInject != null && activity instanceof PreferenceActivity) {
			value = ((PreferenceActivity) activity).findPreference(preferenceInject.value());
		} else {
			// Fields without an annotation, and PreferenceInject fields on an activity that is not
			// a PreferenceActivity, are left unchanged.
			return;
		}
		// Lets private fields be written.
		field.setAccessible(true);
		field.set(activity, value);
	}

	@SuppressWarnings("deprecation")
	private static Object getResource(Resources res, ResInject inject) {
		int id = inject.id();
		switch (inject.type()) {
		case Boolean:
			return res.getBoolean(id);
		case Color:
			return res.getColor(id);
		case Dimension:
			return res.getDimension(id);
		case Drawable:
			return res.getDrawable(id);
		case Integer:
			return res.getInteger(id);
		case StringArray:
			return res.getStringArray(id);
		default:
			// Any other type is read as a string.
			return res.getString(id);
		}
	}

	/** A rounded rectangle with a stroke. */
	public static GradientDrawable buildShapeStrokeDrawable(int strokeColor, int solidColor, int strokeWidth,
			float cornerRadius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(solidColor);
		drawable.setStroke(strokeWidth, strokeColor);
		drawable.setCornerRadius(cornerRadius);
		return drawable;
	}

	/** A circle with a stroke. */
	public static GradientDrawable buildShapeStrokeCircleDrawable(int strokeColor, int solidColor, float strokeWidth) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(solidColor);
		drawable.setStroke(Math.round(strokeWidth), strokeColor);
		return drawable;
	}

	/** Drawables for the disabled, selected, pressed and normal states; a null state is left out. */
	public static Drawable buildStateListDrawable(Drawable disable, Drawable select, Drawable press, Drawable normal) {
		// A StateListDrawable uses the first entry whose states match, so the disabled entry is
		// checked first and the empty normal set must come last.
		StateListDrawable drawable = new StateListDrawable();
		if (disable != null) {
			drawable.addState(STATE_DISABLED, disable);
		}
		if (select != null) {
			drawable.addState(STATE_SELECTED, select);
		}
		if (press != null) {
			drawable.addState(STATE_PRESSED, press);
		}
		if (normal != null) {
			// An empty state set matches every state, so anything added after it would never be
			// used.
			drawable.addState(STATE_NORMAL, normal);
		}
		return drawable;
	}

	/** Plain colours for the disabled, selected, pressed and normal states. */
	public static Drawable buildColorBackgroundDrawable(int disable, int select, int press, int normal) {
		// All four colours are always given, so no state is left out.
		return buildStateListDrawable(new ColorDrawable(disable), new ColorDrawable(select), new ColorDrawable(press),
				new ColorDrawable(normal));
	}

	/** Text colours for the disabled, selected, pressed and normal states. */
	public static ColorStateList buildColorStateListDrawable(int disable, int select, int press, int normal) {
		// Same order as the drawables, with the empty normal set last; a view that is both
		// selected and pressed therefore takes the select colour.
		int[][] states = { STATE_DISABLED, STATE_SELECTED, STATE_PRESSED, STATE_NORMAL };
		return new ColorStateList(states, new int[] { disable, select, press, normal });
	}

	/** The press drawable while the view is focused or pressed, the disable one when disabled. */
	public static Drawable buildFocuseStateDrawable(Drawable normal, Drawable press, Drawable disable) {
		StateListDrawable drawable = new StateListDrawable();
		// There are no null checks here: all three drawables are added.
		drawable.addState(STATE_DISABLED, disable);
		drawable.addState(STATE_FOCUSED, press);
		drawable.addState(STATE_PRESSED, press);
		drawable.addState(STATE_NORMAL, normal);
		return drawable;
	}

	/** The drawable tinted by state with the colours. */
	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		// mutate gives this drawable its own state, so the tint does not spread to other drawables
		// from the same resource; callers must use the returned drawable.
		Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTintList(wrapped, colors);
		return wrapped;
	}

	public static void tryHideSoftInput(Context context, View view) {
		// Without a view there is no window token, so there is nothing to hide.
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Focuses the edit box and opens the keyboard for it after delayMs. */
	public static void tryShowSoftInput(final EditText editText, int delayMs) {
		// The request runs on the view's thread after delayMs; focus is requested first, because
		// showSoftInput acts for the focused view.
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				editText.requestFocus();
				InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, delayMs);
	}
}
