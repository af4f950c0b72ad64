package alnorix.controlyourcallsplus.types;

import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;

public class NumberTypeConverter {

	/**
	 * Turns a contact phone type given as text (Phone.TYPE_*, as the call log caches it) into a
	 * number type. Text that is not a number throws NumberFormatException.
	 */
	public static PhoneNumberType toPhoneNumberType(String type) {
		PhoneNumberType returnValue;
		switch (Integer.parseInt(type)) {
			case Phone.TYPE_MOBILE:
			case Phone.TYPE_WORK_MOBILE:
				returnValue = PhoneNumberType.MOBILE;
				break;
			case Phone.TYPE_HOME:
			case Phone.TYPE_WORK:
				returnValue = PhoneNumberType.FIXED_LINE;
				break;
			default:
				returnValue = PhoneNumberType.UNKNOWN;
				break;
		}
		return returnValue;
	}
}
