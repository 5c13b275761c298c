package de.fenvaro.midp.lcdui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * This is the basic controller class for MIDlets.
 * It offers functionality to display alerts,
 * build the MIDlet's about text and other
 * basic screen actions.
 *
 */
public abstract class MidletDisplay
{
	protected MIDlet midlet = null;
	private Display display = null;
	/**
	 * One Alert is reused for every message, so each showAlert call overwrites the type, title,
	 * text and timeout of the previous one.
	 */
	private Alert alert = new Alert("Information");
	
	public MidletDisplay ( MIDlet midlet )
	{
		this.midlet = midlet;
    display = Display.getDisplay ( midlet );
	}

	public final Display getDisplay ()
	{
		return display;
	}

  /** 
   * Shows a warning dialog with the given message.
   */
	public final void showWarning ( String message )
	{
		showWarningOn ( message, null );
	}

  /** 
   * Shows a warning dialog with the given message and returns to the given
   * displayable.
   */
	public final void showWarningOn ( String message, Displayable returnScreen )
	{
		// Alert.FOREVER keeps the warning up until the user dismisses it.
		showAlert( AlertType.WARNING, "Warnung", message, Alert.FOREVER, returnScreen );
	}

  /** 
   * Shows an alert with the given message.
   */
	public final void showAlert ( AlertType type, String title, String message, int duration, Displayable returnScreen )
	{
		alert.setType( type );
		alert.setTitle( title );
		alert.setString( message );
		alert.setTimeout( duration );

		// return to the previous screen if no return screen is provided
    if ( returnScreen == null ) 
    {
      // With no explicit target, MIDP returns to the screen that was current before the alert once
      // it is dismissed.
      display.setCurrent( alert );
    }
    else // return to provided return screen
    {
      display.setCurrent( alert, returnScreen );
    }
	}

  /** 
   * Retrieves the product version from the MIDlet descriptor. 
   */
	public final String getVersion ()
	{
		// The value comes from the MIDlet-Version attribute of the descriptor or manifest.
		return midlet.getAppProperty( "MIDlet-Version" );
	}

  /** 
   * Returns the product name. 
   */
	public abstract String getProductName ();

  /** 
   * Constructs the about text for that product. 
   */
	public final String getAboutText ()
	{
		// The product name comes from the subclass through the abstract getProductName.
		return new StringBuffer().append( getProductName() ).append( " ist ein Produkt von Max Mustermann.\n" ).append( "Alle Rechte vorbehalten.\n\n" ).append( "Bei Fragen senden Sie bitte eine Nachricht an kontakt@mustermann.example." ).toString();
	}
}
