/*
 * Builds every screen once, then routes each command to a handler chosen by which screen sent it,
 * and moves the display between main menu, book list, chapter list, settings, goto form and
 * reading form. The book list sets currentBook, which the chapter list and goto form then read,
 * and the translation picked on the settings form selects, by position, which resource directory
 * later reads use. The reading form shows the passage that Book returns for the chosen chapter or
 * verse range.
 */
package de.fenvaro.midp.mobible;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import de.fenvaro.midp.lcdui.InfoForm;
import de.fenvaro.midp.lcdui.ListUtils;
import de.fenvaro.midp.lcdui.MidletDisplay;
import de.fenvaro.util.Log;
import de.fenvaro.util.StringUtils;

/**
 *
 * The MainController class is responsible for handling all
 * incoming events from the GUI components and controlling
 * the functional flow of the application.
 *
 */
public final class MainController extends MidletDisplay implements CommandListener
{
  /**
   * Holds the midlet with its MobibleMidlet type so quit() can be called; the superclass keeps its
   * own MIDlet-typed reference, which getVersion uses.
   */
  MobibleMidlet midlet = null;

  public final Command exitCommand = new Command( "Beenden", Command.EXIT, 1 );
  public final Command selectCommand = new Command( "Select", Command.SCREEN, 2 );
  public final Command gotoCommand = new Command( "Gehe zu", Command.SCREEN, 1 );
  public final Command backCommand = new Command( "Zurück", Command.BACK, 2 );
  public final Command showCommand = new Command( "Anzeigen", Command.SCREEN, 1 );

  // main menu
  private List mainMenu = new List ( getProductName(), List.IMPLICIT );

  // book list
  private List bookList = new List ( "Die Bibel", List.IMPLICIT );

  // chapter list
  private List chapterList = new List ( "Kapitel", List.IMPLICIT );

  // settings form
  private Form settingsForm = new Form ( "Einstellungen" );
  /**
   * Exclusive choice, so one entry is selected; its index is used directly as a position in
   * translationList, which initScreens fills in the same order.
   */
  private ChoiceGroup translationChoice = new ChoiceGroup ( "Übersetzung", ChoiceGroup.EXCLUSIVE );

  // read form
  private Form readForm = new Form ( "Lesen" );
  private StringItem textItem = new StringItem ( "", "" );

  // about form
  private InfoForm aboutForm = null;

  // goto form
  private Form gotoForm = new Form ( "Gehe zu..." );
  private StringItem bookItem = new StringItem ( "Buch:", "" );
  /**
   * Takes the goto input, at most 32 characters, in the form "chapter, verse" or "chapter,
   * from-to".
   */
  private TextField versesField = new TextField ( "Verse:", "", 32, TextField.ANY );

  /**
   * Set when a book is picked in the book list; read by the chapter list and goto form handlers.
   */
  private Book currentBook = null;
  private BibleLibrary library = new BibleLibrary();
  /**
   * Positions match the entries of translationChoice.
   */
  private Vector translationList;

  public final String getProductName ()
  {
    // Also called from the mainMenu field initializer, which runs after super(midlet) has set the
    // superclass's midlet, so getVersion already works even though this class's own midlet field
    // is still null then.
    return new StringBuffer().append ( "Mobible v" ).append ( getVersion() ).toString();
  }

  /**
   * Exceptions from loading icons or filling screens propagate to MobibleMidlet.startApp, which
   * logs them.
   */
  public MainController ( MobibleMidlet midlet ) throws Exception
  {
    super ( midlet );
    this.midlet = midlet;
    initScreens();
    // Screens must be built before the main menu is shown.
    showMenu();
  }

