package de.fenvaro.midp.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * A special form screen to show informational content (e.g. "about" screen
 * or help screen). The screen has an "OK" button to return
 * back to the previous screen.
 *
 */
public final class InfoForm extends Form implements CommandListener
{
  /**
   * A single OK command; commandAction compares it by identity, so it must stay the same instance.
   */
  private Command okCommand = new Command( "OK", Command.OK, 1 );
  private Displayable returnScreen = null;
  private Display display = null;

  /** 
   * Constructs a new InfoForm with the given title,
   * which will return to the given displayable when done.
   *
   * @param title         The title of the info screen
   * @param display         The display
   * @param returnScreen  The displayable to which to return.
   */
  public InfoForm ( String title, Display display, Displayable returnScreen )
  {
    super ( title );
    this.display = display;
    this.returnScreen = returnScreen;
    // The form always holds this one StringItem at index 0. setMessage casts get(0), so appending
    // any item before it would break that cast.
    append ( new StringItem ( "", "" ) );
    addCommand ( okCommand );
    setCommandListener ( this );
  }

  /** 
   * Sets the message to be presented by this InfoForm.
   *
   * @param message The message for the info screen
   */
  public final void setMessage ( String message )
  {
    StringItem message_item = (StringItem)get ( 0 );
    message_item.setText ( message );
  }

  /**
   * Handles command actions
   */
  public final void commandAction ( Command command, Displayable displayable )
  {
  	// return to the "return screen"
    if ( displayable == this && command == okCommand )
    {
      // Only OK on this form switches screens. Any other command or displayable is ignored.
      display.setCurrent ( returnScreen );
    }

  }
}
