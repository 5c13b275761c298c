package de.fenvaro.midp.mobible;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import de.fenvaro.util.Log;

/**
 *
 * The BibleLibrary class is a static repository of books
 * and translations, which are lazily read from the resource files.
 *
 */
public final class BibleLibrary
{
  /**
   * These static vectors are shared by all BibleLibrary instances and filled once. Later calls
   * return the same Vector objects.
   */
  private static Vector books = new Vector();
  private static Vector translations = new Vector();

  public BibleLibrary ()
  {}

  public final Vector getBooks()
  {
    // A non-empty vector means the books are already loaded. An empty one, for example after a
    // read error, is read again on the next call.
    if ( books.size() != 0 )
    {
      return books;
    }

    InputStream file = getClass().getResourceAsStream( "/chapters.txt" );
    byte[] buf = new byte[1024];
    int len = 0;
    StringBuffer text = new StringBuffer();

    try
    {
      // The loop ends when read returns -1 at end of stream, or 0.
      while ( ( len = file.read( buf, 0, buf.length ) ) > 0 )
      {
        text.append( new String( buf, 0, len ) );
      }

      file.close();
    }
    catch ( IOException e )
    {
      Log.logError( "Error while reading in the chapters..", e );
      return books;
    }

    String chapterData = text.toString();

    int begin = 0;
    int end = 0;
    Book book = null;
    Hashtable bookData = null;

    // Only lines ending in "\n" are parsed, so text after the last newline is ignored. A newline
    // at index 0 ends the loop at once.
    while ( ( end = chapterData.indexOf( "\n", begin ) ) > 0 )
    {
      String data = chapterData.substring( begin, end );
      bookData = parseBookLine( data );

      String currentBook = (String)bookData.get( "bookname" );

      book = null;
      if ( books.size() > 0 )
      {
        book = (Book)books.elementAt( books.size() - 1 );
      }

      // Lines of one book must be consecutive. A new Book starts whenever the name differs from
      // that of the last book added.
      if ( book == null || ! book.getName().equals( currentBook ) )
      {
        // Books are numbered from 1 in the order they first appear.
        book = new Book( currentBook, books.size() + 1, (String)bookData.get( "shortname" ) );
        books.addElement( book );
      }

      book.addVerses( (String)bookData.get( "chapverses" ) );

      begin = end + 1;
    }

    return books;
  }

  /**
   * Parses one chapter line and returns a Hashtable with
   * the bookname, shortname and the chapterverse info for the line
   */
  public static final Hashtable parseBookLine ( String data )
  {
    Hashtable bookData = new Hashtable();
    // The line format is "<bookname> <chapter>,<data>:<shortname>". Without a comma or colon,
    // substring throws.
    int comma = data.indexOf( "," );
    int colon = data.indexOf( ":" );

    String bookdata = data.substring( 0, comma );
    String chapterdata = data.substring( comma + 1, colon );
    String shortname = data.substring( colon + 1 );

    // The search starts at index 3, so a space within the first three characters stays part of the
    // name. For example, "1 Ab 2,40:ab" gives bookname "1 Ab", chapverses "2,40" and shortname
    // "ab".
    int firstspace = bookdata.indexOf( " ", 3 );

    String bookname = bookdata.substring( 0, firstspace );
    String chapverses = ( bookdata.substring( firstspace + 1 ) ) + "," + chapterdata;
    bookData.put( "bookname", bookname );
    bookData.put( "chapverses", chapverses );
    bookData.put( "shortname", shortname );

    return bookData;
  }

  public final Vector getTranslations ()
  {
    if ( translations.size() != 0 )
    {
      return translations;
    }

    InputStream file = getClass().getResourceAsStream( "/translations.txt" );
    byte[] buf = new byte[1024];
    int len = 0;
    StringBuffer text = new StringBuffer();

    try
    {
      while ( ( len = file.read( buf, 0, buf.length ) ) > 0 )
      {
        text.append( new String( buf, 0, len ) );
      }

      file.close();
    }
    catch ( IOException e )
    {
      Log.logError( "Error while reading in the translations...", e );
      return translations;
    }

    String transData = text.toString();

    int begin = 0;
    int end = 0;

    while ( ( end = transData.indexOf( "\n", begin ) ) > 0 )
    {
      // end - 1 drops the character before each newline, so every line is expected to end in
      // "\r\n". The format is "<label>:<id>".
      String data = transData.substring( begin, end - 1 );
      int colon = data.indexOf( ":" );
      // The label is the text before the first colon, and the id is the text after it.
      translations.addElement( new Translation( data.substring( 0, colon ), data.substring( colon + 1 ) ) );
      begin = end + 1;
    }

    return translations;
  }

}
