package com.vallaza.metastudio.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * EdmResourceBundle manages Messages for this package.
 */
public class EdmResourceBundle {

	/**
	 * Searched in order; the first bundle holding the key wins.
	 */
	private static String [] bundles = {"edm-platform-messages"};

	/**
	 * Static, so a locale passed to any constructor applies to every later getMessage call. Null
	 * means the default locale.
	 */
	private static Locale locale = null;

	public EdmResourceBundle(Locale locale) {
		this.locale = locale;
	}

	public EdmResourceBundle() {
	}

	/**
	 * Returns null when no bundle has the key.
	 */
	public static String getMessage(String key) {
		String result = null;
		for(String bundle : bundles) {
			if(bundle != null) {
				result = getFromBundle(locale, bundle, key);
				if(null != result) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Get resource string from specified bundle.
	 *
	 * @param Locale loc - locale to be used, the default locale if null
	 * @param String bundleName - resource bundle name
	 * @param String key - resource key
	 *
	 * @return String - resource string
	 */
	private static String getFromBundle(Locale loc, String bundleName, String key) {
		String result = null;

		// A missing bundle or key is printed and gives a null result instead of an exception.
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName, loc != null ? loc : Locale.getDefault());
			if (bundle != null) {
				result = bundle.getString(key);
			}
		} catch (MissingResourceException exc) {
			System.out.println(exc.getMessage());
		}

		return result;
	}

}
