/*
 * Builds an implicit list of account names read from the accounts store, framed by one extra entry
 * at the top and one at the bottom, and preselects the row that matches the name already held in
 * the model. Choosing the top entry opens a NameEditBox. Choosing any other row writes that row's
 * text into MoneyManager as the account name and moves on to a new SummaryMenu. The constructor
 * records the indices of the two extra entries so that commandAction can tell them apart from real
 * accounts.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.model.Account;
import org.braviNix.j2me.moneymanager.model.EntryStore;

/**
 * J2ME Money Manager
 */
public final class AccountPickerScreen extends List implements CommandListener {
    private MoneyManager            moneyManager;            
    private Display                 display;            
    private Command                 backCommand;
    /**
     * Only this store is read, once, when the screen is built, so accounts added later appear only
     * in a new instance.
     */
    private EntryStore              store                   = EntryStore.ACCOUNTS;
    private Vector                  items                   ;
    /**
     * Index of the trailing entry; it equals the account count plus one because the list starts
     * with the leading entry.
     */
    private int                     emptyIndex              ;
    /**
     * Always 0, since this entry is appended before any account, which puts the accounts at
     * newIndex + 1 onward.
     */
    private int                     newIndex                ;

    /*=========================================================================*/
    /* CONSTRUCTORS                                                            */
    /*=========================================================================*/

    /**
     * Default Constructor
     */
    public AccountPickerScreen() {
        // The title comes from the shared string table, so the singleton must be set up before
        // this screen is built.
        super(MoneyManager.getInstance().getStrings().getString(29), List.IMPLICIT);

        try {
            moneyManager            = MoneyManager.getInstance();
            display                 = moneyManager.getDisplay();
            String           currentName            = moneyManager.getModel().getName();
            // Sentinel meaning "no account row matched the model's name"; it is compared again
            // after the loop.
            int              currentIndex           = -9999;
            
            items                   = store.list(null, true);
            Enumeration            e                = items.elements();            
            newIndex = this.append(moneyManager.getStrings().getString(34), null);
            
            while (e.hasMoreElements()) {
                Account account = (Account) e.nextElement();
                
                // If several accounts share the matching name, each match overwrites currentIndex,
                // so the last one is selected.
                if (currentName != null && account.getName().equals(currentName)) {
                    currentIndex = this.append(account.getName(), null);
                } else {
                    this.append(account.getName(), null);
                }
            }
            
            emptyIndex = this.append(moneyManager.getStrings().getString(33), null);
            
            // A model name that matches no stored account falls back to the trailing entry instead
            // of the first account.
            if (currentName != null && currentIndex == -9999) {
                currentIndex = emptyIndex;
            }
            
            // Example: accounts A and B with model name "B" gives rows 0 new, 1 A, 2 B, 3 empty
            // and selects 2; with a null name, row 1 is selected; with no accounts, row 1 is the
            // trailing entry.
            if (items.isEmpty()) {            
                this.setSelectedIndex(emptyIndex, true);
            } else if (currentIndex == -9999){
                this.setSelectedIndex(newIndex + 1, true);
            } else {
                this.setSelectedIndex(currentIndex, true);
            }    

            backCommand   = new Command(moneyManager.getStrings().getString(31), Command.BACK,   2);
            
            this.addCommand     (backCommand);
            // Any exception in the constructor is swallowed, which can leave a list with only some
            // rows and no listener attached.
            this.setCommandListener(this);            
        } catch (Exception ex) {
        }
    }
    
    /*=========================================================================*/
    /* UTILITY METHODS                                                         */
    /*=========================================================================*/

    /**
     * Respond to commands, including select commands
     * @param c the command
     * @param s the screen the listener is attached to
     */
    public final void commandAction(Command c, Displayable s) {
        try {
            // An IMPLICIT List reports a row choice as SELECT_COMMAND, so no separate OK command
            // is needed.
            if (c == List.SELECT_COMMAND) {
                if (this.getSelectedIndex() == newIndex) {
                    display.setCurrent(new NameEditBox());
                } else {
                    // The row text itself becomes the account name, so picking the trailing entry
                    // stores that entry's label as the name.
                    moneyManager.setAccountName(this.getString(this.getSelectedIndex()));

                    // Either the summary is pushed onto the controller, or the controller first
                    // pops this screen and the summary is shown directly without being pushed.
                    if (moneyManager.isActive()) {                    
                        moneyManager.getController().push(new SummaryMenu());
                    } else {
                        moneyManager.getController().back  ();
                        display.setCurrent(new SummaryMenu());
                    }
                }
            } else if (c == backCommand) {
                moneyManager.getController().back();
            }
        } catch (Exception ex) {
        }
    }
}
