/*
 * Shows a confirmation screen that deletes either one given transaction or all transactions the
 * transactions store lists for a date. Passing a null transaction selects the whole-date mode. The
 * constructor keeps the transaction and date, shows a matching prompt with OK and Cancel, and
 * registers itself as listener. On OK, commandAction runs the matching delete. Any command then
 * returns to the main screen, even when a delete threw, because both delete helpers swallow their
 * exceptions.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.model.EntryStore;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.StringTable;

/**
 *  To delete a single transaction or all records on a date
 */
public final class DeleteConfirmForm extends Form implements CommandListener {
    private MoneyManager app;
    private StringTable strings;

    private Command okCommand;
    private Command cancelCommand;

    private EntryStore store = EntryStore.TRANSACTIONS;
    private Transaction target;
    private Calendar date;

    /**
     * Constructor
     */
    public DeleteConfirmForm(Transaction currentTransaction, Calendar eventDate) {
        // The title is built inside the super call, before the try below, so an exception from the
        // string lookup or date formatting here is not caught by it and aborts construction.
        super(MoneyManager.getInstance().getStrings().getString(26) + " " + DateFormatter.formatCalendar(eventDate));

        try {
            app = MoneyManager.getInstance();
            strings = app.getStrings();
            target = currentTransaction;
            date = eventDate;

            okCommand = new Command(strings.getString(51), Command.OK, 1);
            cancelCommand = new Command(strings.getString(52), Command.CANCEL, 2);

            StringItem item = null;
            String message = "";
            // The same null test is repeated in commandAction, so the prompt shown here always
            // matches the delete that OK performs.
            if (target != null) {
                // show 1 record delete choices
                message = strings.getString(53) + target.toString() + " ?\n";
            } else {
                // show all records choice
                message = strings.getString(54) + "?\n";
            }
            item = new StringItem("", message);

            this.append(item);
            // add buttons
            addCommand(okCommand);
            addCommand(cancelCommand);
            setCommandListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Handle button clicks
     *
     * @param command
     * @param disp
     */
    public void commandAction(Command command, Displayable disp) {
        // Cancel deletes nothing and falls through to the main-screen call below.
        if (command == okCommand) {
            if (target == null) {
                // clicked on all record choice
                deleteAllForDate();
            } else {
                // clicked on delete one transaction
                deleteEntry();
            }
        }
        // This runs for every command, after any delete has returned.
        app.showMainScreen();
    }

    /**
     * Removes a transaction 
     */
    private void deleteEntry() {
        try {
            // A failed delete is swallowed, so the user still lands on the main screen with no
            // error shown.
            store.delete(target);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * delete all records on date
     */
    private void deleteAllForDate() {
        try {
            // The full list is fetched before any delete, so removals happen on the store and not
            // on the Vector being enumerated. An exception from one delete ends the loop and
            // leaves the remaining transactions in place.
            Vector list = store.list(date, true);
            Enumeration e = list.elements();
            while (e.hasMoreElements()) {
                Transaction item = (Transaction) e.nextElement();
                store.delete(item);
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
