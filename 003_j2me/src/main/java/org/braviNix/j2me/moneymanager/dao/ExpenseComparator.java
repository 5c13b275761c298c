/*
 * Orders records by the long at the start of each record, the date. The stream is kept in a field
 * so that close can release the last stream compare opened.
 */
package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Orders transaction records by their date.
 */
public final class ExpenseComparator implements RecordComparator {
  private DataInputStream dis = null;
  
  public final int compare( byte[] record1, byte[] record2 ) {
    try {
      dis = new DataInputStream( new ByteArrayInputStream( record1 ) );
      long date1 = dis.readLong();
      dis = new DataInputStream( new ByteArrayInputStream( record2 ) );
      long date2 = dis.readLong();
      
      // Equal dates fall through to EQUIVALENT, and so does any read failure, such as a record
      // shorter than eight bytes.
      if( date1 < date2 ) return PRECEDES;
      if( date1 > date2 ) return FOLLOWS;
    } catch( Exception ex ) {}
    
    return EQUIVALENT;
  }
  
  public final void close() {
    try {
      if( dis != null ) dis.close();
    } catch( Exception ex ) {}
  }
}