  /**
   * Initialize all screens and their components,
   * such as adding components to lists and forms and setting up
   * the commands for each screen.
   */
  private final void initScreens () throws IOException
  {
    // The about screen handles its own OK command and returns to the main menu.
    aboutForm = new InfoForm( getProductName(), getDisplay(), mainMenu );
    aboutForm.setMessage( getAboutText() );

    // icons are loaded from the jar's resources
    Image menuIcon = Image.createImage( "/menu.png" );
    Image okIcon = Image.createImage( "/exit.gif" );

    // These labels are matched as strings in handleMainMenu, so a changed label must be changed
    // there too.
    mainMenu.append( "Die Bibel", menuIcon );
    mainMenu.append ( "Einstellungen", menuIcon );
    mainMenu.append ( "Über...", menuIcon );
    mainMenu.append ( "Beenden", okIcon );
    mainMenu.addCommand( exitCommand );
    mainMenu.addCommand( selectCommand );
    mainMenu.setCommandListener( this );

    // Books are appended in vector order, so a bookList index is also an index into
    // library.getBooks().
    Vector books = library.getBooks();

    for ( int i = 0; i < books.size(); ++i )
    {
      Book book = (Book)books.elementAt( i );
      bookList.append( book.getName(), null );
    }

    bookList.addCommand( selectCommand );
    bookList.addCommand( backCommand );
    bookList.setCommandListener( this );

    chapterList.addCommand( showCommand );
    chapterList.addCommand( gotoCommand );
    chapterList.addCommand( backCommand );
    chapterList.setCommandListener( this );

    readForm.append( textItem );
    readForm.addCommand( backCommand );
    readForm.setCommandListener( this );

    translationList = library.getTranslations();

    for ( int i = 0; i < translationList.size(); ++i )
    {
      Translation translation = (Translation)translationList.elementAt( i );
      translationChoice.append( translation.getLabel(), null );
    }

    // Preselects the first translation; with an empty translation list this throws and the
    // constructor fails.
    translationChoice.setSelectedIndex( 0, true );

    settingsForm.append( translationChoice );
    settingsForm.addCommand( backCommand );
    settingsForm.setCommandListener( this );

    // goto form
    gotoForm.append( bookItem );
    gotoForm.append( versesField );
    gotoForm.addCommand( showCommand );
    gotoForm.addCommand( backCommand );
    gotoForm.setCommandListener( this );
  }

  // NAVIGATION
  /** Shows the main menu. */
  public final void showMenu ()
  {
    getDisplay().setCurrent ( mainMenu );
  }

  /**
   * Handle commands generically and delegate handling
   * to the screen-specific handler methods.
   */
  public final void commandAction ( Command c, Displayable d )
  {
    Log.logObject( this, "in commandAction(): " + c.getLabel() );

    // Screens are compared by identity; the about form is absent because it listens to its own
    // commands.
    if ( d == mainMenu )
    {
      handleMainMenu( c );
    }
    else if ( d == bookList )
    {
      handleBookList( c );
    }
    else if ( d == chapterList )
    {
      handleChapterList( c );
    }
    else if ( d == settingsForm )
    {
      handleSettings( c );
    }
    else if ( d == gotoForm )
    {
      handleGotoForm( c );
    }
    else if ( d == readForm && c == backCommand )
    {
      // Back from the reading form always goes to the chapter list, also when the passage was
      // opened from the goto form.
      getDisplay().setCurrent( chapterList );
    }

  }

  /**
   * Handles the goto form's actions.
   */
  private final void handleGotoForm ( Command c )
  {
    if ( c == backCommand )
    {
      getDisplay().setCurrent( chapterList );
    }
    else if ( c == showCommand )
    {
      String message = "Ungültige Eingabe!" + "\n" + "Bitte geben Sie die gewünschte Bibelstelle im Format '2, 3-5' oder '7, 12'.";
      String current = null;
      int comma = -1;

      try
      {
        // The comma must come after at least one character; for "2, 3-5" it is at index 1, giving
        // chapter "2" and verses "3-5".
        if ( ! ( ( comma = ( current = versesField.getString() ).indexOf( ',' ) ) > 0 ) )
        {
          showWarning( message );
          return;
        }

        String chapterNo = current.substring( 0, comma ).trim();

        if ( ! StringUtils.isNumeric( chapterNo ) )
        {
          showWarning( message );
          return;
        }

        int from = 0, to = 0;
        String verses = current.substring( comma + 1 ).trim();

        if ( StringUtils.isNumeric( verses ) )
        {
          // A single verse such as "12" becomes the range 12 to 12.
          from = to = Integer.parseInt( verses );
        }
        else
        {
          int dash = -1;

          // expect a verse range such as '3-5'
          if ( ! ( ( dash = verses.indexOf( '-' ) ) > 0 ) || dash == verses.length() - 1 )
          {
            showWarning( message );
            return;
          }

          String fromAsStr = verses.substring ( 0, dash ).trim();
          String toAsStr = verses.substring ( dash + 1 ).trim();

          if ( ! StringUtils.isNumeric ( fromAsStr ) || ! StringUtils.isNumeric ( toAsStr ) )
          {
            showWarning( message );
            return;
          }

          from = Integer.parseInt( fromAsStr );
          to = Integer.parseInt( toAsStr );
        }

        Translation translation = (Translation)translationList.elementAt( translationChoice.getSelectedIndex() );
        // The title shows the input exactly as typed, after the book name.
        readForm.setTitle( currentBook.getName() + " " + current );
        // A range with from above to, or beyond the chapter's last line, makes readVerses return
        // its fallback text instead of an error.
        String chapter = currentBook.readVerses( translation.getId(), Integer.parseInt( chapterNo ), from, to );
        textItem.setText( chapter );
        getDisplay().setCurrent( readForm );
      }
      catch ( Throwable ex )
      {
        // Any failure during parsing or reading, such as Integer.parseInt on a number too large
        // for int, ends with the same input warning.
        Log.logError( "Exception occured while extracting goto info.", ex );
        showWarning( message );
      }
    }
  }

