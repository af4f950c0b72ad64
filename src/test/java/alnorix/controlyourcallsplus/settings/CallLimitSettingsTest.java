/*
 * Robolectric tests that drive the settings singleton through its preferences file. Each test
 * starts with load(), which clears the static instance so that settings are rebuilt from the
 * "CallometerPrefs" store. A test then either seeds that store and checks what loads, or changes
 * settings, saves and reloads to check the round trip. Limits are read from the LimitCategory
 * constants rather than from the instance, because the setters and the loader write them there.
 */
package alnorix.controlyourcallsplus.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import alnorix.controlyourcallsplus.model.CallCategory;
import alnorix.controlyourcallsplus.model.DataCategory;
import alnorix.controlyourcallsplus.model.LimitCategory;
import alnorix.controlyourcallsplus.model.NumberEntry;
import alnorix.controlyourcallsplus.types.FlatRateType;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallLimitSettingsTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/** Drops the process-wide instance, so the next getInstance reads the preferences afresh. */
	private CallLimitSettings load() throws Exception {
		// Clearing the private static field through reflection makes getInstance build a new
		// instance; without this, the instance from an earlier step would come back unchanged.
		Field instance = CallLimitSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return CallLimitSettings.getInstance(context);
	}

	private SharedPreferences preferences() {
		// The same file name and mode the settings are expected to use, so tests can seed or
		// inspect the store directly.
		return context.getSharedPreferences("CallometerPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void loadsStoredSettings() throws Exception {
		// No "country" key is stored at first, and the loaded country is expected to come from
		// this SIM value, "es"; the reload further down shows a stored key winning.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("es");
		// Lists are stored as parallel comma-separated strings of numbers and names, with "~"
		// standing for a comma inside one entry, so "Smith~ J" loads as "Smith, J" and "91~5" as
		// "91,5".
		preferences().edit()
				.putString("vipNumbersList", "600111222,91~5").putString("vipNamesList", "Smith~ J,Office")
				.putString("vipSmsNumbersList", "600333444").putString("vipSmsNamesList", "Ann")
				.putString("unitedNumbersList", "600555666").putString("unitedNamesList", "Bob")
				.putInt("limitInMinutes", 100).putInt("limitInCalls", 7).putInt("mobileLimitInCalls", 3)
				.putInt("firstDayOfBilling", 15).putBoolean("dataOptionC", true)
				.putString("initialDate", "2026-12-01T00:00:00.000Z").commit();
		CallLimitSettings settings = load();
		NumberEntry first = (NumberEntry) settings.getVipList().get(0);
		assertEquals("Smith, J", first.getName());
		assertEquals("600111222", first.getNumber());
		assertEquals("91,5", ((NumberEntry) settings.getVipList().get(1)).getNumber());
		assertEquals("Ann", ((NumberEntry) settings.getVipSmsList().get(0)).getName());
		assertTrue(settings.isUnitedNumber("600555666"));
		assertEquals("es", settings.getCountry());
		assertEquals(PhoneNumberType.MOBILE, settings.getNumberType("600111222", null));
		// Minute limits load even with the calls flag absent; the stored 100 goes to the ALL
		// category.
		assertEquals(100, LimitCategory.ALL.getMinutesLimit());
		// call counts are not loaded while hasCallsLimit is off
		assertEquals(0, LimitCategory.ALL.getCallsLimit());
		assertFalse(settings.isCallsLimitSet());
		// Only firstDayOfBilling is stored, yet the data billing day reads 15, so the data day is
		// expected to follow it.
		assertEquals(15, settings.getFirstDayOfBillingForData());
		assertTrue(settings.isDataOptionEnabledC());
		// Compared as milliseconds because Joda's DateTime equals also compares the zone, which
		// the loaded value may not share with the parsed one.
		assertEquals(new DateTime("2026-12-01T00:00:00.000Z").getMillis(), settings.getInitialDate().getMillis());

		// commit() writes synchronously, so the load that follows sees both keys.
		preferences().edit().putBoolean("hasCallsLimit", true).putString("country", "de").commit();
		settings = load();
		assertEquals(7, LimitCategory.ALL.getCallsLimit());
		assertEquals(3, LimitCategory.MOBILE.getCallsLimit());
		assertEquals("de", settings.getCountry());
	}

	@Test
	public void savedSettingsLoadAgain() throws Exception {
		CallLimitSettings settings = load();
		// The number is written with a space and a '-' and is expected back normalized as
		// "600111222".
		settings.addVip(new NumberEntry("Smith, J", "600 111-222"));
		settings.addVip(new NumberEntry("", "600444555"));
		settings.addVipSms(new NumberEntry("Ann", "600333444"));
		settings.addVipSms(new NumberEntry("", "600333445"));
		// "6\\d{2}" holds a backslash, so it is a pattern entry: any three-digit number starting
		// with 6, such as "612", matches it.
		settings.setUnitedList(new ArrayList(Arrays.asList(new NumberEntry("Bob", "6\\d{2}"), new NumberEntry("", "700111222"))));
		settings.setFlatRateType(FlatRateType.BY_PHONE_TYPE);
		settings.setHasCallsLimit(true);
		settings.setMobileLimitInCalls(4);
		settings.setLandlineLimitInMinutes(50);
		settings.setHasSmsLimit(true);
		settings.setSmsLimit(20);
		settings.setCountry("es");
		// Five free minutes give 300 seconds, the value the 1000-second warning set next is
		// expected to be capped to.
		settings.setUnitedFreeMinutes(5);
		settings.setUnitedWarnSecondsBeforeLimit(1000);
		// Everything above lives only in memory until this save, and the next load reads only what
		// it writes.
		settings.saveSettings();

		settings = load();
		NumberEntry vip = (NumberEntry) settings.getVipList().get(0);
		assertEquals("Smith, J", vip.getName());
		assertEquals("600111222", vip.getNumber());
		// entries with an empty name, last in their list, load too
		assertTrue(settings.isVipNumber("600444555"));
		assertTrue(settings.isVipSmsNumber("600333444"));
		assertTrue(settings.isVipSmsNumber("600333445"));
		assertTrue(settings.isUnitedNumber("612"));
		assertTrue(settings.isUnitedNumber("700111222"));
		assertEquals(FlatRateType.BY_PHONE_TYPE, settings.getFlatRateType());
		assertTrue(settings.isCallsLimitSet());
		assertEquals(4, LimitCategory.MOBILE.getCallsLimit());
		assertEquals(50, LimitCategory.LANDLINE.getMinutesLimit());
		assertTrue(settings.isSmsLimitSet());
		assertEquals("es", settings.getCountry());
		// the warning is capped at the free allowance
		assertEquals(300, settings.getUnitedWarnSecondsBeforeLimit());
	}

	@Test
	public void passwordIsKeptObfuscated() throws Exception {
		CallLimitSettings settings = load();
		assertFalse(settings.hasPassword());
		settings.setPassword("1234");
		assertTrue(settings.hasPassword());
		// Only checks that the stored text differs from the plain password; checkPassword after a
		// reload must still accept "1234" and reject "4321" from that stored form.
		assertFalse("1234".equals(preferences().getString("password", null)));
		settings = load();
		assertTrue(settings.checkPassword("1234"));
		assertFalse(settings.checkPassword("4321"));
		// The fresh load afterwards shows that clearing also removes the password from storage.
		settings.clearPassword();
		assertFalse(settings.hasPassword());
		assertFalse(load().hasPassword());
	}

	@Test
	public void classifiesCallsByFlatRateType() throws Exception {
		CallLimitSettings settings = load();
		// A Saturday and the following Monday at noon local time, used for the weekday split
		// further down.
		DateTime saturday = new DateTime(2026, 12, 19, 12, 0);
		DateTime monday = new DateTime(2026, 12, 21, 12, 0);
		settings.addVip(new NumberEntry("Boss", "600999999"));
		// Under the default flat rate type, a VIP number gives VIP and any other number gives ALL.
		assertEquals(LimitCategory.VIP, settings.getCallCategory("600999999", null, monday));
		assertEquals(LimitCategory.ALL, settings.getCallCategory("600111222", null, monday));

		settings.setFlatRateType(FlatRateType.BY_PHONE_TYPE);
		settings.setCountry("es");
		// With region "es" set, the category comes from the number's type; a number that has no
		// type, such as "12-34", falls to OTHER.
		assertEquals(LimitCategory.MOBILE, settings.getCallCategory("600111222", null, monday));
		assertEquals(LimitCategory.LANDLINE, settings.getCallCategory("912345678", null, monday));
		assertEquals(LimitCategory.OTHER, settings.getCallCategory("12-34", null, monday));
		// a contact type given with the call wins over the number: 2 is mobile, 1 home, 7 other
		assertEquals(LimitCategory.MOBILE, settings.getCallCategory("912345678", "2", monday));
		assertEquals(LimitCategory.LANDLINE, settings.getCallCategory("600111222", "1", monday));
		// Type 7 is none of the four cases toPhoneNumberType maps, so it becomes UNKNOWN and the
		// category OTHER.
		assertEquals(LimitCategory.OTHER, settings.getCallCategory("600111222", "7", monday));
		// toPhoneNumberType throws NumberFormatException on "mobile", yet the call is expected to
		// end in OTHER instead of failing.
		assertEquals(LimitCategory.OTHER, settings.getCallCategory("600111222", "mobile", monday));

		settings.setFlatRateType(FlatRateType.BY_WEEKDAY);
		// The weekday split looks at the date passed in, so the same number gives WEEKEND on
		// Saturday and WEEKDAY on Monday.
		assertEquals(LimitCategory.WEEKEND, settings.getCallCategory("600111222", null, saturday));
		assertEquals(LimitCategory.WEEKDAY, settings.getCallCategory("600111222", null, monday));
	}

	@Test
	public void numberListsMatchPlainAndPatternEntries() throws Exception {
		CallLimitSettings settings = load();
		settings.setVipList(new ArrayList(Arrays.asList(new NumberEntry("Home", "+34911222333"), new NumberEntry("Work", "600.*"))));
		// Entries are equal by number alone, so adding "600.*" again under another name still
		// leaves two entries.
		settings.addVip(new NumberEntry("Again", "600.*"));
		assertEquals(2, settings.getVipList().size());
		// The query is normalized before the comparison, so spaces and '-' do not stop it from
		// matching the stored "+34911222333".
		assertTrue(settings.isVipNumber("+34 911 222-333"));
		assertTrue(settings.isVipNumber("600123"));
		assertFalse(settings.isVipNumber("601123"));
		// A pattern must match the whole number: "1600123" contains "600123" but fails "600.*".
		assertFalse(settings.isVipNumber("1600123"));

		settings.setVipSmsList(new ArrayList(Arrays.asList(new NumberEntry("Ann", "700111222"))));
		// Copying twice still gives three entries, Ann plus the two VIPs, so a copy skips numbers
		// already in the target list.
		settings.copyVipToSmsList();
		settings.copyVipToSmsList();
		assertEquals(3, settings.getVipSmsList().size());
		// This matches through the pattern "600.*" that was copied over from the VIP list.
		assertTrue(settings.isVipSmsNumberBuilder(new StringBuilder("600777")));
		settings.copySmsVipToVipList();
		// Copying back adds only Ann's number because both VIP entries are already there, so 2 + 1
		// = 3.
		assertEquals(3, settings.getVipList().size());
		assertTrue(settings.isVipNumber("700111222"));
	}

	@Test
	public void limitsAreSetByFlatRateType() throws Exception {
		CallLimitSettings settings = load();
		settings.setHasCallsLimit(true);
		settings.setWeekendLimitInCalls(10);
		settings.setWeekendLimitInMinutes(60);
		settings.setDifferentWeekendNumbersCalledLimit(5);
		// The setters write through to the enum constants whatever flat rate type is active.
		assertEquals(10, LimitCategory.WEEKEND.getCallsLimit());
		assertEquals(60, LimitCategory.WEEKEND.getMinutesLimit());
		assertEquals(5, LimitCategory.WEEKEND.getDifferentNumbersLimit());
		// The "is set" checks are still false under NORMAL: they look only at the categories of
		// the current flat rate type, and WEEKEND is not one of them.
		assertFalse(settings.isCallsLimitSet());
		assertFalse(settings.isMinutesLimitSet());
		assertFalse(settings.isDifferentNumbersLimitSet());

		settings.setFlatRateType(FlatRateType.BY_WEEKDAY);
		assertTrue(settings.isCallsLimitSet());
		assertTrue(settings.isMinutesLimitSet());
		assertTrue(settings.isDifferentNumbersLimitSet());
		// With the calls flag off, a stored calls limit no longer counts as set.
		settings.setHasCallsLimit(false);
		assertFalse(settings.isCallsLimitSet());
		assertEquals(Arrays.asList(LimitCategory.WEEKDAY, LimitCategory.WEEKEND, LimitCategory.VIP), settings.getFlatRateTypeLimitCategories());

		settings.setFlatRateType(FlatRateType.BY_PHONE_TYPE);
		// The weekend minutes do not count under the phone type split, whose categories have no
		// minutes limit yet.
		assertFalse(settings.isMinutesLimitSet());
		settings.setLandlineLimitInMinutes(30);
		assertTrue(settings.isMinutesLimitSet());
		assertEquals(Arrays.asList(LimitCategory.MOBILE, LimitCategory.LANDLINE, LimitCategory.OTHER, LimitCategory.VIP), settings.getFlatRateTypeLimitCategories());
		settings.setFlatRateType(FlatRateType.NORMAL);
		assertEquals(Arrays.asList(LimitCategory.ALL, LimitCategory.VIP), settings.getFlatRateTypeLimitCategories());

		settings.setSmsLimit(10);
		// As with calls, the SMS limit counts only once its flag is on.
		assertFalse(settings.isSmsLimitSet());
		settings.setHasSmsLimit(true);
		assertTrue(settings.isSmsLimitSet());
	}

	@Test
	public void dataSettingsLoadAgain() throws Exception {
		CallLimitSettings settings = load();
		// Only option B is turned on, so A, C, D and E must load as off.
		settings.setDataOptionB(true);
		settings.setTotalDataLimit(1000);
		settings.setAlreadySentData(12);
		settings.setAlreadyReceivedData(34);
		// The period is chosen by index: 2 is expected to give 15 days, and the out-of-range 9
		// further down to end at index 3 with 30 days.
		settings.setDataCheckPeriod(2);
		// Billing day 31 is kept, while 32 for data is expected back as 1, and 0 for calls further
		// down becomes 1 too.
		settings.setFirstDayOfBilling(31);
		settings.setFirstDayOfBillingForData(32);
		settings.saveSettings();

		settings = load();
		assertFalse(settings.isDataOptionEnabledA());
		assertTrue(settings.isDataOptionEnabledB());
		assertFalse(settings.isDataOptionEnabledC());
		assertFalse(settings.isDataOptionEnabledD());
		assertFalse(settings.isDataOptionEnabledE());
		assertTrue(settings.hasTotalDataLimit());
		// Only the total limit was set, so the sent and received limits read as absent.
		assertFalse(settings.hasSentDataLimit());
		assertFalse(settings.hasReceivedDataLimit());
		assertEquals(12, settings.getAlreadySentData());
		assertEquals(34, settings.getAlreadyReceivedData());
		assertEquals(15, settings.getDataCheckPeriod());
		assertEquals(2, settings.getDataCheckPeriodIndex());
		assertEquals(31, settings.getFirstDayOfBilling());
		assertEquals(1, settings.getFirstDayOfBillingForData());

		settings.setDataCheckPeriod(9);
		assertEquals(30, settings.getDataCheckPeriod());
		assertEquals(3, settings.getDataCheckPeriodIndex());
		settings.setFirstDayOfBilling(0);
		assertEquals(1, settings.getFirstDayOfBilling());
	}

	@Test
	public void regionsAreThoseLibphonenumberSupports() throws Exception {
		CallLimitSettings settings = load();
		// The region list is expected to hold upper-case codes, and setCountry keeps the case it
		// is given.
		List regions = Arrays.asList(settings.getAccounts());
		assertTrue(regions.contains("ES"));
		assertTrue(regions.contains("US"));
		settings.setCountry("ES");
		assertEquals("ES", settings.getCountry());
	}

	@Test
	public void initialDateIsStoredAndCleared() throws Exception {
		CallLimitSettings settings = load();
		assertNull(settings.getInitialDate());
		// The date is given as ISO text with an offset, and reloading must yield the same instant.
		settings.setInitialDate("2026-11-15T08:30:00.000+01:00");
		settings.saveSettings();
		settings = load();
		assertEquals(new DateTime("2026-11-15T08:30:00.000+01:00").getMillis(), settings.getInitialDate().getMillis());

		long before = System.currentTimeMillis();
		// resetInitialDate sets the date to the current time, so it cannot be earlier than the
		// time read just before.
		settings.resetInitialDate();
		assertTrue(settings.getInitialDate().getMillis() >= before);

		// Clearing and then saving removes the key from storage altogether instead of storing an
		// empty value.
		settings.clearInitialDate();
		settings.saveSettings();
		assertFalse(preferences().contains("initialDate"));
		assertNull(load().getInitialDate());
	}

	@Test
	public void categoryListsHoldAll() throws Exception {
		CallLimitSettings settings = load();
		// Each list is expected to hold just the single ALL value of its enum.
		assertArrayEquals(new Object[] { DataCategory.ALL }, settings.getDefaultLimitCategories().toArray());
		assertArrayEquals(new Object[] { CallCategory.ALL }, settings.getPhoneTypeCallCategories().toArray());
	}
}
