package org.braviNix.j2me.moneymanager.view;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.HistoryDao;
import org.braviNix.j2me.moneymanager.model.Account;
import org.braviNix.j2me.moneymanager.model.EntryStore;
import org.braviNix.j2me.util.StringTable;

/**
 * Very simple textbox to get name of new account or rename an account
 */
public final class NameEditBox extends TextBox implements CommandListener {
    private MoneyManager app;
    private StringTable strings;
    private Display display;
    private EntryStore store = EntryStore.ACCOUNTS;

    private Command okCommand,
            cancelCommand;

    private Account entry;
    private boolean returnToPrevious = true;

    /**
     * Constructor
     */
    public NameEditBox() {
        // set title using strings table
        super(MoneyManager.getInstance().getStrings().getString(43), "", 20, TextField.ANY);

        app = MoneyManager.getInstance();

        strings = app.getStrings();
        try {
            display = app.getDisplay();

            okCommand = new Command(app.getStrings().getString(14), Command.OK, 1);
            cancelCommand = new Command(app.getStrings().getString(31), Command.BACK, 2);

            // show buttons
            this.addCommand(okCommand);
            this.addCommand(cancelCommand);
            // setup event
            this.setCommandListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Sets whether to go back to the previous screen instead of the transaction list
     *
     * @param back
     */
    public void setReturnToPrevious(boolean back) {
        returnToPrevious = back;
    }

    /**
     * Data binding. Retrieve account being edited
     *
     * @return
     */
    public Account getEntry() {
        return entry;
    }

    /**
     * Data binding. Set account to be edited
     *
     * @param account
     */
    public void setEntry(Account account) {
        entry = account;
        if (entry != null) {
            // A null account leaves the box empty and puts it in create mode.
            this.setString(entry.getName());
        }
    }

    /**
     * Handle button clicks
     *
     * @param command
     * @param screen
     */
    public void commandAction(Command command, Displayable screen) {
        try {
            if (command == okCommand) {
                // The screen is left only after a successful save. A duplicate shows an alert and
                // an empty name does nothing.
                if (saveName(this.getString().trim())) {
                    // With returnToPrevious set, OK opens a new SummaryMenu but Cancel goes back
                    // through the controller.
                    if (returnToPrevious == true) {
                        display.setCurrent(new SummaryMenu());
                    } else {
                        display.setCurrent(new TransactionListScreen());
                    }
                }
            } else if (command == cancelCommand) {
                if (returnToPrevious == true) {
                    app.getController().back();
                } else {
                    display.setCurrent(new TransactionListScreen());
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Updates or saves name
     * returns false if duplicate or empty
     *
     * @param name
     * @return
     */
    private boolean saveName(String name) {
        boolean saved = false;
        try {
            Account account;
            Alert alert;

            // An empty name returns false and shows no message.
            if (!name.equals("")) {
                if (!isDuplicate(name)) {
                    if (getEntry() == null) {
                        // create a new account
                        account = new Account(name);
                        // save account
                        store.add(account);

                        // Only a new account becomes the app's current account name. A rename does
                        // not change it.
                        app.setAccountName(name);

                        // ok flag
                        saved = true;
                    } else {
                        // rename existing account
                        account = new Account(getEntry().getId(), name);

                        // update existing account
                        store.update(account);

                        // update historical references
                        HistoryDao dao = new HistoryDao();
                        // getEntry still holds the old name here. If this step fails, the account
                        // is already renamed but saved stays false, so the box stays open.
                        dao.rename(getEntry().getName(), name);

                        // ok flag
                        saved = true;
                    }
                } else {
                    // show error
                    String message = strings.getString(45) + name + strings.getString(46);
                    alert = new Alert(strings.getString(44), message, null, AlertType.WARNING);
                    alert.setTimeout(Alert.FOREVER);
                    // The alert returns to this box when dismissed, so the user can correct the
                    // name.
                    display.setCurrent(alert);
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return saved;
    }

    /**
     * Checks if provided account name is already in use by another account
     * 
     * @param name
     * @return
     */
    private boolean isDuplicate(String name) {
        boolean dupe = false;
        try {
            Vector list = store.list(null, true);
            Enumeration e = list.elements();
            Account entry;
            while (e.hasMoreElements() && !dupe) {
                entry = (Account) e.nextElement();
                // The comparison ignores case. The edited account's own id is excluded, so keeping
                // the same name or changing only its case is allowed.
                if (entry.getName().toUpperCase().equals(name.toUpperCase())
                        && (getEntry() == null || entry.getId() != getEntry().getId())) {
                    dupe = true;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return dupe;
    }
}
