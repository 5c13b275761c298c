/*
 * Shows a form with one date field, prefilled with the model's date, or with the current time if
 * the model has none. OK writes the chosen date to MoneyManager, pops this form from the
 * controller and shows a new SummaryMenu, so the summary is rebuilt from the model with the new
 * value. Back only pops the controller.
 */
package org.braviNix.j2me.moneymanager.view;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.braviNix.j2me.MoneyManager;

/**
 * J2ME Money Manager
 */
public final class DatePickerForm extends Form implements CommandListener {
    private MoneyManager	    moneyManager; 
    private Display     		display;             
    private DateField   		dateField;           
    private Command     		okCommand;           
    private Command     		backCommand;   
    /**
     * Starts as the moment the form is built and is replaced only when the model holds a date.
     */
    private Date        		date            = new Date();
        
    /*=========================================================================*/
    /* CONSTRUCTORS                                                            */
    /*=========================================================================*/

    /**
     * Default Constructor
     */
    public DatePickerForm() {
        super(MoneyManager.getInstance().getStrings().getString(40));
        
        try {
            moneyManager    = MoneyManager.getInstance();
            display         = moneyManager.getDisplay();                    
        
            // -1L is the model's marker for "no date set"; any other value is taken as epoch
            // milliseconds.
            if (moneyManager.getModel().getDate() != -1L)
                date = new Date(moneyManager.getModel().getDate());
            
            dateField   = new DateField(moneyManager.getStrings().getString(28), DateField.DATE);
            
            dateField.setDate(date);
            this.append(dateField);
            
            okCommand   = new Command(moneyManager.getStrings().getString(14),  Command.OK,     1);
            backCommand = new Command(moneyManager.getStrings().getString(31),  Command.BACK,   2);
            
            this.addCommand(okCommand);            
            this.addCommand(backCommand);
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
            if (c == okCommand) {
            	// The date is passed on as epoch milliseconds; if the field holds no date, getDate
            	// returns null, the call throws, and the catch leaves the form on screen.
            	moneyManager.setDate(dateField.getDate().getTime());            	
            	moneyManager.getController().back();
            	// A fresh SummaryMenu is built instead of returning to an existing one, because
            	// its rows are fixed text built in its constructor.
            	display.setCurrent(new SummaryMenu());
            } else if (c == backCommand) {
                moneyManager.getController().back();                            
            }
        } catch (Exception ex) {
        }
    }
}
