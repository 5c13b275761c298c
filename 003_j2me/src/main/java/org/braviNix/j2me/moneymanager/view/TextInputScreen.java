/*
 * Lets the user edit the current transaction's description in a text box of up to 30 characters,
 * filled in from the model. OK trims the text, stores it through the app, steps the navigator back
 * and then shows a new SummaryMenu; cancel only steps back. It relies on MoneyManager.getInstance
 * already returning the running app.
 */
package org.braviNix.j2me.moneymanager.view;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.braviNix.j2me.MoneyManager;

public final class TextInputScreen extends TextBox implements CommandListener {
	private MoneyManager app;
	private Command okCommand;
	private Command cancelCommand;
	
  public TextInputScreen() {
    // The super call must come first, so it reads the title through getInstance before the app
    // field is set.
    super( MoneyManager.getInstance().getStrings().getString( 41 ), "", 30, TextField.ANY );
    
		try {
			app = MoneyManager.getInstance();
      setString( app.getModel().getDescription() );
      okCommand = new Command( app.getStrings().getString( 14 ), Command.OK, 1 );
      cancelCommand = new Command( app.getStrings().getString( 31 ), Command.BACK, 2 );
      this.addCommand( okCommand );
      this.addCommand( cancelCommand );
      this.setCommandListener( this );
		} catch( Exception ex ) {}
	}
  
  public final void commandAction( Command command, Displayable displayable ) {
    try {
      if( command == okCommand ) {
        // Calls setDescription, so the text goes into whatever model the app holds at this moment.
        app.setDescription( this.getString().trim() );
        app.getController().back();
        // The summary menu is set after back(), so it is the screen shown last.
        app.getDisplay().setCurrent( new SummaryMenu() );
      } else if( command == cancelCommand ) {
        app.getController().back();
      }
    } catch( Exception ex ) {}
  }
}
