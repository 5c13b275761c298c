package org.braviNix.j2me.moneymanager.util;

import javax.microedition.lcdui.Graphics;

import org.braviNix.j2me.util.TextUtil;

/**
 * One cell of a ListRow. Column 0 shows the day of its date text, column 1 its text,
 * column 2 its amount right-aligned.
 */
public final class RowCell {
  private String text;
  private int column;
  private Graphics g;
  private int x;
  private int y;
  private int width;
  private int height;
  private boolean narrow;
  
  public RowCell( String text, int column ) {
    this.text = text;
    this.column = column;
  }
  
  /**
   * narrow: the amount column has no room for the decimals.
   */
  public final void setBounds( Graphics g, int x, int y, int width, int height, boolean narrow ) {
    this.g = g;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
    this.narrow = narrow;
  }
  
  /**
   * Draws the text clipped to the cell, in the colour the row set.
   */
  public final void draw() {
    // The row's clip is saved here and restored at the end, so clipping one cell does not cut the
    // next.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    
    // clipRect intersects with the current clip and never widens it.
    g.clipRect( x, y, width, height );
    if( column == 0 ) {
      // Shows the first two characters, the day of dd/MM/yyyy; the text must have at least two.
      g.drawString( TextUtil.firstChars( text, 2 ), x + 1, y + 2, Graphics.TOP | Graphics.LEFT );
    } else if( column == 2 ) {
      String amount = text;
      if( narrow && text.indexOf( '.' ) != -1 ) {
        // Cut at the point: 12.50 shows as 12.
        amount = text.substring( 0, text.indexOf( '.' ) );
      }
      g.drawString( amount, x + width - 1, y + 2, Graphics.TOP | Graphics.RIGHT );
    } else {
      g.drawString( text, x + 1, y + 2, Graphics.TOP | Graphics.LEFT );
    }
    g.setClip( clipX, clipY, clipWidth, clipHeight );
  }
}
