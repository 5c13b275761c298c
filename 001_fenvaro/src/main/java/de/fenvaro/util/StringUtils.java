package de.fenvaro.util;

public final class StringUtils {

	private StringUtils() {
	}

	/** Returns true for a non-empty string of the digits 0-9 only. */
	public static final boolean isNumeric(String text) {
		// Compares char codes, so signs, points, spaces and non-ASCII digits all fail.
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) < '0' || text.charAt(i) > '9')
				return false;
		}
		return true;
	}
}
