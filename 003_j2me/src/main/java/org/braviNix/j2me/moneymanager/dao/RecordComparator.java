package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Orders transaction records by their account name, so that the records of an
 * account follow each other.
 */
public final class RecordComparator implements javax.microedition.rms.RecordComparator {
  /**
   * A field only so that close() can close the last stream read.
   */
  private DataInputStream dis = null;
  
  public final int compare( byte[] record1, byte[] record2 ) {
    try {
      // Plain String.compareTo, so upper case sorts before lower case; a record that cannot be
      // read compares as equivalent.
      int order = name( record1 ).compareTo( name( record2 ) );
      
      if( order < 0 ) return PRECEDES;
      if( order > 0 ) return FOLLOWS;
    } catch( Exception ex ) {}
    
    return EQUIVALENT;
  }
  
  private String name( byte[] record ) throws Exception {
    dis = new DataInputStream( new ByteArrayInputStream( record ) );
    // date and amount come first
    dis.readLong();
    dis.readLong();
    return dis.readUTF();
  }
  
  public final void close() {
    try {
      if( dis != null ) dis.close();
    } catch( Exception ex ) {}
  }
}
