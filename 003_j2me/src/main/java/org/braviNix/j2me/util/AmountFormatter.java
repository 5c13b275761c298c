/*
 * Converts between amounts held as signed whole hundredths and their decimal text with a point.
 */
package org.braviNix.j2me.util;

/**
 * Amounts are kept in hundredths; negative is money spent.
 */
public final class AmountFormatter {
  
  private AmountFormatter() {}
  
  /**
   * -1234 with 2 decimals gives -12.34, 1234 gives 12.34.
   */
  public static final String format( long amount, int decimals ) {
    // unit is 10 raised to decimals, so 100 for 2. The sign is written separately, so the division
    // and remainder work on the magnitude.
    long unit = 1;
    for( int i = 0; i < decimals; i++ ) {
      unit *= 10;
    }
    long value = amount < 0 ? -amount : amount;
    StringBuffer text = new StringBuffer();
    
    if( amount < 0 ) text.append( '-' );
    text.append( value / unit );
    if( decimals > 0 ) {
      // Adding unit keeps the leading zeros. For 1205 with 2 decimals the remainder is 5, unit
      // plus 5 is "105", and dropping its first digit leaves "05", giving 12.05.
      String fraction = String.valueOf( unit + value % unit );
      text.append( '.' ).append( fraction.substring( 1 ) );
    }
    return text.toString();
  }
  
  /**
   * Reads -12.34 or 12.34 back to hundredths.
   */
  public static final long parse( String text ) {
    boolean negative = text.startsWith( "-" );
    String number = negative ? text.substring( 1 ) : text;
    int point = number.indexOf( '.' );
    String whole = point == -1 ? number : number.substring( 0, point );
    // Padding with "00" and cutting to two digits turns "12.5" into 1250 and "12" into 1200.
    // Digits past the second are dropped, so "1.239" gives 123. A part that is not a number makes
    // parseLong throw.
    String fraction = point == -1 ? "00" : ( number.substring( point + 1 ) + "00" ).substring( 0, 2 );
    long value = Long.parseLong( whole ) * 100 + Long.parseLong( fraction );
    
    return negative ? -value : value;
  }
}
