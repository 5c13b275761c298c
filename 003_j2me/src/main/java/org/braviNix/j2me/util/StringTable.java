/*
 * Maps fixed indexes to user-interface texts. Index 0 and the unused slots hold empty strings, so
 * each number stays where the section markers say it is.
 */
package org.braviNix.j2me.util;

/**
 * The texts of the user interface, by index.
 */
public final class StringTable {
  /**
   * Callers ask by number, as the month chart does with 23 and 31, so inserting or removing an
   * entry shifts every later index. Month n sits at index n.
   */
  private static final String[] STRINGS = {
    "",
    // 1-12: the months
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December",
    // 13
    "MoneyManager", "OK", "", "", "Chart", "", "Add", "About",
    // 21
    "MoneyManager keeps your expenses and income in accounts, month by month.",
    "Exit", "No transactions in this month", "", "Edit", "Delete", "", "Date", "Accounts", "",
    // 31
    "Back", "Cancel", "(none)", "New account...", "Amount: ", "Date: ", "Account: ", "Description: ",
    "Transaction", "Date",
    // 41
    "Description", "Save", "Account name", "Error", "Account ", " already exists", "", "", "", "New",
    // 51
    "Yes", "No", "Delete ", "Delete all transactions of this month", "Month summary", "Edit",
    "", "", "", "",
    // 61
    "", "Welcome to MoneyManager.", "", "Send", "Export", "user@example.com", "Format", "Export",
    "Sending the report, please wait...", "Report sent.",
    // 71
    "The report could not be sent.", "Amount", "Delete all"
  };
  
  /**
   * The valid indexes are 0 to 73; any other index throws ArrayIndexOutOfBoundsException.
   */
  public final String getString( int index ) {
    return STRINGS[index];
  }
}
