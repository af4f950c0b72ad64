/*
 * Holds the app's call, SMS and data limit settings in one lazily created shared instance. The
 * constructor loads them from a private SharedPreferences file, and saveSettings writes them back.
 * Setters only change the in-memory fields, so callers must call saveSettings to persist them; the
 * password is the exception, written at once by setPassword and clearPassword. The per-category
 * call, minute and distinct-number limits are also copied into the shared LimitCategory constants
 * at load and by each matching setter, so code reading LimitCategory sees the same values.
 * Incoming numbers are sorted into limit buckets through the VIP list and the flat rate type,
 * using libphonenumber with the stored country when the caller gives no number type.
 */
package alnorix.controlyourcallsplus.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.AESObfuscator;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import alnorix.controlyourcallsplus.model.CallCategory;
import alnorix.controlyourcallsplus.model.DataCategory;
import alnorix.controlyourcallsplus.model.LimitCategory;
import alnorix.controlyourcallsplus.model.NumberEntry;
import alnorix.controlyourcallsplus.types.FlatRateType;
import alnorix.controlyourcallsplus.types.NumberTypeConverter;
import alnorix.controlyourcallsplus.types.PeriodType;
import alnorix.controlyourcallsplus.types.ToastPosition;
import alnorix.controlyourcallsplus.types.WidgetTapAction;
import alnorix.controlyourcallsplus.util.DateUtils;
import alnorix.controlyourcallsplus.util.PasswordKeys;
import alnorix.controlyourcallsplus.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Every scalar field initializer is replaced by a value from the constructor. Only the three lists
 * keep their initial objects, which the constructor fills, and initialDate stays null when no date
 * is stored.
 */
public class CallLimitSettings {
	/**
	 * Set once by getInstance and never cleared, so every later caller shares the same fields and
	 * lists.
	 */
	private static CallLimitSettings instance = null;
	private long alreadyReceivedData = 0;
	private long alreadySentData = 0;
	private int callSecondsToAdd = 0;
	private boolean cancelCallsAtLimit = false;
	private DataOptions dataOptions = null;
	private String country = null;
	private int dataCheckPeriod = 0;
	private int firstDayOfBilling = 1;
	private int firstDayOfBillingForData = 1;
	private FlatRateType flatRateType = FlatRateType.NORMAL;
	private boolean hasCallsLimit = false;
	private boolean hasSmsLimit = false;
	private DateTime initialDate = null;
	private int limitInCalls = 0;
	private int landlineLimitInMinutes = 0;
	private int landlineLimitInCalls = 0;
	private int limitInMinutes = 0;
	private int mobileLimitInMinutes = 0;
	private int mobileLimitInCalls = 0;
	private PeriodType periodType = null;
	private PhoneNumberUtil phoneNumberUtil = null;
	private long receivedDataLimit = 0;
	/**
	 * Region codes known to libphonenumber; replaced in the constructor and handed out as an array
	 * by getAccounts.
	 */
	private Set supportedRegions = new HashSet();
	private boolean roundDurationToMinutes = false;
	private long sentDataLimit = 0;
	/**
	 * Backing store for every field. setPassword and clearPassword also write to it directly and
	 * commit on their own.
	 */
	private SharedPreferences preferences = null;
	private boolean showHours = true;
	private boolean showToastOnNewCall = true;
	private int smsLimit = 0;
	/**
	 * Holds NumberEntry objects in a raw List, so readers cast each element, as the lookup methods
	 * below do.
	 */
	private List vipSmsList = new ArrayList();
	private long totalDataLimit = 0;
	private int unitedFreeMinutes = 0;
	private List unitedList = new ArrayList();
	private int unitedWarnSecondsBeforeLimit = 0;
	private boolean vibrateWarnAtLimit = true;
	private List vipList = new ArrayList();
	private int weekdayLimitInCalls = 0;
	private int weekdayLimitInMinutes = 0;
	private int weekendLimitInCalls = 0;
	private int weekendLimitInMinutes = 0;
	private String password = null;
	private int weekFirstDay = 1;
	private boolean blockAllCallsOnLimitReached;
	private boolean allCallsAreValid;
	private int differentNumbersCalledLimit;
	private int differentMobileNumbersCalledLimit;
	private int differentLandlineNumbersCalledLimit;
	private int differentWeekdayNumbersCalledLimit;
	private int differentWeekendNumbersCalledLimit;
	private ToastPosition newCallToastPosition;
	private WidgetTapAction widgetTapAction;
	/**
	 * The device ANDROID_ID and the package name are captured once and used, together with
	 * PasswordKeys.SALT, only as key inputs for the password transform in setPassword and
	 * checkPassword.
	 */
	private String androidId = null;
	private String packageName = null;
	
