package org.braviNix.j2me.moneymanager.model;

/**
 * An account, that is a name transactions are booked under.
 */
public final class Account {
  /**
   * -1 until the account is read from the store, whose record id becomes its id.
   */
  private int id = -1;
  private String name;
  
  public Account( String name ) {
    this.name = name;
  }
  
  public Account( int id, String name ) {
    this.id = id;
    this.name = name;
  }
  
  public final int getId() {
    return id;
  }
  
  public final String getName() {
    return name;
  }
}
