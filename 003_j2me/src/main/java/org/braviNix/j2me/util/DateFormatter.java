/*
 * Formats dates as a two-digit day, a two-digit month and the year, separated by slashes, in the
 * default Calendar's time zone.
 */
package org.braviNix.j2me.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates as dd/MM/yyyy.
 */
public final class DateFormatter {
  
  private DateFormatter() {}
  
  public static final String format( Date date ) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime( date );
    return formatCalendar( calendar );
  }
  
  /**
   * The calendar's date, "" for none.
   */
  public static final String formatCalendar( Calendar calendar ) {
    if( calendar == null ) {
      return "";
    }
    // Calendar months count from 0, hence the +1; the year is not padded.
    return pad( String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) ) )
        + "/" + pad( String.valueOf( calendar.get( Calendar.MONTH ) + 1 ) )
        + "/" + calendar.get( Calendar.YEAR );
  }
  
  /**
   * Left-pads with 0 to two characters.
   */
  public static final String pad( String text ) {
    // Text that is already two or more characters long is returned unchanged.
    while( text.length() < 2 ) {
      text = "0" + text;
    }
    return text;
  }
}
