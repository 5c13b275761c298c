/*
 * Renames an account across the transaction store in two passes. First it reads the matching
 * records and collects each one, carrying the new name, while the store is open. Then it closes
 * the store and filter and writes every collected transaction back through EntryStore's update, so
 * no record is changed while the enumeration is being walked.
 */
package org.braviNix.j2me.moneymanager.dao;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.braviNix.j2me.moneymanager.model.EntryStore;
import org.braviNix.j2me.moneymanager.model.Transaction;

/**
 * Keeps the transactions in step with their accounts.
 */
public final class HistoryDao {
  
  /**
   * Gives every transaction of the account oldName the account name newName.
   */
  public final void rename( String oldName, String newName ) throws RecordStoreException, IOException {
    Vector renamed = new Vector();
    ExpenseFilter filter = new ExpenseFilter( oldName );
    RecordStore recordStore = RecordStore.openRecordStore( "8_MoneyManager_Spesa", true );
    
    try {
      RecordEnumeration re = recordStore.enumerateRecords( filter, null, false );
      
      while( re.hasNextElement() ) {
        int id = re.nextRecordId();
        // Fields are read in stored order, so the date and amount must be consumed before the
        // account name can be compared; the description is read only for matching records.
        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( recordStore.getRecord( id ) ) );
        long date = dis.readLong();
        long amount = dis.readLong();
        
        // the filter matches a part of the name too
        if( dis.readUTF().equals( oldName ) ) {
          renamed.addElement( new Transaction( id, date, amount, newName, dis.readUTF() ) );
        }
      }
    } finally {
      recordStore.closeRecordStore();
      filter.close();
    }
    
    // Nothing is written when no record matched; each update opens and closes the store again.
    for( int i = 0; i < renamed.size(); i++ ) {
      EntryStore.TRANSACTIONS.update( renamed.elementAt( i ) );
    }
  }
}
