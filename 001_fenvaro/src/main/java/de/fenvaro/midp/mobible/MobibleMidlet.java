/*
 * Entry point whose lifecycle methods create the MainController once and report pause and
 * destruction back to the platform.
 */
package de.fenvaro.midp.mobible;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import de.fenvaro.util.Log;

/**
 * MOBIBLE's starting point.
 */
public class MobibleMidlet extends MIDlet
{
	MainController controller = null;

	/**
	 * All logging is switched off for the running application.
	 */
	public MobibleMidlet () 
  {
    // don't log
    Log.setEnabled(false);
  }

	protected final void startApp () throws MIDletStateChangeException
	{
    Log.logPrefixed( "[INFO] - ", "in startApp()" );
		// startApp runs again after a pause; this check keeps the existing controller and its
		// screens instead of rebuilding them.
		if ( controller != null )
		{
			return;
		}

		try
		{
			controller = new MainController ( this );
		}
		catch ( Exception e )
		{
      // The controller stays null, so the next startApp call tries to build it again.
      Log.logError( "Exception occured in startApp(): ", e );
		}
	}

	protected final void pauseApp ()
	{
    Log.logPrefixed( "[INFO] - ", "in pauseApp()" );
		notifyPaused ();
	}

	protected final void destroyApp ( boolean unconditional ) throws MIDletStateChangeException
	{
    Log.logPrefixed( "[INFO] - ", "in destroyApp()" );
		notifyDestroyed();
	}

  /**
   * Convenience method to quit the application via destroyApp()
   */
  public final void quit ()
  {
    try
    {
      // destroyApp ignores its argument and calls notifyDestroyed, so quit ends the MIDlet at
      // once.
      destroyApp( false );
    }
    catch ( MIDletStateChangeException e )
    {
      Log.logPrefixed( "[ERROR] - ", "Expcetion accured while destroying MIDlet:" + e );
    }
  }
}