  /** Handles the settings screens actions. */
  private final void handleSettings ( Command c )
  {
    if ( c == backCommand )
    {
      getDisplay().setCurrent ( mainMenu );
    }
  }

  /** Handles the main menu's actions. */
  private final void handleMainMenu ( Command c )
  {
    if ( ( c == List.SELECT_COMMAND ) || ( c == selectCommand ) )
    {
      // The choice is made by the selected entry's label, so the list order can change without
      // touching this code.
      String command = ListUtils.getSelectedItem ( mainMenu );
      if ( "Die Bibel".equals ( command ) )
      {
        getDisplay().setCurrent ( bookList );
      }
      else if ( "Einstellungen".equals ( command ) )
      {
        getDisplay().setCurrent ( settingsForm );
      }
      else if ( "Über...".equals ( command ) )
      {
        getDisplay().setCurrent ( aboutForm );
      }
      else if ( "Beenden".equals ( command ) )
      {
        // The "Beenden" entry and the exit command both end the application.
        midlet.quit();
      }
    }
    else if ( c == exitCommand )
    {
      midlet.quit();
    }
  }

  /** Handles the book list's actions. */
  private final void handleBookList ( Command c )
  {
    if ( ( c == List.SELECT_COMMAND ) || ( c == selectCommand ) )
    {
      // Relies on bookList having been filled in the same order as library.getBooks().
      currentBook = (Book)library.getBooks().elementAt( bookList.getSelectedIndex() );

      if ( currentBook == null )
      {
        showWarning( "Kein Buch ausgewählt!" );
        return;
      }

      // The list is rebuilt for each chosen book, so entries from the previous book are removed
      // first.
      chapterList.deleteAll();
      chapterList.setTitle( currentBook.getName() );
      Vector chapters = currentBook.getVerses();

      for ( int i = 0; i < chapters.size(); ++i )
      {
        chapterList.append( (String)chapters.elementAt( i ), null );
      }

      getDisplay().setCurrent ( chapterList );
    }
    else if ( ( c == backCommand ) )
    {
      getDisplay().setCurrent ( mainMenu );
    }
  }

  /** Handles the chapter list's actions. */
  private final void handleChapterList ( Command c )
  {
    if ( ( c == List.SELECT_COMMAND ) || ( c == showCommand ) )
    {
      if ( currentBook == null )
      {
        showWarning( "Kein Buch ausgewählt!" );
        getDisplay().setCurrent( bookList );
        return;
      }

      Translation translation = ((Translation)translationList.elementAt( translationChoice.getSelectedIndex() ) );
      readForm.setTitle( currentBook.getName() + " " + ListUtils.getSelectedItem( chapterList ) );
      // Chapter numbers are the 1-based list position; selecting the third entry reads chapter 3,
      // verses 1 to 1000.
      String chapter = currentBook.readChapter( translation.getId(), chapterList.getSelectedIndex() + 1 );
      textItem.setText( chapter );
      getDisplay().setCurrent ( readForm );
    }
    else if ( c == backCommand )
    {
      getDisplay().setCurrent ( bookList );
    }
    else if ( c == gotoCommand )
    {
      // Relies on currentBook having been set by an earlier book selection.
      bookItem.setText( currentBook.getName() );
      String chapter = ListUtils.getSelectedItem( chapterList );
      if ( chapter != null )
      {
        // The selected entry's label is copied into the input field as an editable starting value;
        // with no selection the field starts as "1, 1-3".
        versesField.setString( chapter );
      }
      else
      {
        versesField.setString( "1, 1-3" );
      }
      getDisplay().setCurrent ( gotoForm );
    }
  }

}
