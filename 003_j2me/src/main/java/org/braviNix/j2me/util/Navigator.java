package org.braviNix.j2me.util;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.braviNix.j2me.MoneyManager;

/**
 * The stack of the screens opened above the home screen.
 */
public final class Navigator extends Stack {
  private Display display;
  private Displayable home;
  
  public Navigator( Display display, Displayable home ) {
    this.display = display;
    this.home = home;
  }
  
  /**
   * Shows the screen and stacks it.
   */
  public final Object push( Object screen ) {
    // The screen is shown before it is stacked.
    display.setCurrent( (Displayable) screen );
    return super.push( screen );
  }
  
  /**
   * Drops the top screen and shows the one under it, or home when none is left.
   */
  public final void back() {
    // back on an empty stack just shows home.
    if( !isEmpty() ) {
      pop();
    }
    if( isEmpty() ) {
      display.setCurrent( home );
    } else {
      display.setCurrent( (Displayable) peek() );
    }
  }
  
  /**
   * Starts afresh on the month list, as after a save.
   */
  public final void home() {
    // The stack is emptied first, so back from the new screen goes home.
    removeAllElements();
    MoneyManager.getInstance().showMainScreen();
  }
}
