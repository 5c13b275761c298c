package org.braviNix.j2me.util;

public final class TextUtil {
  
  private TextUtil() {}
  
  /**
   * The first n characters of the text.
   */
  public static final String firstChars( String text, int n ) {
    // n must not exceed the text length, or substring throws.
    return text.substring( 0, n );
  }
}
