/*
 * Tells weekend days apart by Joda-Time's day of week: Saturday and Sunday count as weekend, and
 * every other day does not.
 */
package alnorix.controlyourcallsplus.util;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTime;

public class DateUtils {

	public static boolean isWeekend(DateTime date) {
		int day = date.getDayOfWeek();
		return day == DateTimeConstants.SATURDAY || day == DateTimeConstants.SUNDAY;
	}
}
