/*
 * Lists the names of the stored accounts and lets the user create, edit or delete them through one
 * shared NameEditBox. The constructor checks whether the store is empty: an empty store gets only
 * the new and back commands, otherwise every command is added and the names are appended in store
 * order. commandAction uses the emptyList flag to choose between these two command sets. Deleting
 * an account also renames its name in the history, then replaces this screen with a freshly built
 * one.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.HistoryDao;
import org.braviNix.j2me.moneymanager.model.Account;
import org.braviNix.j2me.moneymanager.model.EntryStore;
import org.braviNix.j2me.util.StringTable;

/**
 * J2ME Money Manager
 */
public final class TransactionListScreen extends List implements CommandListener {
    private MoneyManager            moneyManager;
    private Display                 display;
    private Command                 newCommand;
    private Command                 editCommand;
    private Command                 deleteCommand;
    private Command                 backCommand;
    /**
     * One editor is created per screen and reused for both new and existing accounts; openEditor
     * resets it before each use.
     */
    private NameEditBox             editor;
    private EntryStore              store                   = EntryStore.ACCOUNTS;
    private StringTable             strings                 ;    
    /**
     * Row i of the list is items.elementAt(i), because populate appends every account in vector
     * order and nothing else.
     */
    private Vector                  items                   = new Vector();
    /**
     * Stays true when construction fails, so a broken screen still offers only the new and back
     * actions.
     */
    private boolean                 emptyList               = true;

    /*=========================================================================*/
    /* CONSTRUCTORS                                                            */
    /*=========================================================================*/

    /**
     * Default Constructor
     */
    public TransactionListScreen() {
        super(MoneyManager.getInstance().getStrings().getString(29), List.IMPLICIT);

        try {
            moneyManager            = MoneyManager.getInstance();
            display                 = moneyManager.getDisplay();
            strings                 = moneyManager.getStrings();
            editor                  = new NameEditBox();        	
            items                   = store.list(null, true);
            Enumeration            e                = items.elements();

            if (items.isEmpty()) {
            	showEmptyList();
            	emptyList = true;
            } else {
            	populate(e);
            	emptyList = false;
            }
        } catch (Exception ex) {
            // On failure, the screen falls back to the empty-list command set with no rows.
            showEmptyList();
        }
    }

    private void populate(Enumeration a) {
    	try {
            // These commands are added in populate and showEmptyList; in the empty state
            // editCommand and deleteCommand stay null and are never matched.
            newCommand    = new Command(moneyManager.getStrings().getString(50),  Command.OK,     1);
            editCommand   = new Command(moneyManager.getStrings().getString(25),  Command.SCREEN, 2);
            deleteCommand = new Command(moneyManager.getStrings().getString(26),  Command.SCREEN, 3);
            backCommand   = new Command(moneyManager.getStrings().getString(31),  Command.BACK,   4);

            this.addCommand(newCommand   );
            this.addCommand(editCommand  );
            this.addCommand(deleteCommand);
            this.addCommand(backCommand  );
            this.setCommandListener(this);
            
            while (a.hasMoreElements()) {
            	append(((Account) a.nextElement()).getName(), null);
            }
    	} catch (Exception ex) {
    	}

    }

    private void showEmptyList() {
    	try {
            newCommand    = new Command(moneyManager.getStrings().getString(50),  Command.OK,     1);
            backCommand   = new Command(moneyManager.getStrings().getString(31),  Command.BACK,   4);

            this.addCommand(newCommand   );
            this.addCommand(backCommand  );
            this.setCommandListener(this);
    	} catch (Exception ex) {
    	}
    }
    
    /*=========================================================================*/
    /* UTILITY METHODS                                                         */
    /*=========================================================================*/

    /**
     * Respond to commands, including select commands
     *
     * @param c the command
     * @param s the screen the listener is attached to
     */
    public final void commandAction(Command c, Displayable s) {
        try {
        	if (emptyList) {
        		// With no rows, a select and the new command both start a new account.
        		if (c == List.SELECT_COMMAND) {
            		openEditor(null);
            	} else if (c == newCommand) {
            		openEditor(null);
            	}        		        		
        	} else {
	            if (c == newCommand) {
	                openEditor(null);
	            } else if (c == List.SELECT_COMMAND || c == editCommand) {
	                int                              index      = this.getSelectedIndex();
	                // The selected row index is used directly as the vector index, which depends
	                // on the row-to-vector mapping noted on items.
	                openEditor((Account) items.elementAt(index));	                
	            } else if (c == deleteCommand) {
	                int                              index      = this.getSelectedIndex();
	                Account                          account    = (Account) items.elementAt(index);
	                store.delete(account);
	                
	                HistoryDao                       history    = new HistoryDao();
	                
	                // History entries that used the deleted name are renamed to string 33, the
	                // same label AccountPickerScreen uses for its trailing entry.
	                history.rename(account.getName(), strings.getString(33));
	                
	                // The list is rebuilt from the store instead of removing one row, which keeps
	                // the rows and the items vector aligned.
	                TransactionListScreen  screen     = new TransactionListScreen();
	                display.setCurrent(screen);
	            }        		        		
        	}        	
        	
            // Checked outside both branches, so back works whether or not the list is empty.
            if (c == backCommand) {
                moneyManager.showMainScreen();
                editor.setReturnToPrevious(true);
            }
        } catch (Exception ex) {
            // Any exception from the store or the history rename is shown in a modal alert that
            // stays until dismissed.
            Alert alert = new Alert(strings.getString(44), ex.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            display.setCurrent(alert);
        }
    }

    private void openEditor(Account account) {
    	try {
            // The flag is cleared on each open, and back sets it to true, so the editor's return
            // behaviour depends on which of the two ran last.
            editor.setReturnToPrevious(false);
            // A null entry means the editor creates a new account instead of editing one.
            editor.setEntry(account);
            display.setCurrent(editor);        		
    	} catch (Exception ex) {
    	}
    }
}
