/*
 * Shows a five-row summary of the transaction being edited (amount, date, account name,
 * description and a save row) and sends each row to its own editor screen. Its rows are fixed text
 * built once from the model, which is why the editor screens show a new SummaryMenu after a
 * change. The save row writes the model as a Transaction, as an update when the model has an id
 * and as an add otherwise, then returns to the main screen. Back goes to the navigator's home
 * screen without saving.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.model.EntryStore;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.Navigator;
import org.braviNix.j2me.util.TextUtil;

/**
 * J2ME Money Manager
 */
public final class SummaryMenu extends List implements CommandListener {
	private MoneyManager 				moneyManager;	    		
	private Display 					display;	    		
	private Command 					backCommand;	    		
    private EntryStore 				store 					= EntryStore.TRANSACTIONS;
    private Navigator                   navigator               	;
    private int                         amountIndex             ;        
    private int                         nameIndex               ;
    private int                         dateIndex               ;
    private int                         titleIndex              ;    
    /**
     * The row indices are 0 to 4 in the order the rows are appended, and commandAction compares
     * the selection against them.
     */
    private int                         saveIndex               ;

	/*=========================================================================*/
	/* CONSTRUCTORS                                                            */
	/*=========================================================================*/

	/**
	 * Default Constructor
	 */
	public SummaryMenu() {
		super(MoneyManager.getInstance().getStrings().getString(39), List.IMPLICIT);
		
		try {
			moneyManager 			= MoneyManager.getInstance();
			display 				= moneyManager.getDisplay();	
			navigator               = moneyManager.getController();
			
			// Called on every construction, including each rebuild after an editor returns.
			moneyManager.deactivate();
			
			String  title           = moneyManager.getModel().getDescription();
			String  name            = moneyManager.getModel().getName();
			
			// Long texts are cut to 8 characters plus "...": a 14-character description becomes
			// its first 8 characters followed by "...".
			if (title.length() > 8) {
			    title = title.substring(0, 8) + "..."; //$NON-NLS-1$				
			}	
			
			// If the model name is null, this throws and the catch leaves the list without the
			// remaining rows or the back command.
			if (name.length()  > 8) {
			    name  = name.substring (0,  8) + "..."; //$NON-NLS-1$                
			}			
			
			String  amount          = AmountFormatter.format(moneyManager.getModel().getAmount(), 2);
			
			// Any value not starting with "-" gets an explicit "+", so "12.50" is shown as
			// "+12.50".
			if (!TextUtil.firstChars(amount, 1).equals("-")) //$NON-NLS-1$
			    amount = "+" + amount; //$NON-NLS-1$
			
			amountIndex = this.append(moneyManager.getStrings().getString(35) + amount, null);
			dateIndex   = this.append(moneyManager.getStrings().getString(36) + this.formatDate(moneyManager.getModel().getDate()), null);
			nameIndex   = this.append(moneyManager.getStrings().getString(37) + name, null);
			titleIndex  = this.append(moneyManager.getStrings().getString(38) + title, null);
			
			saveIndex   = this.append(moneyManager.getStrings().getString(42), null);
			
			// The save row is preselected, so a plain select after reviewing the values saves.
			this.setSelectedIndex (saveIndex, true);
						
            backCommand     = new Command(moneyManager.getStrings().getString(32),  Command.BACK,       2);
                        
			this.addCommand (backCommand);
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
		    if (c == List.SELECT_COMMAND) {
		    	if (this.getSelectedIndex() == amountIndex) {
		    		// Each row registers its editor screen with the navigator and also makes one
		    		// current on the display.
		    		navigator.push(new AmountEditCanvas());
		    		display.setCurrent(new AmountEditCanvas());
		    	} else if (this.getSelectedIndex() == dateIndex) {
		    		navigator.push(new DatePickerForm());
		    	    display.setCurrent(new DatePickerForm());		    			    	    
		    	} else if (this.getSelectedIndex() == nameIndex) {
		    		navigator.push(new AccountPickerScreen());
		    	    display.setCurrent(new AccountPickerScreen());
		    	} else if (this.getSelectedIndex() == titleIndex) {
		    		navigator.push(new TextInputScreen());
		    	    display.setCurrent(new TextInputScreen());
		    	} else if (this.getSelectedIndex() == saveIndex) {
		    		// The main screen is shown only after a successful save; on failure, the error
		    		// alert set by saveTransaction stays visible.
		    		if (this.saveTransaction()) {
		    			moneyManager.showMainScreen();
		    		}
		    	}	            		    		
		    } else if (c == backCommand) {
		        navigator.home();		    			    
	        }	    
	        
		} catch (Exception ex) {	        
		}
	}
	
    /**
     * Returns true after the store accepts the transaction; on any exception it shows a modal
     * error alert and returns false.
     */
    public final boolean saveTransaction() {
    	try {    	    
    	    long               date             = moneyManager.getModel().getDate();
            long               amount           = moneyManager.getModel().getAmount();
            String             name             = moneyManager.getModel().getName();
            String             title            = moneyManager.getModel().getDescription();

            // An id of -1 marks a transaction not yet stored, so it is added; any other id is
            // updated in place with the same id.
            if (moneyManager.getModel().getId() != -1) { 
                store.update(new Transaction(moneyManager.getModel().getId(), date, amount, name, title));                            
            } else {
                store.add(new Transaction(date, amount, name, title));
            }
    	    // The saved date is written back to MoneyManager after the store call succeeds.
    	    moneyManager.setDate(date);
    	    return true;
    	} catch (Exception ex) {
    	    Alert alert = new Alert(moneyManager.getStrings().getString(44), ex.toString(), null, AlertType.ERROR);
    	    // Alert.FOREVER keeps the error on screen until the user dismisses it.
    	    alert.setTimeout(Alert.FOREVER);
    	    display.setCurrent(alert);
    	}
    	return false;
	}

    /**
     * Returns "" if anything fails, so the date row then shows only its label.
     */
    public final String formatDate(long when) {
        String returnValue = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(when));
            
            // Calendar.MONTH counts from 0, so adding 1 maps the months onto string-table indices
            // 1 to 12, for example MONTH 2 reads getString(3).
            String month = moneyManager.getStrings().getString(cal.get(Calendar.MONTH) + 1);
            String day   = DateFormatter.pad(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            String year  = DateFormatter.pad(String.valueOf(cal.get(Calendar.YEAR)));
            
            returnValue = day + " " + month + " " + year;
        } catch (Exception ex) {
        }
        
        return returnValue;
    }
	
}
