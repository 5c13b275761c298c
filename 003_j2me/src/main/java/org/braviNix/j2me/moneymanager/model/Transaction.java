/*
 * Holds one transaction: its record id, a date as a long, an amount as a long, the account name
 * and a description. The five-argument constructor rebuilds a stored record. The four-argument one
 * leaves the id at -1 for a new entry. The empty one starts with date and amount at -1, the name
 * null and the description empty, and its setters fill it in.
 */
package org.braviNix.j2me.moneymanager.model;

import java.util.Date;

import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.DateFormatter;

/**
 * One transaction of the record store 8_MoneyManager_Spesa, and the model of the
 * transaction being edited. -1 stands for a value not set yet.
 */
public final class Transaction {
  private int id = -1;
  private long date = -1;
  private long amount = -1;
  private String name = null;
  private String description = "";
  
  public Transaction() {}
  
  /**
   * An id of -1 marks a transaction that is not yet in the store; EntryStore.add does not use the
   * id.
   */
  public Transaction( long date, long amount, String name, String description ) {
    this( -1, date, amount, name, description );
  }
  
  public Transaction( int id, long date, long amount, String name, String description ) {
    this.id = id;
    this.date = date;
    this.amount = amount;
    this.name = name;
    this.description = description;
  }
  
  public final int getId() {
    return id;
  }
  
  public final long getDate() {
    return date;
  }
  
  public final void setDate( long date ) {
    this.date = date;
  }
  
  public final long getAmount() {
    return amount;
  }
  
  public final void setAmount( long amount ) {
    this.amount = amount;
  }
  
  public final String getName() {
    return name;
  }
  
  public final void setName( String name ) {
    this.name = name;
  }
  
  public final String getDescription() {
    return description;
  }
  
  public final void setDescription( String description ) {
    this.description = description;
  }
  
  /**
   * The date is passed to new Date, so it is read as milliseconds. The amount is shown with two
   * decimals, so -1250 prints as -12.50. A null name prints as "null".
   */
  public final String toString() {
    return DateFormatter.format( new Date( date ) ) + " " + name + " " + AmountFormatter.format( amount, 2 );
  }
}
