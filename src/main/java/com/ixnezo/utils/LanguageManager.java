/*
 * A singleton holding the supported languages, the default one and the one last applied.
 * switchLanguage turns a code into a LanguageId through find, falls back to the default when
 * nothing matches, records the choice for isLanguage and updates the context's resources.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Keeps the languages the app supports and applies the chosen one to a context's resources.
 */
public class LanguageManager {

	/** A language the app can show, with its locale code. */
	public enum LanguageId {
		/**
		 * Codes are compared exactly, so "zh-CN" or "EN" do not match.
		 */
		LANG_ZH("zh"), LANG_EN("en"), LANG_FR("fr");

		private final String code;

		LanguageId(String code) {
			this.code = code;
		}
	}

	private static LanguageManager instance;

	// English and Chinese until Config reads the supported list from the resources
	private List<LanguageId> supportLanguages = new ArrayList<LanguageId>(
			Arrays.asList(LanguageId.LANG_EN, LanguageId.LANG_ZH));
	private LanguageId defLanguage = LanguageId.LANG_EN;
	// the language last applied by switchLanguage
	private LanguageId curLanguage = LanguageId.LANG_EN;

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public void setSupportLanguage(List<LanguageId> ids) {
		// Copies the list, so later changes to the caller's list do not affect it.
		supportLanguages = new ArrayList<LanguageId>(ids);
	}

	public List<LanguageId> getSupportLanguages() {
		// Returns the list itself, so changes a caller makes to it change the supported set.
		return supportLanguages;
	}

	public void setDefLanguage(LanguageId id) {
		defLanguage = id;
	}

	public String getDefLanguage() {
		return defLanguage.code;
	}

	public boolean isSupportLanguage(String language) {
		// Only the supported list is searched; "fr" is rejected until LANG_FR is added with
		// setSupportLanguage.
		return find(language) != null;
	}

	/** Whether the language now shown is id. */
	public boolean isLanguage(LanguageId id) {
		return curLanguage == id;
	}

	/**
	 * Shows language (the default language when it is not supported) in the context's resources
	 * and returns the code of the language applied.
	 */
	public String switchLanguage(Context context, String language) {
		LanguageId id = find(language);
		if (id == null) {
			// The default is used even when it is not in the supported list.
			id = defLanguage;
		}
		curLanguage = id;
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		// Only a language is set, with no country, for example Locale("zh").
		conf.setLocale(new Locale(id.code));
		// Changes the configuration of this context's Resources object only.
		res.updateConfiguration(conf, res.getDisplayMetrics());
		return id.code;
	}

	private LanguageId find(String language) {
		for (LanguageId id : supportLanguages) {
			if (id.code.equals(language)) {
				return id;
			}
		}
		return null;
	}
}