	/**
	 * Reads every setting from the preferences, rebuilds the three number lists from their
	 * comma-joined strings, then mirrors the limits into LimitCategory. Each valueOf on a stored
	 * enum name throws IllegalArgumentException if the text is not a constant of that enum, so
	 * stored names must match the enum constants.
	 */
	private CallLimitSettings(Context context) {
		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		packageName = context.getPackageName();
		preferences = context.getSharedPreferences("CallometerPrefs", Context.MODE_PRIVATE);
		// Numbers and names are kept under separate keys and paired by index: the i-th name
		// belongs to the i-th number.
		String vipNumbers = preferences.getString("vipNumbersList", null);
		String vipNames = preferences.getString("vipNamesList", null);
		String vipSMSNumbers = preferences.getString("vipSmsNumbersList", null);
		String vipSMSNames = preferences.getString("vipSmsNamesList", null);
		// Lists are stored as comma separated values, with commas inside names escaped as "~"
		if (vipNumbers != null && vipNumbers.length() > 0) {
			String[] numbers = vipNumbers.split(",");
			// The -1 limit keeps trailing empty names, so an entry with a blank name still lines
			// up with its number. For example, names "Ann," split into ["Ann", ""], where a plain
			// split would give only ["Ann"]. A "~" in a stored name turns back into a comma.
			String[] names = vipNames.split(",", -1);
			for (int i = 0; i < numbers.length; i++) {
				vipList.add(new NumberEntry(names[i].replace("~", ","), PhoneNumberUtils.restoreNumber(numbers[i])));
			}
		}
		if (vipSMSNumbers != null && vipSMSNumbers.length() > 0) {
			String[] numbers = vipSMSNumbers.split(",");
			String[] names = vipSMSNames.split(",", -1);
			for (int i = 0; i < numbers.length; i++) {
				vipSmsList.add(new NumberEntry(names[i].replace("~", ","), PhoneNumberUtils.restoreNumber(numbers[i])));
			}
		}
		// Enums are stored by name; a missing period type falls back to MONTH.
		periodType = PeriodType.valueOf(preferences.getString("periodType", PeriodType.MONTH.toString()));
		limitInMinutes = preferences.getInt("limitInMinutes", 0);
		mobileLimitInMinutes = preferences.getInt("mobileLimitInMinutes", 0);
		landlineLimitInMinutes = preferences.getInt("landlineLimitInMinutes", 0);
		hasCallsLimit = preferences.getBoolean("hasCallsLimit", false);
		// When hasCallsLimit is off, every calls-count limit loads as 0 whatever is stored:
		// overall, mobile, landline and, further down, weekday and weekend. LimitCategory
		// therefore gets no calls limit, while minute limits are read regardless of the flag.
		limitInCalls = hasCallsLimit ? preferences.getInt("limitInCalls", 0) : 0;
		mobileLimitInCalls = hasCallsLimit ? preferences.getInt("mobileLimitInCalls", 0) : 0;
		landlineLimitInCalls = hasCallsLimit ? preferences.getInt("landlineLimitInCalls", 0) : 0;
		vibrateWarnAtLimit = preferences.getBoolean("vibrateWarnAtLimit", true);
		// A missing key yields true here, replacing the field's initial false.
		cancelCallsAtLimit = preferences.getBoolean("cancelCallsAtLimit", true);
		firstDayOfBilling = preferences.getInt("firstDayOfBilling", 1);
		// The data billing day falls back to the call billing day just read, so both cycles match
		// until set apart. For example, firstDayOfBilling 15 and no data key give 15.
		firstDayOfBillingForData = preferences.getInt("firstDayOfBillingForData", firstDayOfBilling);
		flatRateType = FlatRateType.valueOf(preferences.getString("flatRateType", FlatRateType.NORMAL.name()));
		hasSmsLimit = preferences.getBoolean("hasSMSLimit", false);
		smsLimit = preferences.getInt("SMSLimit", 0);
		roundDurationToMinutes = preferences.getBoolean("roundDurationToMinutes", false);
		showHours = preferences.getBoolean("showHours", false);
		showToastOnNewCall = preferences.getBoolean("showToastOnNewCall", true);
		receivedDataLimit = preferences.getLong("receivedDataLimit", 0);
		sentDataLimit = preferences.getLong("sentDataLimit", 0);
		totalDataLimit = preferences.getLong("totalDataLimit", 0);
		// A missing value gives 60, which getDataCheckPeriodIndex reports as index 4.
		dataCheckPeriod = preferences.getInt("dataCheckPeriod", 60);
		weekdayLimitInCalls = hasCallsLimit ? preferences.getInt("weekdayLimitInCalls", 0) : 0;
		weekdayLimitInMinutes = preferences.getInt("weekdayLimitInMinutes", 0);
		weekendLimitInCalls = hasCallsLimit ? preferences.getInt("weekendLimitInCalls", 0) : 0;
		weekendLimitInMinutes = preferences.getInt("weekendLimitInMinutes", 0);
		alreadyReceivedData = preferences.getLong("alreadyReceivedData", 0);
		alreadySentData = preferences.getLong("alreadySentData", 0);
		callSecondsToAdd = preferences.getInt("callSecondsToAdd", 0);
		password = preferences.getString("password", null);
		weekFirstDay = preferences.getInt("weekFirstDay", 1);
		blockAllCallsOnLimitReached = preferences.getBoolean("blockAllCallsOnLimitReached", false);
		allCallsAreValid = preferences.getBoolean("allCallsAreValid", false);
		// Without a stored country, the SIM's ISO country code from TelephonyManager is used.
		// getNumberType later turns it into a calling code.
		country = preferences.getString("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso());
		dataOptions = new DataOptions(preferences);
		phoneNumberUtil = PhoneNumberUtil.getInstance();
		supportedRegions = phoneNumberUtil.getSupportedRegions();
		String unitedNumbers = preferences.getString("unitedNumbersList", null);
		String unitedNames = preferences.getString("unitedNamesList", null);
		if (unitedNumbers != null && unitedNumbers.length() > 0) {
			String[] numbers = unitedNumbers.split(",");
			String[] names = unitedNames.split(",", -1);
			for (int i = 0; i < numbers.length; i++) {
				unitedList.add(new NumberEntry(names[i].replace("~", ","), PhoneNumberUtils.restoreNumber(numbers[i])));
			}
		}
		unitedFreeMinutes = preferences.getInt("unitedFreeMinutes", 0);
		unitedWarnSecondsBeforeLimit = preferences.getInt("unitedWarnSecondsBeforeLimit", 0);
		// saveSettings stores the start date as DateTime.toString() text, which is parsed back
		// here; with no stored text, initialDate stays null.
		String dateString = preferences.getString("initialDate", null);
		if (dateString != null) {
			initialDate = new DateTime(dateString);
		}
		differentNumbersCalledLimit = preferences.getInt("differentNumbersCalledLimit", 0);
		differentMobileNumbersCalledLimit = preferences.getInt("differentMobileNumbersCalledLimit", 0);
		differentLandlineNumbersCalledLimit = preferences.getInt("differentLandlineNumbersCalledLimit", 0);
		differentWeekdayNumbersCalledLimit = preferences.getInt("differentWeekdayNumbersCalledLimit", 0);
		differentWeekendNumbersCalledLimit = preferences.getInt("differentWeekendNumbersCalledLimit", 0);
		// The LimitCategory constants carry their own limit values shared across the app. They are
		// filled here at load, and each matching setter below updates both the field and the
		// constant so the two stay equal.
		LimitCategory.ALL.setCallsLimit(limitInCalls);
		LimitCategory.ALL.setMinutesLimit(limitInMinutes);
		LimitCategory.ALL.setDifferentNumbersLimit(differentNumbersCalledLimit);
		LimitCategory.LANDLINE.setCallsLimit(landlineLimitInCalls);
		LimitCategory.LANDLINE.setMinutesLimit(landlineLimitInMinutes);
		LimitCategory.LANDLINE.setDifferentNumbersLimit(differentLandlineNumbersCalledLimit);
		LimitCategory.MOBILE.setCallsLimit(mobileLimitInCalls);
		LimitCategory.MOBILE.setMinutesLimit(mobileLimitInMinutes);
		LimitCategory.MOBILE.setDifferentNumbersLimit(differentMobileNumbersCalledLimit);
		LimitCategory.WEEKDAY.setCallsLimit(weekdayLimitInCalls);
		LimitCategory.WEEKDAY.setMinutesLimit(weekdayLimitInMinutes);
		LimitCategory.WEEKDAY.setDifferentNumbersLimit(differentWeekdayNumbersCalledLimit);
		LimitCategory.WEEKEND.setCallsLimit(weekendLimitInCalls);
		LimitCategory.WEEKEND.setMinutesLimit(weekendLimitInMinutes);
		LimitCategory.WEEKEND.setDifferentNumbersLimit(differentWeekendNumbersCalledLimit);
		newCallToastPosition = ToastPosition.valueOf(preferences.getString("newCallToastPosition", ToastPosition.CENTER.toString()));
		widgetTapAction = WidgetTapAction.valueOf(preferences.getString("widgetTapAction", WidgetTapAction.UPDATE.toString()));
	}

	/**
	 * Lazily creates the single instance under a class-level lock, with a second null check so two
	 * first callers build only one. The Context of the first call fixes the preferences, package
	 * name and device id for the process; contexts passed later are ignored.
	 */
	public static CallLimitSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (CallLimitSettings.class) {
				if (instance == null) instance = new CallLimitSettings(context);
			}
		}
		return instance;
	}

	public int getUnitedWarnSecondsBeforeLimit() {
		return unitedWarnSecondsBeforeLimit;
	}

	/**
	 * Returns the live list, not a copy; changes made through it are written by the next
	 * saveSettings, as with getVipSmsList and getUnitedList.
	 */
	public List getVipList() {
		return vipList;
	}

	/**
	 * Which counts matter depends on flatRateType. BY_PHONE_TYPE needs a positive mobile or
	 * landline count, BY_WEEKDAY a positive weekday or weekend count, and any other type the
	 * overall count; in every case hasCallsLimit must be on. For example, BY_WEEKDAY with weekday
	 * 0 and weekend 10 gives true when the flag is set.
	 */
	public boolean isCallsLimitSet() {
		switch (flatRateType) {
			case BY_PHONE_TYPE:
				return hasCallsLimit && (mobileLimitInCalls > 0 || landlineLimitInCalls > 0);
			case BY_WEEKDAY:
				return hasCallsLimit && (weekdayLimitInCalls > 0 || weekendLimitInCalls > 0);
			default:
				return hasCallsLimit && limitInCalls > 0;
		}
	}

	/**
	 * Same split by flatRateType as isCallsLimitSet, but minute limits have no on/off flag, so any
	 * positive value counts.
	 */
	public boolean isMinutesLimitSet() {
		switch (flatRateType) {
			case BY_PHONE_TYPE:
				return mobileLimitInMinutes > 0 || landlineLimitInMinutes > 0;
			case BY_WEEKDAY:
				return weekdayLimitInMinutes > 0 || weekendLimitInMinutes > 0;
			default:
				return limitInMinutes > 0;
		}
	}

	/**
	 * Same split again for the distinct-number limits, also without a flag; 0 means no limit.
	 */
	public boolean isDifferentNumbersLimitSet() {
		switch (flatRateType) {
			case BY_PHONE_TYPE:
				return differentMobileNumbersCalledLimit > 0 || differentLandlineNumbersCalledLimit > 0;
			case BY_WEEKDAY:
				return differentWeekdayNumbersCalledLimit > 0 || differentWeekendNumbersCalledLimit > 0;
			default:
				return differentNumbersCalledLimit > 0;
		}
	}

	public boolean isCancelCallsAtLimit() {
		return cancelCallsAtLimit;
	}

	/**
	 * Data limits have no flag; any nonzero value counts as set, including a negative one.
	 */
	public boolean hasReceivedDataLimit() {
		return receivedDataLimit != 0;
	}

	public boolean isRoundDurationToMinutes() {
		return roundDurationToMinutes;
	}

	public boolean hasSentDataLimit() {
		return sentDataLimit != 0;
	}

	/**
	 * The SMS limit needs both the flag and a positive count.
	 */
	public boolean isSmsLimitSet() {
		return hasSmsLimit && (smsLimit > 0);
	}

	public boolean hasTotalDataLimit() {
		return totalDataLimit != 0;
	}

	public boolean isVibrateWarnAtLimit() {
		return vibrateWarnAtLimit;
	}

	/**
	 * The five data option checks and setters delegate to DataOptions, which reads from and saves
	 * into the same preferences.
	 */
	public boolean isDataOptionEnabledE() {
		return dataOptions.isOptionEEnabled();
	}

	public boolean isDataOptionEnabledD() {
		return dataOptions.isOptionDEnabled();
	}

	public boolean isDataOptionEnabledC() {
		return dataOptions.isOptionCEnabled();
	}

	public boolean isDataOptionEnabledB() {
		return dataOptions.isOptionBEnabled();
	}

	public boolean isDataOptionEnabledA() {
		return dataOptions.isOptionAEnabled();
	}

	/**
	 * Writes every in-memory setting back through one editor and commits once. The three lists are
	 * joined into parallel number and name strings, with any comma inside a value replaced by "~"
	 * so the constructor's split sees one field per entry. The password is not written here;
	 * setPassword and clearPassword handle it.
	 */
	public void saveSettings() {
		StringBuilder vipList_numbers = new StringBuilder();
		StringBuilder vipList_names = new StringBuilder();
		StringBuilder vipSmsList_numbers = new StringBuilder();
		StringBuilder vipSmsList_names = new StringBuilder();
		StringBuilder unitedList_numbers = new StringBuilder();
		StringBuilder unitedList_names = new StringBuilder();
		SharedPreferences.Editor spe = preferences.edit();
		Iterator iterator = vipList.iterator();
		while (iterator.hasNext()) {
			NumberEntry n = (NumberEntry) iterator.next();
			// A separator goes before every entry but the first, so two entries give "n1,n2" and
			// "a1,a2". An empty list gives empty strings, which the constructor treats like a
			// missing list.
			if (vipList_numbers.length() > 0) {
				vipList_numbers.append(",");
				vipList_names.append(",");
			}
			// Numbers are saved in normalizeNumber form, the same form the lookup methods apply to
			// incoming numbers before comparing.
			vipList_numbers.append(PhoneNumberUtils.normalizeNumber(n.getNumber()).replace(",", "~"));
			vipList_names.append(n.getName().replace(",", "~"));
		}

		iterator = vipSmsList.iterator();
		while (iterator.hasNext()) {
			NumberEntry n = (NumberEntry) iterator.next();
			if (vipSmsList_numbers.length() > 0) {
				vipSmsList_numbers.append(",");
				vipSmsList_names.append(",");
			}
			vipSmsList_numbers.append(PhoneNumberUtils.normalizeNumber(n.getNumber()).replace(",", "~"));
			vipSmsList_names.append(n.getName().replace(",", "~"));
		}

		iterator = unitedList.iterator();
		while (iterator.hasNext()) {
			NumberEntry n = (NumberEntry) iterator.next();
			if (unitedList_numbers.length() > 0) {
				unitedList_numbers.append(",");
				unitedList_names.append(",");
			}
			unitedList_numbers.append(PhoneNumberUtils.normalizeNumber(n.getNumber()).replace(",", "~"));
			unitedList_names.append(n.getName().replace(",", "~"));
		}
		// Caps the warning lead time at the free allowance in seconds before saving. With 5 free
		// minutes (300 s), a warning of 400 s becomes 300, while 200 stays 200. This changes the
		// field itself, not only the stored value.
		if (unitedWarnSecondsBeforeLimit > unitedFreeMinutes * 60)
			unitedWarnSecondsBeforeLimit = unitedFreeMinutes * 60;
		spe.putString("periodType", periodType.toString());
		spe.putString("vipNamesList", vipList_names.toString());
		spe.putString("vipNumbersList", vipList_numbers.toString());
		spe.putString("vipSmsNamesList", vipSmsList_names.toString());
		spe.putString("vipSmsNumbersList", vipSmsList_numbers.toString());
		spe.putString("unitedNamesList", unitedList_names.toString());
		spe.putString("unitedNumbersList", unitedList_numbers.toString());
		spe.putInt("limitInMinutes", limitInMinutes);
		spe.putInt("mobileLimitInMinutes", mobileLimitInMinutes);
		spe.putInt("landlineLimitInMinutes", landlineLimitInMinutes);
		spe.putBoolean("hasCallsLimit", hasCallsLimit);
		spe.putInt("limitInCalls", limitInCalls);
		spe.putInt("mobileLimitInCalls", mobileLimitInCalls);
		spe.putInt("landlineLimitInCalls", landlineLimitInCalls);
		spe.putBoolean("vibrateWarnAtLimit", vibrateWarnAtLimit);
		spe.putBoolean("cancelCallsAtLimit", cancelCallsAtLimit);
		spe.putInt("firstDayOfBilling", firstDayOfBilling);
		spe.putInt("firstDayOfBillingForData", firstDayOfBillingForData);
		spe.putString("country", country);
		spe.putString("flatRateType", flatRateType.name());
		spe.putBoolean("hasSMSLimit", hasSmsLimit);
		spe.putInt("SMSLimit", smsLimit);
		spe.putBoolean("roundDurationToMinutes", roundDurationToMinutes);
		spe.putBoolean("showHours", showHours);
		spe.putBoolean("showToastOnNewCall", showToastOnNewCall);
		spe.putLong("receivedDataLimit", receivedDataLimit);
		spe.putLong("sentDataLimit", sentDataLimit);
		spe.putLong("totalDataLimit", totalDataLimit);
		spe.putInt("dataCheckPeriod", dataCheckPeriod);
		spe.putInt("weekdayLimitInCalls", weekdayLimitInCalls);
		spe.putInt("weekdayLimitInMinutes", weekdayLimitInMinutes);
		spe.putInt("weekendLimitInCalls", weekendLimitInCalls);
		spe.putInt("weekendLimitInMinutes", weekendLimitInMinutes);
		spe.putLong("alreadyReceivedData", alreadyReceivedData);
		spe.putLong("alreadySentData", alreadySentData);
		spe.putInt("callSecondsToAdd", callSecondsToAdd);
		spe.putInt("unitedFreeMinutes", unitedFreeMinutes);
		spe.putInt("unitedWarnSecondsBeforeLimit", unitedWarnSecondsBeforeLimit);
		spe.putInt("weekFirstDay", weekFirstDay);
		spe.putBoolean("blockAllCallsOnLimitReached", blockAllCallsOnLimitReached);
		spe.putBoolean("allCallsAreValid", allCallsAreValid);
		spe.putInt("differentNumbersCalledLimit", differentNumbersCalledLimit);
		spe.putInt("differentMobileNumbersCalledLimit", differentMobileNumbersCalledLimit);
		spe.putInt("differentLandlineNumbersCalledLimit", differentLandlineNumbersCalledLimit);
		spe.putInt("differentWeekdayNumbersCalledLimit", differentWeekdayNumbersCalledLimit);
		spe.putInt("differentWeekendNumbersCalledLimit", differentWeekendNumbersCalledLimit);
		spe.putString("widgetTapAction", widgetTapAction.toString());
		// putString with a null value removes the key, so the constructor's lookup later returns
		// null and leaves initialDate unset.
		if (initialDate != null)
			spe.putString("initialDate", initialDate.toString());
		else spe.putString("initialDate", null);
		// DataOptions adds its own keys to the same editor, so they land in the single commit
		// below.
		dataOptions.save(spe);
		// commit writes synchronously on the calling thread.
		spe.commit();
	}

	/**
	 * Starts a new counting period at the current time; the change is stored only on the next
	 * saveSettings.
	 */
	public void resetInitialDate() {
		initialDate = new DateTime();
	}

	public boolean isShowHours() {
		return showHours;
	}

	public boolean isShowToastOnNewCall() {
		return showToastOnNewCall;
	}

	/**
	 * True once setPassword has stored a value, until clearPassword resets it to null.
	 */
	public boolean hasPassword() {
		return password != null;
	}

	/**
	 * Clears the password in memory and removes its key from the preferences at once, without
	 * waiting for saveSettings.
	 */
	public void clearPassword() {
		password = null;
		SharedPreferences.Editor spe = preferences.edit();
		spe.putString("password", password);
		spe.commit();
	}

	public boolean isBlockAllCallsOnLimitReached() {
		return blockAllCallsOnLimitReached;
	}

	public boolean isAllCallsAreValid() {
		return allCallsAreValid;
	}

	public int getWeekFirstDay() {
		return weekFirstDay;
	}

	/**
	 * A non-null type string from the caller takes priority and is converted by
	 * NumberTypeConverter. Otherwise the digits are parsed as a national number under the calling
	 * code of the stored country and classified by libphonenumber.
	 */
	public PhoneNumberType getNumberType(String number, String type) {
		PhoneNumberType returnValue = PhoneNumberType.UNKNOWN;
		try {
			if (type == null) {
				PhoneNumber phoneNumber = new PhoneNumber();
				// Long.parseLong drops leading zeros, so "0612" becomes 612. It rejects text with
				// spaces or dashes and values too large for a long; such input lands in the catch
				// and yields UNKNOWN instead of an exception.
				phoneNumber.setNationalNumber(Long.parseLong(number));
				phoneNumber.setCountryCode(phoneNumberUtil.getCountryCodeForRegion(country));
				returnValue = phoneNumberUtil.getNumberType(phoneNumber);
			} else
				returnValue = NumberTypeConverter.toPhoneNumberType(type);

		} catch (NumberFormatException e) {
			returnValue = PhoneNumberType.UNKNOWN;
		}
		return returnValue;
	}

	/**
	 * Picks the limit bucket a call counts against. A VIP number is checked first and wins over
	 * the flat rate type. NORMAL puts everything in ALL, and BY_PHONE_TYPE splits by
	 * getNumberType, sending anything other than fixed line or mobile to OTHER. Any other type
	 * splits by whether DateUtils finds the date on a weekend.
	 */
	public LimitCategory getCallCategory(String number, String type, DateTime date) {
		if (isVipNumber(number))
			return LimitCategory.VIP;
		else if (flatRateType.equals(FlatRateType.NORMAL))
			return LimitCategory.ALL;
		else if (flatRateType.equals(FlatRateType.BY_PHONE_TYPE)) {
			PhoneNumberType numberType = getNumberType(number, type);
			if (numberType.equals(PhoneNumberType.FIXED_LINE))
				return LimitCategory.LANDLINE;
			else if (numberType.equals(PhoneNumberType.MOBILE))
				return LimitCategory.MOBILE;
			else return LimitCategory.OTHER;
		} else {
			// The date is read only in this branch; the other branches ignore it.
			if (DateUtils.isWeekend(date))
				return LimitCategory.WEEKEND;
			else return LimitCategory.WEEKDAY;
		}
	}

	public void clearInitialDate() {
		initialDate = null;
	}
	public void setCallSecondsToAdd(int callSecondsToAdd) {
		this.callSecondsToAdd = callSecondsToAdd;
	}

	public void setAlreadyReceivedData(long alreadyReceivedData) {
		this.alreadyReceivedData = alreadyReceivedData;
	}

	/**
	 * Changing the type changes which limits the is...LimitSet checks and getCallCategory use,
	 * without touching any stored limit value.
	 */
	public void setFlatRateType(FlatRateType flatRateType) {
		this.flatRateType = flatRateType;
	}

	public void setPeriodType(PeriodType periodType) {
		this.periodType = periodType;
	}

	public void setWidgetTapAction(WidgetTapAction widgetTapAction) {
		this.widgetTapAction = widgetTapAction;
	}

	/**
	 * Adds the entry unless an equal one, by NumberEntry.equals, is already present.
	 */
	public void addVip(NumberEntry numberEntry) {
		if (!vipList.contains(numberEntry)) vipList.add(numberEntry);
	}

	public void setVipSmsList(List vipSmsList) {
		this.vipSmsList = vipSmsList;
	}

	public void setCancelCallsAtLimit(boolean cancelCallsAtLimit) {
		this.cancelCallsAtLimit = cancelCallsAtLimit;
	}

	/**
	 * Normalizes the number, then scans vipSmsList until a hit. A pattern entry matches when the
	 * whole normalized number fits its regular expression (String.matches), and each entry is also
	 * compared for exact equality with its stored number.
	 */
	public boolean isVipSmsNumber(String number) {
		boolean returnValue = false;
		number = PhoneNumberUtils.normalizeNumber(number);
		for (int i = 0; i < vipSmsList.size() && !returnValue; i++) {
			NumberEntry numberEntry = (NumberEntry) vipSmsList.get(i);
			if (numberEntry.isPattern() && number.matches(numberEntry.getNumber()))
				returnValue = true;
			else if (number.equals(numberEntry.getNumber())) returnValue = true;
		}
		return returnValue;
	}

	/**
	 * For callers holding a StringBuilder; behaves exactly like isVipSmsNumber on its text.
	 */
	public boolean isVipSmsNumberBuilder(StringBuilder number) {
		return isVipSmsNumber(number.toString());
	}

	public WidgetTapAction getWidgetTapAction() {
		return widgetTapAction;
	}

	/**
	 * Adds each VIP call entry through addVipSms, so entries already present are skipped;
	 * afterwards both lists hold the same NumberEntry objects.
	 */
	public void copyVipToSmsList() {
		Iterator iterator = vipList.iterator();
		while (iterator.hasNext()) {
			NumberEntry numberEntry = (NumberEntry) iterator.next();
			addVipSms(numberEntry);
		}
	}

	public void setUnitedList(List unitedList) {
		this.unitedList = unitedList;
	}

	/**
	 * Same scan as isVipSmsNumber, over the united list.
	 */
	public boolean isUnitedNumber(String number) {
		boolean returnValue = false;
		number = PhoneNumberUtils.normalizeNumber(number);
		for (int i = 0; i < unitedList.size() && !returnValue; i++) {
			NumberEntry numberEntry = (NumberEntry) unitedList.get(i);
			if (numberEntry.isPattern() && number.matches(numberEntry.getNumber()))
				returnValue = true;
			else if (number.equals(numberEntry.getNumber())) returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Turning the flag off leaves the current calls limits in the fields and in LimitCategory.
	 * They are zeroed only when a later load reads the flag as false.
	 */
	public void setHasCallsLimit(boolean hasCallsLimit) {
		this.hasCallsLimit = hasCallsLimit;
	}

	public void addVipSms(NumberEntry numberEntry) {
		if (!vipSmsList.contains(numberEntry)) vipSmsList.add(numberEntry);
	}

	/**
	 * Maps a choice index to the check period value: 0→1, 1→5, 2→15, 3→30, 4→60, and any other
	 * index falls back to 30. getDataCheckPeriodIndex performs the reverse mapping.
	 */
	public void setDataCheckPeriod(int periodIndex) {
		switch (periodIndex) {
			case 0:
				dataCheckPeriod = 1;
				break;
			case 1:
				dataCheckPeriod = 5;
				break;
			case 2:
				dataCheckPeriod = 15;
				break;
			case 3:
				dataCheckPeriod = 30;
				break;
			case 4:
				dataCheckPeriod = 60;
				break;
			default:
				dataCheckPeriod = 30;
				break;
		}
	}

	public void setAlreadySentData(long alreadySentData) {
		this.alreadySentData = alreadySentData;
	}

	/**
	 * Mirror of copyVipToSmsList: addVip skips entries the VIP list already holds.
	 */
	public void copySmsVipToVipList() {
		Iterator iterator = vipSmsList.iterator();
		while (iterator.hasNext()) {
			NumberEntry numberEntry = (NumberEntry) iterator.next();
			addVip(numberEntry);
		}
	}

	/**
	 * Replaces the list reference; the caller's list becomes the live list that the lookups scan
	 * and saveSettings writes.
	 */
	public void setVipList(List vipList) {
		this.vipList = vipList;
	}

	/**
	 * Here a pattern entry is tested only as a regular expression and a plain entry only by
	 * equality with the normalized number. The loop stops at the first hit.
	 */
	public boolean isVipNumber(String number) {
		boolean returnValue = false;
		number = PhoneNumberUtils.normalizeNumber(number);
		for (int i = 0; i < vipList.size() && !returnValue; i++) {
			NumberEntry numberEntry = (NumberEntry) vipList.get(i);
			if (numberEntry.isPattern() && number.matches(numberEntry.getNumber())) {
				returnValue = true;
				break;
			}
			if (!numberEntry.isPattern() && number.equals(numberEntry.getNumber())) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	public void setHasSmsLimit(boolean hasSmsLimit) {
		this.hasSmsLimit = hasSmsLimit;
	}

	/**
	 * Accepts 1 to 31; anything else, such as 0 or 32, resets to 1. The length of any particular
	 * month is not checked here.
	 */
	public void setFirstDayOfBilling(int firstDayOfBilling) {
		if (firstDayOfBilling > 0 && firstDayOfBilling < 32)
			this.firstDayOfBilling = firstDayOfBilling;
		else this.firstDayOfBilling = 1;
	}

	public void setReceivedDataLimit(long receivedDataLimit) {
		this.receivedDataLimit = receivedDataLimit;
	}

	public long getAlreadyReceivedData() {
		return alreadyReceivedData;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setRoundDurationToMinutes(boolean roundDurationToMinutes) {
		this.roundDurationToMinutes = roundDurationToMinutes;
	}

	/**
	 * Same 1 to 31 rule as setFirstDayOfBilling, for the data cycle.
	 */
	public void setFirstDayOfBillingForData(int firstDayOfBillingForData) {
		if (firstDayOfBillingForData > 0 && firstDayOfBillingForData < 32)
			this.firstDayOfBillingForData = firstDayOfBillingForData;
		else this.firstDayOfBillingForData = 1;
	}

	public void setSentDataLimit(long sentDataLimit) {
		this.sentDataLimit = sentDataLimit;
	}

	public long getAlreadySentData() {
		return alreadySentData;
	}

	/**
	 * Parses the text with Joda's DateTime constructor, which throws IllegalArgumentException for
	 * text it cannot read as a date.
	 */
	public void setInitialDate(String date) {
		initialDate = new DateTime(date);
	}

	public void setShowHours(boolean showHours) {
		this.showHours = showHours;
	}

	/**
	 * Each per-category limit setter also updates the matching LimitCategory constant at once,
	 * while the field reaches the preferences only on saveSettings.
	 */
	public void setLandlineLimitInCalls(int landlineLimitInCalls) {
		this.landlineLimitInCalls = landlineLimitInCalls;
		LimitCategory.LANDLINE.setCallsLimit(landlineLimitInCalls);
	}

	public void setTotalDataLimit(long totalDataLimit) {
		this.totalDataLimit = totalDataLimit;
	}

	public int getCallSecondsToAdd() {
		return callSecondsToAdd;
	}

	// The password is kept obfuscated with a key bound to this app and device
	public void setPassword(String password) {
		// Stores the transformed form, not the typed text, and commits at once. checkPassword
		// repeats the same transform with the same three inputs, so a match needs the same package
		// name and ANDROID_ID.
		password = new AESObfuscator(PasswordKeys.SALT, packageName, androidId).obfuscate(password);
		this.password = password;
		SharedPreferences.Editor spe = preferences.edit();
		spe.putString("password", password);
		spe.commit();
	}

	public void setShowToastOnNewCall(boolean showToastOnNewCall) {
		this.showToastOnNewCall = showToastOnNewCall;
	}

	public void setLandlineLimitInMinutes(int landlineLimitInMinutes) {
		this.landlineLimitInMinutes = landlineLimitInMinutes;
		LimitCategory.LANDLINE.setMinutesLimit(landlineLimitInMinutes);
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Transforms the candidate exactly as setPassword does and compares the results. Call it only
	 * when hasPassword() is true, since the stored value is dereferenced.
	 */
	public boolean checkPassword(String password) {
		password = new AESObfuscator(PasswordKeys.SALT, packageName, androidId).obfuscate(password);
		return this.password.equals(password);
	}

	public void setVibrateWarnAtLimit(boolean vibrateWarnAtLimit) {
		this.vibrateWarnAtLimit = vibrateWarnAtLimit;
	}

	public void setLimitInCalls(int limitInCalls) {
		this.limitInCalls = limitInCalls;
		LimitCategory.ALL.setCallsLimit(limitInCalls);
	}

	public int getDataCheckPeriod() {
		return dataCheckPeriod;
	}

	public void setDataOptionE(boolean enabled) {
		dataOptions.setOptionEEnabled(enabled);
	}

	public void setLimitInMinutes(int limitInMinutes) {
		this.limitInMinutes = limitInMinutes;
		LimitCategory.ALL.setMinutesLimit(limitInMinutes);
	}

	/**
	 * Reverse of setDataCheckPeriod: 1→0, 5→1, 15→2, 30→3, 60→4. Any other stored value, such as
	 * 45, reports index 3.
	 */
	public int getDataCheckPeriodIndex() {
		switch (dataCheckPeriod) {
			case 1:
				return 0;
			case 5:
				return 1;
			case 15:
				return 2;
			case 60:
				return 4;
			case 30:
				return 3;
			default:
				return 3;
		}
	}

	public void setDataOptionA(boolean enabled) {
		dataOptions.setOptionAEnabled(enabled);
	}

	public void setMobileLimitInCalls(int mobileLimitInCalls) {
		this.mobileLimitInCalls = mobileLimitInCalls;
		LimitCategory.MOBILE.setCallsLimit(mobileLimitInCalls);
	}

	public int getFirstDayOfBilling() {
		return firstDayOfBilling;
	}

	public void setDataOptionB(boolean enabled) {
		dataOptions.setOptionBEnabled(enabled);
	}

	public void setMobileLimitInMinutes(int mobileLimitInMinutes) {
		this.mobileLimitInMinutes = mobileLimitInMinutes;
		LimitCategory.MOBILE.setMinutesLimit(mobileLimitInMinutes);
	}

	public int getFirstDayOfBillingForData() {
		return firstDayOfBillingForData;
	}

	public void setDataOptionC(boolean enabled) {
		dataOptions.setOptionCEnabled(enabled);
	}

	public void setSmsLimit(int smsLimit) {
		this.smsLimit = smsLimit;
	}

	public FlatRateType getFlatRateType() {
		return flatRateType;
	}

	public void setDataOptionD(boolean enabled) {
		dataOptions.setOptionDEnabled(enabled);
	}

	/**
	 * No bound is applied here; saveSettings caps the warning lead time against this value.
	 */
	public void setUnitedFreeMinutes(int unitedFreeMinutes) {
		this.unitedFreeMinutes = unitedFreeMinutes;
	}

	public DateTime getInitialDate() {
		return initialDate;
	}

	public void setBlockAllCallsOnLimitReached(boolean blockAllCallsOnLimitReached) {
		this.blockAllCallsOnLimitReached = blockAllCallsOnLimitReached;
	}

	public void setUnitedWarnSecondsBeforeLimit(int unitedWarnSecondsBeforeLimit) {
		this.unitedWarnSecondsBeforeLimit = unitedWarnSecondsBeforeLimit;
	}

	/**
	 * Lists the buckets for the current flat rate type, always ending with VIP. For example,
	 * BY_PHONE_TYPE gives [MOBILE, LANDLINE, OTHER, VIP] and NORMAL gives [ALL, VIP].
	 */
	public List getFlatRateTypeLimitCategories() {
		List returnValue = new ArrayList();
		switch (flatRateType) {
			case NORMAL:
				returnValue.add(LimitCategory.ALL);
				break;
			case BY_PHONE_TYPE:
				returnValue.add(LimitCategory.MOBILE);
				returnValue.add(LimitCategory.LANDLINE);
				returnValue.add(LimitCategory.OTHER);
				break;
			case BY_WEEKDAY:
				returnValue.add(LimitCategory.WEEKDAY);
				returnValue.add(LimitCategory.WEEKEND);
			default:
				break;
		}
		returnValue.add(LimitCategory.VIP);
		return returnValue;
	}

	public void setAllCallsAreValid(boolean allCallsAreValid) {
		this.allCallsAreValid = allCallsAreValid;
	}

	public void setWeekdayLimitInCalls(int weekdayLimitInCalls) {
		this.weekdayLimitInCalls = weekdayLimitInCalls;
		LimitCategory.WEEKDAY.setCallsLimit(weekdayLimitInCalls);
	}

	/**
	 * Returns a new list on each call holding only DataCategory.ALL, whatever the settings.
	 */
	public List getDefaultLimitCategories() {
		List returnValue = new ArrayList();
		returnValue.add(DataCategory.ALL);
		return returnValue;
	}

	public void setWeekdayLimitInMinutes(int weekdayLimitInMinutes) {
		this.weekdayLimitInMinutes = weekdayLimitInMinutes;
		LimitCategory.WEEKDAY.setMinutesLimit(weekdayLimitInMinutes);
	}

	/**
	 * Also independent of the settings: a new list holding only CallCategory.ALL.
	 */
	public List getPhoneTypeCallCategories() {
		List returnValue = new ArrayList();
		returnValue.add(CallCategory.ALL);
		return returnValue;
	}

	public void setWeekendLimitInCalls(int weekendLimitInCalls) {
		this.weekendLimitInCalls = weekendLimitInCalls;
		LimitCategory.WEEKEND.setCallsLimit(weekendLimitInCalls);
	}

	public PeriodType getPeriodType() {
		return periodType;
	}

	public void setWeekendLimitInMinutes(int weekendLimitInMinutes) {
		this.weekendLimitInMinutes = weekendLimitInMinutes;
		LimitCategory.WEEKEND.setMinutesLimit(weekendLimitInMinutes);
	}

	public long getReceivedDataLimit() {
		return receivedDataLimit;
	}

	public void setDifferentNumbersCalledLimit(int differentNumbersCalledLimit) {
		this.differentNumbersCalledLimit = differentNumbersCalledLimit;
		LimitCategory.ALL.setDifferentNumbersLimit(differentNumbersCalledLimit);
	}

	public void setDifferentMobileNumbersCalledLimit(int differentMobileNumbersCalledLimit) {
		this.differentMobileNumbersCalledLimit = differentMobileNumbersCalledLimit;
		LimitCategory.MOBILE.setDifferentNumbersLimit(differentMobileNumbersCalledLimit);
	}

	/**
	 * Copies the libphonenumber region codes into a new array sized to the set on each call.
	 */
	public String[] getAccounts() {
		String[] returnValue = new String[supportedRegions.size()];
		returnValue = (String[]) supportedRegions.toArray(returnValue);
		return returnValue;
	}

	public long getSentDataLimit() {
		return sentDataLimit;
	}

	public void setDifferentLandlineNumbersCalledLimit(int differentLandlineNumbersCalledLimit) {
		this.differentLandlineNumbersCalledLimit = differentLandlineNumbersCalledLimit;
		LimitCategory.LANDLINE.setDifferentNumbersLimit(differentLandlineNumbersCalledLimit);
	}

	public int getSmsLimit() {
		return smsLimit;
	}

	public void setDifferentWeekdayNumbersCalledLimit(int differentWeekdayNumbersCalledLimit) {
		this.differentWeekdayNumbersCalledLimit = differentWeekdayNumbersCalledLimit;
		LimitCategory.WEEKDAY.setDifferentNumbersLimit(differentWeekdayNumbersCalledLimit);
	}

	public List getUnitedList() {
		return unitedList;
	}

	public void setDifferentWeekendNumbersCalledLimit(int differentWeekendNumbersCalledLimit) {
		this.differentWeekendNumbersCalledLimit = differentWeekendNumbersCalledLimit;
		LimitCategory.WEEKEND.setDifferentNumbersLimit(differentWeekendNumbersCalledLimit);
	}

	public List getVipSmsList() {
		return vipSmsList;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setWeekFirstDayValue(int weekFirstDay) {
		this.weekFirstDay = weekFirstDay;
	}

	public long getTotalDataLimit() {
		return totalDataLimit;
	}

	public int getUnitedFreeMinutes() {
		return unitedFreeMinutes;
	}

	/**
	 * Free allowance in seconds; 10 minutes gives 600. saveSettings uses the same product to cap
	 * the warning lead time.
	 */
	public int getUnitedFreeSeconds() {
		return unitedFreeMinutes * 60;
	}

}
