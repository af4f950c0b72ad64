/*
 * Sets up the shared settings to split limits by phone type for region "es", adds one VIP and a
 * mobile minutes limit, and classifies four sample numbers. It then saves and prints every key and
 * value the preferences file now holds.
 */
package alnorix.controlyourcallsplus;

import android.content.Context;

import alnorix.controlyourcallsplus.model.NumberEntry;
import alnorix.controlyourcallsplus.settings.CallLimitSettings;
import alnorix.controlyourcallsplus.types.FlatRateType;

import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of this part of the app: does what the host app does with the settings and prints
 * what they give. Run it with mvn -B test -Dtest=SettingsExample.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// getInstance hands back a process-wide instance, so the changes below stay on it for the
		// rest of the run.
		CallLimitSettings settings = CallLimitSettings.getInstance(context);
		settings.setFlatRateType(FlatRateType.BY_PHONE_TYPE);
		settings.setCountry("es");
		settings.addVip(new NumberEntry("Home", "911222333"));
		settings.setMobileLimitInMinutes(300);

		DateTime now = new DateTime();
		// Passing null as the contact type makes each number be classified from its digits alone.
		String[] numbers = { "911222333", "600111222", "912345678", "800123456" };
		for (int i = 0; i < numbers.length; i++) {
			System.out.println(numbers[i] + " -> " + settings.getCallCategory(numbers[i], null, now));
		}
		// Saving before the dump is what makes the settings set above appear in it.
		settings.saveSettings();
		System.out.println("Stored:");
		Iterator iterator = context.getSharedPreferences("CallometerPrefs", Context.MODE_PRIVATE).getAll().entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			System.out.println("  " + entry.getKey() + " = " + entry.getValue());
		}
	}
}
