/*
 * Static console logger gated by one shared enabled flag, which every output path checks; error
 * logging also sends the throwable's stack trace to standard error.
 */
package de.fenvaro.util;

public final class Log {

	private static boolean enabled = true;

	public static final void logObject(Object anObject, String logData) {
		// A null object is skipped silently, since there is no class to print.
		if (anObject == null)
			return;
		print(anObject.getClass() + " - " + logData);
	}

	public static final void logPrefixed(String logPrefix, String logData) {
		print(logPrefix + logData);
	}

	public static final void print(String data) {
		if (enabled)
			System.out.println(data);
	}

	public static final void logError(String logData, Throwable exception) {
		if (enabled) {
			System.out.println("[ERROR] - " + logData);
			exception.printStackTrace();
		}
	}

	/**
	 * The flag is static, so this switches logging for every caller.
	 */
	public static final void setEnabled(boolean enabled) {
		Log.enabled = enabled;
	}
}
