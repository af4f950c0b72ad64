package alnorix.controlyourcallsplus.util;

public class PhoneNumberUtils {

	/**
	 * The number without the separators people write in it: spaces, '-', '(' and ')'. This is the
	 * form the settings store and the look-ups compare.
	 */
	public static String normalizeNumber(String number) {
		return number.replaceAll("[\\s\\-()]", "");
	}

	/**
	 * Turns the "~" that saveSettings() writes for a comma back into ",".
	 */
	public static String restoreNumber(String number) {
		return number.replace("~", ",");
	}
}
