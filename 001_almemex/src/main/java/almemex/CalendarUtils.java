package almemex;

import java.util.Calendar;

/**
 * Date helpers for the charts.
 */
public class CalendarUtils {

    /**
     * True when the calendar's date (year and day of the year) is the current date; the time of
     * day is not compared.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar now = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
