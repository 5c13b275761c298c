package org.braviNix.j2me.moneymanager.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One row of the month canvases: its background, and the cells that draw on it.
 */
public final class ListRow {
  /**
   * setBounds must run before any drawing; the no-argument constructor leaves g null.
   */
  private Graphics g;
  private int x;
  private int y;
  private int width;
  private int height;
  private Vector cells = new Vector();
  
  public ListRow() {}
  
  public ListRow( Graphics g, int x, int y, int width, int height ) {
    setBounds( g, x, y, width, height );
  }
  
  public final void setBounds( Graphics g, int x, int y, int width, int height ) {
    this.g = g;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
  
  public final void addCell( RowCell cell ) {
    cells.addElement( cell );
  }
  
  public final Vector getCells() {
    return cells;
  }
  
  /**
   * Paints the row white; its text is black.
   */
  public final void draw() {
    paint( 0xffffff, 0x000000 );
  }
  
  /**
   * Paints the row highlighted; its text is white.
   */
  public final void drawSelected() {
    paint( 0x000088, 0xffffff );
  }
  
  /**
   * Leaves the foreground colour and the small plain font set, so cells drawn after it use them.
   */
  private void paint( int background, int foreground ) {
    g.setColor( background );
    g.fillRect( x, y, width, height );
    g.setColor( foreground );
    g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
  }
  
  /**
   * One line of text on the row.
   */
  public final void drawText( String text ) {
    // Clears the row first, so the text never overlays an earlier paint.
    draw();
    g.drawString( text, x + 2, y + 2, Graphics.TOP | Graphics.LEFT );
  }
  
  /**
   * The header: "<<", the month and ">>" in bold on the first line, the total on the second.
   */
  public final void drawTitle( String total, String month ) {
    Font bold = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL );
    Font plain = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    // One baseline for all three parts of the first line, 3 pixels below the top plus the bold
    // ascent.
    int baseline = y + 3 + bold.getBaselinePosition();
    
    draw();
    g.setFont( bold );
    g.drawString( "<<", x, baseline, Graphics.BASELINE | Graphics.LEFT );
    g.drawString( month, x + width / 2, baseline, Graphics.BASELINE | Graphics.HCENTER );
    // Anchored on the right, so ">>" ends at x + width.
    g.drawString( ">>", x + width, baseline, Graphics.BASELINE | Graphics.RIGHT );
    g.setFont( plain );
    // The total sits 5 pixels plus the plain font's ascent below the first baseline.
    g.drawString( total, x + width / 2, baseline + 5 + plain.getBaselinePosition(), Graphics.BASELINE | Graphics.HCENTER );
  }
}
