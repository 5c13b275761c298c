/*
 * Starts the money manager: it builds the shared string table, a blank transaction model and the
 * current date, writes a default preferences record when that store is empty, then shows a splash
 * form with a logo. The constructor stores itself in a static field, so other screens reach the
 * app, its model and its strings through getInstance. The splash form either offers an exit
 * command with a message, or offers an OK command whose handler calls showMainScreen. That method
 * opens the transaction list for a date and builds the Navigator that later screens use through
 * getController.
 */
package org.braviNix.j2me;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.moneymanager.view.TransactionListCanvas;
import org.braviNix.j2me.util.Navigator;
import org.braviNix.j2me.util.StringTable;

public class MoneyManager extends MIDlet {
  private Display display;
	private Navigator controller;
	private StringTable strings;
	private boolean active = true;
	/**
	 * Set only by the constructor, so getInstance returns null until the MIDlet has been built.
	 */
	private static MoneyManager instance = null;
	private Transaction model;
	private Date currentDate;
	private boolean firstRun = false;
	
	public MoneyManager() {
		try {
			// The string table must exist before initStore and the splash form, since both read
			// strings from it.
			strings = new StringTable();
			// Assigned before any screen is built, so code that calls getInstance while the app
			// starts up already gets this object.
			instance = this;
			display = Display.getDisplay(this);
			model = new Transaction();
			currentDate = new Date();
			initStore();
			Form screen = new Form( getStrings().getString( 13 ) ) {
        private final Command okCommand = new Command( getStrings().getString( 14 ), Command.CANCEL, 1 );
        private final Command exitCommand = new Command( getStrings().getString( 22 ), Command.EXIT, 1 );
        private final MoneyManager app;
        {
          // Holds the outer MIDlet so the anonymous listener below can call showMainScreen and
          // quit on it.
          app = MoneyManager.this;
          try {
            append( new ImageItem( null, Image.createImage( "/icons/logo.png" ), 
                ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_BEFORE 
                | ImageItem.LAYOUT_NEWLINE_AFTER, null) );
            
            // Chooses the splash commands: the first-run branch adds a message and only an exit
            // command, and the other branch adds only the command that opens the main screen.
            if( firstRun ) {
              append( getStrings().getString( 62 ) );
              addCommand( exitCommand );
            } else {
              addCommand( okCommand );
            }
            
          } catch( Exception ex ) {}
    
          setCommandListener( new CommandListener() {
            public void commandAction( Command command, Displayable displayable ) {
              if( command == okCommand ) {
              
                app.showMainScreen();
              
              } else if( command == exitCommand ) {
                app.quit();
              }
            }
          } );
        }
      };
      
      display.setCurrent( screen );
			
		} catch( Exception ex ) {}
	}

	public static final MoneyManager getInstance() {
    return instance;
  }

	public final Transaction getModel() {
		return model;
	}

	public final void setModel( Transaction model ) {
		this.model = model;
	}

	public final void setDate( long date ) {
		this.model.setDate( date );
	}

	public final void setAccountName( String name ) {
		this.model.setName( name );
	}

	public final void setDescription( String description ) {
		this.model.setDescription( description );
	}

	/**
	 * Only set by activate and deactivate, and showMainScreen always sets it to true.
	 */
	public final boolean isActive() {
		return active;
	}

	public final void activate() {
    this.active = true;
  }

	public final void deactivate() {
    this.active = false;
  }

	public final void startApp() {}

	public final void pauseApp() {}

	public final void destroyApp( boolean unconditional ) {}

	public final void quit() {
    try {
      notifyDestroyed();
    } catch( Exception ex ) {}
  }

	public final Display getDisplay() {
		return display;
	}

	public final Navigator getController() {
		return this.controller;
	}

	public final StringTable getStrings() {
		return this.strings;
	}

	public final void showMainScreen() {
    try {
      activate();
      
      // A model date of -1 means no date was set, so the list opens on the current time; otherwise
      // it opens on the date of the model being replaced.
      if( model.getDate() == -1 ) {
        currentDate = new Date();
      } else {
        currentDate = new Date( model.getDate() );
      }
      
      // The old model's date has to be read above before the model is replaced here; the new model
      // starts empty except for that date.
      model = new Transaction();
      model.setDate( currentDate.getTime() );
      TransactionListCanvas screen = new TransactionListCanvas( currentDate );
      display.setCurrent( screen );
      // A new Navigator is built around each new list canvas, so getController returns null until
      // this method has run once.
      controller = new Navigator( display, screen );
    } catch( Exception ex ) {}
  }

	/**
	 * Opens the preferences store, creating it if needed, and adds one record only when the store
	 * holds none, so later launches keep what is stored.
	 */
	public final void initStore() {
    try {
      String PREFERENCES_STORE = "8_MoneyManager_Order";
      RecordStore recordStore = RecordStore.openRecordStore( PREFERENCES_STORE, true );
      
      if( recordStore.getNumRecords() <= 0 ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream( out );
        // The record is a boolean, an int and a UTF string from the string table, written in this
        // order.
        dos.writeBoolean( true );
        dos.writeInt( 0 );
        String reportName = strings.getString( 66 );
        dos.writeUTF( reportName );
        dos.flush();
        byte[] serializedRecord = out.toByteArray();
        recordStore.addRecord( serializedRecord, 0, serializedRecord.length );
        out.reset();
        out.close();
        dos.close();
      }
      
      recordStore.closeRecordStore();
    } catch( Exception ex ) {}
  }
}
