/*
 * Database record mapped by field name; CalendarActivity reads the feed address from CalendarURL.
 */
package glance.mc.yonydeveloper.android_intern_app.Calendar;

public class Calendar_Firebase {
	public String CalendarURL, CalendarName;

	public String getCalendarUrl() {
		return CalendarURL;
	}

	public String getCalendarName() {
		return CalendarName;
	}
}
