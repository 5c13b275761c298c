/*
 * Wraps one of two record stores, chosen through the static instances, and converts entries to and
 * from their record bytes. Every operation opens the store by name, creating it if absent, and
 * closes it in a finally block, so no store stays open between calls. list reads transactions
 * through the filter and comparator, or accounts with an insertion sort, and builds entries whose
 * id is the record id. update and delete use that id again, so an entry must come from list before
 * it can be changed. add ignores the entry's id and lets the store assign one.
 */
package org.braviNix.j2me.moneymanager.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.braviNix.j2me.moneymanager.dao.ExpenseComparator;
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;

/**
 * The record store of the accounts (one UTF name a record) or of the transactions
 * (long date, long amount, UTF account name, UTF description). The record id is the entry's id.
 */
public final class EntryStore {
  /**
   * The constructor is private, so these two are the only instances; the methods compare against
   * them with == to choose the record layout.
   */
  public static final EntryStore ACCOUNTS = new EntryStore( "8_MoneyManager_Account" );
  public static final EntryStore TRANSACTIONS = new EntryStore( "8_MoneyManager_Spesa" );
  
  private final String storeName;
  
  private EntryStore( String storeName ) {
    this.storeName = storeName;
  }
  
  /**
   * Accounts: all of them, by name when sorted. Transactions: those of the month
   * (all when month is null), by date when sorted.
   */
  public final Vector list( Calendar month, boolean sorted ) throws RecordStoreException, IOException {
    Vector entries = new Vector();
    ExpenseFilter filter = null;
    ExpenseComparator comparator = null;
    
    if( this == TRANSACTIONS ) {
      if( month != null ) filter = new ExpenseFilter( month );
      if( sorted ) comparator = new ExpenseComparator();
    }
    // Passing true creates the store on first use, so listing a store that was never written
    // returns an empty vector.
    RecordStore recordStore = RecordStore.openRecordStore( storeName, true );
    
    try {
      RecordEnumeration re = recordStore.enumerateRecords( filter, comparator, false );
      
      while( re.hasNextElement() ) {
        int id = re.nextRecordId();
        DataInputStream dis = new DataInputStream( new ByteArrayInputStream( recordStore.getRecord( id ) ) );
        
        if( this == TRANSACTIONS ) {
          // Java evaluates the arguments left to right, which matches the write order in toRecord:
          // date, amount, account name, description.
          entries.addElement( new Transaction( id, dis.readLong(), dis.readLong(), dis.readUTF(), dis.readUTF() ) );
        } else {
          Account account = new Account( id, dis.readUTF() );
          // Insertion sort by name. at starts at the end and steps left past every name that
          // compares greater, so equal names keep their enumeration order. For names read as B, A,
          // C the vector grows as [B], then [A, B], then [A, B, C]. When sorted is false, at stays
          // at the end.
          int at = entries.size();
          
          while( sorted && at > 0 && ( (Account) entries.elementAt( at - 1 ) ).getName().compareTo( account.getName() ) > 0 ) {
            at--;
          }
          entries.insertElementAt( account, at );
        }
      }
    } finally {
      recordStore.closeRecordStore();
      // A filter and comparator exist only for the transactions store, hence the null checks;
      // closing them releases the last stream each one opened.
      if( filter != null ) filter.close();
      if( comparator != null ) comparator.close();
    }
    return entries;
  }
  
  public final void add( Object entry ) throws RecordStoreException, IOException {
    byte[] record = toRecord( entry );
    RecordStore recordStore = RecordStore.openRecordStore( storeName, true );
    
    try {
      // The record id that the store assigns is not written back, so the entry keeps the id it
      // had.
      recordStore.addRecord( record, 0, record.length );
    } finally {
      recordStore.closeRecordStore();
    }
  }
  
  public final void update( Object entry ) throws RecordStoreException, IOException {
    byte[] record = toRecord( entry );
    RecordStore recordStore = RecordStore.openRecordStore( storeName, true );
    
    try {
      // setRecord requires an existing record id; an entry still holding -1 makes the store throw.
      recordStore.setRecord( idOf( entry ), record, 0, record.length );
    } finally {
      recordStore.closeRecordStore();
    }
  }
  
  public final void delete( Object entry ) throws RecordStoreException {
    RecordStore recordStore = RecordStore.openRecordStore( storeName, true );
    
    try {
      recordStore.deleteRecord( idOf( entry ) );
    } finally {
      recordStore.closeRecordStore();
    }
  }
  
  /**
   * Anything that is not an Account is cast to Transaction, so any other type throws
   * ClassCastException.
   */
  private static int idOf( Object entry ) {
    if( entry instanceof Account ) {
      return ( (Account) entry ).getId();
    }
    return ( (Transaction) entry ).getId();
  }
  
  private static byte[] toRecord( Object entry ) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream( out );
    
    if( entry instanceof Account ) {
      dos.writeUTF( ( (Account) entry ).getName() );
    } else {
      Transaction transaction = (Transaction) entry;
      dos.writeLong( transaction.getDate() );
      dos.writeLong( transaction.getAmount() );
      dos.writeUTF( transaction.getName() );
      dos.writeUTF( transaction.getDescription() );
    }
    // Closing flushes the data stream before its bytes are taken.
    dos.close();
    return out.toByteArray();
  }
}
