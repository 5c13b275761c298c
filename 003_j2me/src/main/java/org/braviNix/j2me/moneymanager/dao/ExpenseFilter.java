/*
 * Accepts or rejects records from a transaction store by decoding their leading fields: a long
 * event time, a long amount, then a UTF name. The constructor decides the mode: with a Calendar, a
 * record matches when its month and year match the calendar's; with a text, it matches when that
 * text occurs in the name. Records that cannot be decoded are rejected. The streams from the last
 * record read stay in fields until close is called.
 */
package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordFilter;

public final class ExpenseFilter implements RecordFilter {
  private Calendar calendar = null;
  private String text = null;
  private ByteArrayInputStream in = null;
  private DataInputStream dis = null;
  
  public ExpenseFilter( Calendar testCalendar ) {
    this.calendar = testCalendar;
  }
  
  public ExpenseFilter( String testText ) {
    this.text = testText;
  }
  
  public final boolean matches( byte[] candidateRecord ) {
    long eventTime;
    String name;
    Calendar currentCalendar;
    
    try {
      in = new ByteArrayInputStream ( candidateRecord );
      dis = new DataInputStream( in );
      eventTime = dis.readLong();
      // amount, not used for filtering
      dis.readLong();
      name = dis.readUTF();
      
      currentCalendar = Calendar.getInstance();
      currentCalendar.setTime( new Date( eventTime ) );
    } catch ( Exception ex ) {
      return false;
    }
      
    if( calendar != null ) {
      if( currentCalendar != null ) {
        // Month and year must both match, so the same month in a different year is rejected.
        if( currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) 
            && currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) ) {
          return true;
        } else {
          return false;
        }
      } else {
        return false;
      }
    } else {
      // The check is case-sensitive, and an empty text occurs in every name, so every readable
      // record matches.
      if( name != null && name.indexOf( text ) != -1 ) {
        return true;
      } else {
        return false;
      }
    }
  }
  
  public final void close() {
    try {
      if( in != null ) in.close();
      if( dis != null ) dis.close();
    } catch( Exception ex ) {}
  }
}
