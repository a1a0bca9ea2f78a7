/*
 * Converts between a Date and the fixed text layout yyyyMMdd'T'HH:mm:ss in the default Calendar
 * time zone; parse reads the exact character positions that format writes.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Static methods for formatting and parsing dates.
 */
public final class DateFormatter
{
  /**
   * Formats date into ISO format.
   */
  public static String format(Date date)
  {
    Calendar calendar;
    int i;
    String s;

    calendar= Calendar.getInstance();
    calendar.setTime(date);
    s="";

    i=calendar.get(Calendar.YEAR);
    s=s+i;

    // Calendar months count from 0, so 1 is added; each field below 10 gets a leading zero, so 5
    // March 2024 09:07:03 becomes "20240305T09:07:03".
    i=calendar.get(Calendar.MONTH)+1;
    if(i<10)
    {
      s=s+'0';
    }
    s=s+i;

    i=calendar.get(Calendar.DATE);
    if(i<10)
    {
      s=s+'0';
    }
    s=s+i+'T';

    i=calendar.get(Calendar.HOUR_OF_DAY);
    if(i<10)
    {
      s=s+'0';
    }
    s=s+i+':';

    i=calendar.get(Calendar.MINUTE);
    if(i<10)
    {
      s=s+'0';
    }
    s=s+i+':';

    i=calendar.get(Calendar.SECOND);
    if(i<10)
    {
      s=s+'0';
    }
    s=s+i;

    return s;
  }

  /**
   * Parses string in ISO format.
   */
  public static Date parse(String s)
  {
    Calendar calendar;
    int i;

    calendar= Calendar.getInstance();

    // Year is chars 0-4, month 4-6, day 6-8; the 'T' at 8 is skipped, then hours 9-11, minutes
    // 12-14, and seconds from 15 to the end. A string laid out any other way throws from substring
    // or parseInt.
    i= Integer.parseInt(s.substring(0,4));
    calendar.set(Calendar.YEAR,i);

    i= Integer.parseInt(s.substring(4,6))-1;
    calendar.set(Calendar.MONTH,i);

    i= Integer.parseInt(s.substring(6,8));
    calendar.set(Calendar.DATE,i);

    i= Integer.parseInt(s.substring(9,11));
    calendar.set(Calendar.HOUR_OF_DAY,i);

    i= Integer.parseInt(s.substring(12,14));
    calendar.set(Calendar.MINUTE,i);

    i= Integer.parseInt(s.substring(15));
    calendar.set(Calendar.SECOND,i);

    // getInstance starts from the current time, so milliseconds are cleared to keep them out of
    // the result.
    calendar.set(Calendar.MILLISECOND,0);

    return calendar.getTime();
  }
}
