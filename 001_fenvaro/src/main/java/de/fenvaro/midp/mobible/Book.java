/*
 * Holds one book's display name, short name and a list of entry strings, and reads passages for it
 * from text resources packed with the application. readVerses loads a whole chapter resource and
 * keeps only the lines whose 1-based number is in the requested range; readChapter is that call
 * with a range wide enough for a full chapter.
 */
package de.fenvaro.midp.mobible;

import java.io.InputStream;
import java.util.Vector;

import de.fenvaro.util.Log;

/**
 * A simple representation of a book of the bible.
 *
 */
public final class Book
{
  private String name;
  private String shortName;
  /**
   * MainController lists these entries as the book's chapters, so the entry at position i stands
   * for chapter i + 1.
   */
  private Vector verses = new Vector();

  public Book ( String name, int no, String shortName )
  {
    this.name = name;
    this.shortName = shortName;
  }

  public final void addVerses ( String verse )
  {
    verses.addElement( verse );
  }

  public final String getName ()
  {
    return name;
  }

  public final String toString ()
  {
    String result = name;
    for ( int i = 0; i < verses.size(); ++i )
    {
      result += ( "   " + verses.elementAt( i ) + "\n" );
    }
    return result;
  }

  public final Vector getVerses ()
  {
    return verses;
  }

  /**
   * Reads the given verses of the given chapter.
   */
  public final String readVerses ( String translation, int chapter, int fromVerse, int toVerse )
  {
    try
    {
      // For translation id T, short name S and chapter 2 the path is /T/S/2.txt; a missing
      // resource gives null, so the read below throws and ends in the catch.
      InputStream f = getClass().getResourceAsStream( "/" + translation + "/" + shortName + "/" + chapter + ".txt" );
      byte[] buf = new byte[1024];
      int len = 0;
      StringBuffer text = new StringBuffer();

      while ( ( len = f.read( buf, 0, buf.length ) ) > 0 )
      {
        text.append( new String( buf, 0, len ) );
      }

      f.close();

      String chapterData = text.toString();

      int begin = 0;
      int end = 0;
      StringBuffer result = new StringBuffer();
      int line = 1;

      // Each newline-terminated line counts as one verse, numbered from 1; with fromVerse 3 and
      // toVerse 5 the third to fifth lines are kept, newline included.
      while ( ( end = chapterData.indexOf( "\n", begin ) ) > 0 )
      {
        if ( line >= fromVerse && line <= toVerse )
        {
          result.append( chapterData.substring( begin , end + 1 ) );
        }
        begin = end + 1;
        ++line;
      }

      // An empty result, for example when fromVerse is above toVerse, gives the same fallback text
      // as a read error.
      String resultStr = "Bibeltext nicht vorhanden!";
      if ( result.length() != 0 )
      {
        resultStr = result.toString();
      }
      return resultStr;
    }
    catch ( Throwable e )
    {
      Log.logError ( "Error while reading bible " + translation + ", book " + name + ", chapter " + chapter + "\n", e );
    }
    return "Bibeltext nicht vorhanden!";
  }

  /**
   * Reads the full chapter with the given number.
   */
  public final String readChapter ( String translation, int chapter )
  {
    return readVerses( translation, chapter, 1, 1000 );
  }

}
