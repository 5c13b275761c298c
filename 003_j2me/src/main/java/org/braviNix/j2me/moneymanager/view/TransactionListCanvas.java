package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.ExpenseComparator;
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.moneymanager.util.ListRow;
import org.braviNix.j2me.moneymanager.util.RowCell;
import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.StringTable;

/**
 * Canvas screen that shows the rows of a month.
 * 
 */
public final class TransactionListCanvas extends Canvas implements CommandListener {

	/** Sum of the amounts of the displayed month. */
	private long totalAmount;
	/** Calendar set to the month being displayed. */
	private Calendar calendar = Calendar.getInstance();
	/** Amount of records found for the displayed month. */
	private int recordCount = 0;
	/** Current LCDUI display. */
	private Display display;
	/** Index of the selected row (0 based). */
	private int selectedIndex;
	/** Number of lines scrolled down the list. */
	private int scrollOffset;
	/** Index of the highlighted row within the visible area. */
	private int viewSelection = -1;
	/** Application controller reference. */
	private MoneyManager moneyManager;
	/** Set to true when the current month contains at least one record. */
	private boolean hasRecords;
	/** Cached Graphics object used during pointer events. */
	private Graphics cachedGraphics = null;
	/** Right-edge x coordinate (canvas width minus one). */
	private int rightEdge;
	/** Height of the canvas. */
	private int canvasHeight;
	/** Width of the day column. Calculated during the drawing. */
	private int dayColumnWidth = 0;
	/** Width of the middle (category) column. Calculated during the drawing. */
	private int categoryColumnWidth = 0;
	/** Width of the amount column. Calculated during the drawing. */
	private int amountColumnWidth = 0;
	/** Vector with all the rows to show. These are the rows in the screen. */
	private Vector rows = new Vector();
	/** Vector with all the records found for the requested month. */
	private Vector records = new Vector();
	/** Set when the full amount sample does not fit and a narrower amount
	 * column is used.
	 */
	private boolean narrowAmounts = false;
	/** Tells if recalculating sizes is required. */
	private boolean needsLayout = true;
	/** Localized strings resource bundle. */
	private StringTable messages;
	/** Exit menu command. */
	private Command exitCommand;
	/** Accounts menu command. */
	private Command accountsCommand;
	/** New entry menu command. */
	private Command addCommand;
	/** Edit entry menu command. */
	private Command editCommand;
	/** Month view menu command. */
	private Command monthCommand;
	/** Menu command opening the export form. */
	private Command exportCommand;
	/** Menu command opening the screen created by MClosure. */
	private Command chartCommand;
	/** Delete menu command. */
	private Command deleteCommand;
	/** Delete all menu command. */
	private Command deleteAllCommand;
	/** About command. */
	private Command aboutCommand;
	/** Y coordinate of the list top. */
	private int listTop = 25;
	/** Number of rows visible on the screen. */
	private int visibleRows = 0;
	/** Row within the visible area above which moving up scrolls the list
	 * instead of moving the selection.
	 */
	private int edgeRows = 0;
	/** Row within the visible area from which moving down scrolls the list
	 * instead of moving the selection.
	 */
	private int scrollIndex = 0;
	
	/**
	 * Creates a canvas for a given month date.
	 * 
	 * @param date 
	 *   Month date.
	 */
	public TransactionListCanvas(Date date) {
		
		// Records are loaded before any command is created, because hasRecords decides which
		// command set this screen gets. Any failure is swallowed, leaving a screen without
		// commands.
		try {
			recordCount = 0;
			viewSelection = -1;
			moneyManager = MoneyManager.getInstance();
			messages = moneyManager.getStrings();
			display = moneyManager.getDisplay();
			
			rightEdge = this.getWidth() - 1;
			canvasHeight = this.getHeight();
			calendar.setTime(date);
			loadRecords(calendar);
			// With no records the edit, delete, delete-all and export commands are left out, since
			// edit and delete read the record at selectedIndex.
			if (hasRecords == false) {
				initLimitedCommands();
			} else {
				initFullCommands();
			}
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Initializes the full set of commands in case some records exist in the
	 * displayed month.
	 */
	private void initFullCommands() {
		
		try {
			// The priorities 1 to 10 set the menu order. Export and accounts are added in the
			// opposite order to their priorities.
			addCommand = new Command(
				messages.getString(19),
				Command.SCREEN, 1);
			editCommand = new Command(
				messages.getString(56),
				Command.SCREEN, 2);
			deleteCommand = new Command(
				messages.getString(26),
				Command.SCREEN, 3);
			deleteAllCommand = new Command(
				messages.getString(73),
				Command.SCREEN, 4);
			monthCommand = new Command(
				messages.getString(55),
				Command.SCREEN, 5);
			exportCommand = new Command(
				messages.getString(65),
				Command.SCREEN, 6);
			accountsCommand = new Command(
				messages.getString(29),
				Command.SCREEN, 7);
			chartCommand = new Command(
				messages.getString(17),
				Command.SCREEN, 8);
			aboutCommand = new Command(
				messages.getString(20),
				Command.SCREEN, 9);
			exitCommand = new Command(
				messages.getString(22),
				Command.EXIT, 10);		
			addCommand(addCommand);
			addCommand(editCommand);
			addCommand(deleteCommand);
			addCommand(deleteAllCommand);
			addCommand(monthCommand);
			addCommand(accountsCommand);
			addCommand(exportCommand);
			addCommand(chartCommand);
			addCommand(aboutCommand);
			addCommand(exitCommand);
			setCommandListener(this);
		} catch (Exception ex) {
			// ignore
		}
	}

	/**
	 * Initializes a limited command set. To be invoked in case no records
	 * exist in the displayed month.
	 */
	private void initLimitedCommands() {
		
		try {
			addCommand = new Command(
				messages.getString(19),
				Command.SCREEN, 1);
			monthCommand = new Command(
				messages.getString(55),
				Command.SCREEN, 2);
			accountsCommand = new Command(
				messages.getString(29),
				Command.SCREEN, 3);
			chartCommand = new Command(
				messages.getString(17),
				Command.SCREEN, 4);
			aboutCommand = new Command(
				messages.getString(20),
				Command.SCREEN, 5);
			exitCommand = new Command(
				messages.getString(22),
				Command.EXIT, 6);		
			addCommand(addCommand);
			addCommand(monthCommand);
			addCommand(accountsCommand);
			addCommand(chartCommand);
			addCommand(aboutCommand);
			addCommand(exitCommand);
			setCommandListener(this);
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Handles the menu selection event.
	 * 
	 * @param command 
	 *   Command selected.
	 * @param display 
	 *   Display that produced the event.
	 */
	public final void commandAction(Command command, Displayable display) {

		try {
			if (command == addCommand) {
				openNewEntry();
			} else if (command == editCommand) {
				openEditEntry();
			} else if (command == deleteCommand) {
				// Single delete passes the selected record and no calendar. Delete all passes only
				// the displayed month's calendar.
				Transaction transaction =
					(Transaction) records.elementAt(selectedIndex);
				this.display.setCurrent(
					new DeleteConfirmForm(transaction, null));
			} else if (command == deleteAllCommand) {
				this.display.setCurrent(new DeleteConfirmForm(null, calendar));
			} else if (command == accountsCommand) {
				// These commands clear the controller stack before pushing, so the new screen
				// becomes its only entry.
				moneyManager.getController().removeAllElements();
				moneyManager.getController().push(new TransactionListScreen());
			} else if (command == monthCommand) {
				moneyManager.getController().removeAllElements();
				moneyManager.getController().push(
					new ExpenseListCanvas(calendar.getTime()));
			} else if (command == exportCommand) {
				moneyManager.getController().removeAllElements();
				moneyManager.getController().push(new ExportForm());
			} else if (command == chartCommand) {
				moneyManager.getController().removeAllElements();
				moneyManager.getController().push(new MClosure(this));
			} else if (command == aboutCommand) { 
				Alert about = new Alert(
					messages.getString(20),
					messages.getString(21),
					null,
					AlertType.INFO);
				// The about alert stays until the user dismisses it.
				about.setTimeout(Alert.FOREVER);
				this.display.setCurrent(about);
			} else if (command == exitCommand) {
				moneyManager.quit();
			}
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Opens the screen for adding a new transaction.
	 */
	private void openNewEntry() {
		
		try {
			// set amount screen
			moneyManager.getController().removeAllElements();
			moneyManager.getController().push(new AmountEditCanvas());
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Opens the screen for editing a transaction.
	 */
	private void openEditEntry() {
		
		try {
			// set selected data into the model
			Transaction transaction =
				(Transaction) records.elementAt(selectedIndex);
			// The selected record becomes the application model that the summary screen is opened
			// for.
			moneyManager.setModel(transaction);
			// go to summary
			SummaryMenu summary = new SummaryMenu();
			// Editing pushes the summary onto the existing stack without clearing it.
			moneyManager.getController().push(summary);
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Handles the normal painting events. Takes into account if sizes need
	 * recalculation.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	protected final void paint(Graphics g) {
		
		try {
			// Layout runs only on the first paint. It also stores the Graphics object that
			// pointerPressed reads, so a press before the first paint ends in the catch block and
			// is ignored.
			if (needsLayout == true) {
				cachedGraphics = g;
				needsLayout = false;
				// computeRowLayout divides the height left below listTop, so listTop must be
				// measured first.
				measureHeaderHeight(g); // header must be done before rows
				this.computeRowLayout(g);
				if (hasRecords == true) {
					measureColumns(g);
				}
			}
			
			clearBackground(g);
			this.drawTotals(g, totalAmount, calendar);
			if (hasRecords == false) {
				drawEmptyMessage(g);
			} else {
				drawRows(g);
			}
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Handles pointer press: scroll left and right for month switch, pressing
	 * over a row for selecting it.
	 * 
	 * @param x 
	 *   Pointer x coordinate.
	 * @param y 
	 *   Pointer y coordinate.
	 */
	protected final void pointerPressed(int x, int y) {
		
		try {
			if (hasPointerEvents() == true) {
				cachedGraphics.getFont();
				Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
				// The top band is the bold title font height plus 6 pixels. Within it, taps closer
				// to an edge than twice the width of "<<" switch the month.
				if (y <= titleFont.getHeight() + 6) {
					int arrowWidth = titleFont.stringWidth("<<");
					if (x > 0 && x < rightEdge) {
						if (x < arrowWidth * 2) {
							this.goPreviousMonth();
						} else if (x > rightEdge - arrowWidth * 2) {
							this.goNextMonth();
						}
					}
				} else if (y > listTop && y < canvasHeight &&
					(y - listTop) / 17 + scrollOffset < recordCount) {
					// convert the y coordinate to a row index (0 based)
					int row = (y - listTop) / 17;
					// The row is (y - listTop) / 17, using the same 17 pixel row height as
					// drawRows. For example, with listTop 35, y 70 gives row 2. The enclosing test
					// rejects taps below the last record.
					viewSelection = row;
					// take into account the current scroll before selecting
					if (viewSelection >= scrollIndex) {
						if (selectedIndex == recordCount) {
							selectedIndex = recordCount;
							viewSelection = scrollIndex;
							scrollOffset = recordCount - scrollIndex;
						} else if (selectedIndex < recordCount - 1) {
							if (scrollOffset > 0) {
								// on mid selection not interested, must be
								// last row selected
								if (selectedIndex != row + scrollOffset) {
									viewSelection = scrollIndex;
									scrollOffset =
										selectedIndex - viewSelection + 1;
									selectedIndex++;
								}
							} else {
								selectedIndex = row;
								viewSelection = scrollIndex;
								scrollOffset = selectedIndex - viewSelection;
							}
						}
					} else if (viewSelection < edgeRows && selectedIndex >=
						edgeRows) {
						if (viewSelection < edgeRows) {
							if (scrollOffset > 0) {
								scrollOffset--;
								viewSelection = 1;
								selectedIndex = viewSelection + scrollOffset;
							} else { 
								selectedIndex = viewSelection + scrollOffset;
								viewSelection = selectedIndex;
							}
						} else {     
							selectedIndex = row + scrollOffset;
							viewSelection = selectedIndex - scrollOffset;
							scrollOffset--;
						}
					} else {
						// normal movement into the current screen
						selectedIndex = row + scrollOffset;
						viewSelection = selectedIndex - scrollOffset;
					}
					// force repaint
					this.repaint();
				}
			}
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * Draws the screen totals.
	 * 
	 * @param g 
	 *   Graphics object.
	 * @param amount 
	 *   Month total.
	 * @param date 
	 *   Month date being displayed.
	 */
	private void drawTotals(Graphics g, long amount, Calendar date) {
		
		try {
			String amountText = "Tot: " +
				AmountFormatter.format(amount, 2);
			String monthText = formatMonthYear(date);
			
			ListRow tappableTitles = new ListRow(
				g, 0, 0, rightEdge, listTop);
			tappableTitles.drawTitle(amountText, monthText);
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Draws the message for no transactions on the displayed month.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	private void drawEmptyMessage(Graphics g) {
		
		try {
			ListRow row = new ListRow(
				g, 0, listTop + 5, rightEdge, 17);
			row.drawText(messages.getString(23));
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Draws all the rows on the canvas.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	private void drawRows(Graphics g) {
		
		try {
			// count for accessing the y coordinate on the canvas
			int countY = listTop;
			// count of how many rows been painted
			int countView = -1;
			// index after the last row that fits on the screen
			int end = scrollOffset + visibleRows;
			// last visible?
			if (end > rows.size()) {
				end = rows.size();
			}
			// paint visible rows
			for (int i = scrollOffset; i < end; i++) {
				countView++;
				ListRow row = (ListRow) rows.elementAt(i);
				row.setBounds(g, 0, countY, rightEdge, 17);
				// special case for selected row
				if (countView == viewSelection) {
					row.drawSelected();
				} else {
					row.draw();
				}
				
				// date (1st column)
				RowCell date = (RowCell) row.getCells().elementAt(0);
				date.setBounds(g, 0, countY, dayColumnWidth, 17, narrowAmounts);
				date.draw();
				// category
				RowCell category = (RowCell) row.getCells().elementAt(1);
				category.setBounds(
					g, dayColumnWidth, countY, categoryColumnWidth, 17, narrowAmounts);
				category.draw();
				// amount
				RowCell amount = (RowCell) row.getCells().elementAt(2);
				amount.setBounds(
					g, dayColumnWidth + categoryColumnWidth, countY,
						amountColumnWidth, 17, narrowAmounts);
				amount.draw();
				
				// increment y 
				countY += 17;
			}
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Fills the background with a white color.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	private void clearBackground(Graphics g) {
		
		try {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Loads the transactions rows for the month.
	 * 
	 * @param date 
	 *   Calendar set to the month to show.
	 */
	public final void loadRecords(Calendar date) {
		
		String recordStoreName = "8_MoneyManager_Spesa";
		viewSelection = 0;
		RecordStore rs = null;
		try {
			RecordEnumeration records = null;
			ExpenseFilter filter = null;
			ExpenseComparator comparator = new ExpenseComparator();
			// The starting buffer is 100 bytes and only ever grows. A larger record gets a new
			// array and new streams, because the streams stay bound to the array they were built
			// on.
			int intBufferRMS = 100;
			// if no date coming, match them all
			if (date != null) {
				filter = new ExpenseFilter(date);
			}
			rs = RecordStore.openRecordStore(recordStoreName, true);
			// A null filter matches every record. With keepUpdated false the enumeration is a
			// snapshot taken when it is created.
			records = rs.enumerateRecords(filter, comparator, false);
			records.reset();
			byte[] rmsData = new byte[intBufferRMS];
			ByteArrayInputStream byteStream =
				new ByteArrayInputStream(rmsData);
			DataInputStream inData =
				new DataInputStream(byteStream);
			
			// at least has some records
			if (records.numRecords() > 0) {
				hasRecords = true;
				while (records.hasNextElement() == true) {
					// Counters, total and vectors are not cleared here, so every call adds to what
					// is already loaded.
					recordCount++;
					// This rewinds the stream to the array start before the next record is read
					// into the same array.
					byteStream.reset();
					int recordId = records.nextRecordId();
					// a longer record gets a buffer of its size
					if (rs.getRecordSize(recordId) > rmsData.length) {
						rmsData = new byte[rs.getRecordSize(recordId)];
						byteStream = new ByteArrayInputStream(rmsData);
						inData = new DataInputStream(byteStream);
					}
					rs.getRecord(recordId, rmsData, 0);
					// The fields must be read in stored order: long date, long amount, UTF
					// category, UTF notes.
					long readDate = inData.readLong();
					long amount = inData.readLong();
					String category = inData.readUTF();
					String notes = inData.readUTF();
					totalAmount += amount;
					ListRow row = new ListRow();
					RowCell dateCell = new RowCell(
						DateFormatter.format(new Date(readDate)),
						0);
					RowCell categoryCell = new RowCell(
						category, 1);
					RowCell valueCell = new RowCell(
						AmountFormatter.format(amount, 2),
						2);
					row.addCell(dateCell);
					row.addCell(categoryCell);
					row.addCell(valueCell);
					rows.addElement(row);
					// records and rows are filled in step, so one index, selectedIndex, addresses
					// the same entry in both.
					this.records.addElement(new Transaction(
						recordId, readDate, amount, category, notes));
				}
			} else {
				hasRecords = false;
			}
			byteStream.close();
			inData.close();
			if (filter != null) {
				filter.close();
			}
			comparator.close();
		} catch (Exception ex) {
			// ignore
		} finally {
			// The store is closed here even when reading fails part way.
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception ex) {
				// ignore
			}
		}
	}
	
	/**
	 * Handles the keyboard selection (up an down navigation plus edit detail).
	 * 
	 * @param keyCode 
	 *   Key's keyCode value.
	 */
	protected final void keyPressed(int keyCode) {
		
		try {
			int key = getGameAction(keyCode);
			// Game actions that arrive from the digit keys 5, 4, 6, 2 and 8 are ignored, so only
			// dedicated navigation keys act.
			if ((key == FIRE) && (keyCode != KEY_NUM5)) {
				// With nothing to edit, FIRE opens a new entry instead.
				if (hasRecords == false) {
					openNewEntry();
				} else {
					openEditEntry();
				}
			} else if ((key == LEFT) && (keyCode != KEY_NUM4)) {
				this.goPreviousMonth();
			} else if ((key == RIGHT) && (keyCode != KEY_NUM6)) {
				this.goNextMonth();
			} else if ((key == UP) && (keyCode != KEY_NUM2)) {
				if (selectedIndex > 0) {
					// Near the top of the visible area, with records hidden above, the list
					// scrolls and the highlight stays put.
					if (viewSelection < edgeRows &&
						selectedIndex >= edgeRows) {
						scrollOffset--;
					} else {
						viewSelection--;
					}
					selectedIndex--;
				} else if (selectedIndex == 0) {
					// Moving up from the first record wraps to the last one. If it lies beyond
					// scrollIndex it is shown at scrollIndex. For example, 12 records and
					// scrollIndex 5 give selectedIndex 11, scrollOffset 6 and viewSelection 5.
					if (recordCount - 1 > scrollIndex) {
						selectedIndex = recordCount - 1;
						viewSelection = scrollIndex;
						scrollOffset = recordCount - 1 - scrollIndex;
					} else {
						selectedIndex = recordCount - 1;
						viewSelection = recordCount - 1;
						scrollOffset = 0;
					}
				}
				this.repaint();
			} else if ((key == DOWN) && (keyCode != KEY_NUM8)) {
				if (selectedIndex < recordCount - 1) {
					selectedIndex++;
					// Once the highlight reaches scrollIndex, moving down scrolls the list instead
					// of moving the highlight.
					if (viewSelection >= scrollIndex) {
						scrollOffset++;
					} else {
						viewSelection++;
					}
				} else if (selectedIndex == recordCount - 1) {
					// Moving down from the last record wraps to the first, with no scroll.
					scrollOffset = 0;
					viewSelection = 0;
					selectedIndex = 0;
				}
				this.repaint();
			}
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Go to the previous month by decrementing the time in the model and
	 * reopening the main screen.
	 */
	private void goPreviousMonth() {
		
		try {
			// The selection is reset because the screen for the new month starts at its first row.
			viewSelection = 0;
			this.shiftMonthBack();
			moneyManager.showMainScreen();
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Go to the next month by incrementing the time in the model and
	 * reopening the main screen.
	 */
	private void goNextMonth() {
		
		try {
			viewSelection = 0;
			this.shiftMonthForward();
			moneyManager.showMainScreen();
		} catch (Exception ex) {
			//
		}
	}
	
	/**
	 * Computes the widths of the date, category and amount columns from
	 * sample texts and stores them in member variables, so that they are
	 * calculated only once.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	private void measureColumns(Graphics g) {
		
		try {
			// column contents computing
			String dateSample = "09";
			String amountSample = "-99999.99";
			String narrowAmountSample = "-99999";
			
			// defined font
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			
			// sample text widths
			int dateSize = g.getFont().stringWidth(dateSample);
			int amountSize = g.getFont().stringWidth(amountSample);
			int narrowAmountSize = g.getFont().stringWidth(narrowAmountSample);
			
			// get the minimum data size
			dayColumnWidth = dateSize + 2;
			// width remaining after the date column
			int width = rightEdge - dayColumnWidth;
			
			// now calculate the amount field size, which could need extra width
			int threshold = (width * 40) / 100;
			if (amountSize > threshold) {
				narrowAmounts = true;
				amountColumnWidth = narrowAmountSize + 2;
			} else {
				amountColumnWidth = amountSize + 2;
			}
			// the middle column takes the rest of the width
			categoryColumnWidth = rightEdge - dayColumnWidth - 
				amountColumnWidth;
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Calculates the height of the header, i.e. the y coordinate where the
	 * list starts.
	 */
	private void measureHeaderHeight(Graphics g) {
		
		try {
			int paddingTop = 0;
			int paddingBottom = 0;
			
			Font titleBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			Font titleNormalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			
			g.setFont(titleBoldFont);
			paddingTop = g.getFont().getBaselinePosition();
			g.setFont(titleNormalFont);
			paddingBottom = g.getFont().getBaselinePosition();
			// The header holds a bold line and a plain line, so its height is 3 + bold baseline +
			// 5 + plain baseline + 3. For example, two baselines of 12 give listTop 35.
			listTop = 3 + paddingTop + 5 + paddingBottom + 3;
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Give back the month / year values for a given date.
	 * 
	 * @param calendar_ 
	 *   Date to format.
	 * @return Month / Year values in one string.
	 */
	private String formatMonthYear(Calendar calendar_) {
		
		String ret = "";
		
		try {
			// Calendar.MONTH is 0 based, so string table entries 1 to 12 must hold the month
			// names.
			ret =
				messages.getString(calendar_.get(Calendar.MONTH) + 1) +
				" " +
				calendar_.get(Calendar.YEAR);
		} catch (Exception ex) {
			// ignore
		}
		return ret;
	}
	
	/**
	 * Moves the displayed month one back. The day becomes today's day when
	 * the new month is the current one, the first of the month otherwise.
	 * The resulting date is stored in the application.
	 */
	private void shiftMonthBack() {
		
		try {
			int monthID = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			// January steps back to December of the previous year.
			if (monthID == 0) {
				monthID = 11;
				calendar.set(Calendar.YEAR, year - 1);
			} else {
				monthID--;
			}
			// avoid overflowing into the following month on short months
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, monthID);
			
			// get the current day to decide which day to show
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			
			if ((today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
				(today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))) {
				calendar.set(Calendar.DAY_OF_MONTH,
					today.get(Calendar.DAY_OF_MONTH));
			} else {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			// The new date is stored in the application before showMainScreen is called by the
			// caller.
			moneyManager.setDate(calendar.getTime().getTime());
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Moves the displayed month one forward. The day becomes today's day when
	 * the new month is the current one, the first of the month otherwise.
	 * The resulting date is stored in the application.
	 */
	private void shiftMonthForward() {
		
		try {
			int monthID = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			// December steps forward to January of the next year.
			if (monthID == 11) {
				monthID = 0;
				calendar.set(Calendar.YEAR, year + 1);
			} else {
				monthID++;
			}
			// avoid overflowing into the following month on short months
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, monthID);
			// get the current day to decide which day to show
			Calendar today = Calendar.getInstance();
			today.setTime(new Date());
			if ((today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) &&
				(today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))) {
				calendar.set(Calendar.DAY_OF_MONTH,
					today.get(Calendar.DAY_OF_MONTH));
			} else {
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			moneyManager.setDate(calendar.getTime().getTime());
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Takes care of calculating how many rows should be displayed on screen.
	 * Also specifies when the cursor should be kept on the previous or mid position
	 * while keeping the topmost visible row still, and when to just move the
	 * cursor through the rows. 
	 * 
	 * @param g
	 *   Graphics object.
	 */
	private void computeRowLayout(Graphics g) {
		
		try {
			// The added 1 counts a row that may be cut off at the bottom. For example, height 320
			// and listTop 35 give 285 / 17 = 16, plus 1, so 17 rows, with scrollIndex 14 and
			// edgeRows 2.
			visibleRows = (this.getHeight() - listTop) / 17 + 1;
			// On screens of one to four rows, edgeRows and scrollIndex are fixed so that scrolling
			// still starts inside the visible area.
			if (visibleRows == 1) { // very small screens
				edgeRows = 1;
				scrollIndex = 1;
			} else if (visibleRows == 2) { // small screens
				edgeRows = 1;
				scrollIndex = 2;
			} else if (visibleRows == 3) { 
				edgeRows = 2;
				scrollIndex = 2;
			} else if (visibleRows == 4) {
				edgeRows = 2;
				scrollIndex = 3;
			} else { // normal screen
				edgeRows = 2;
				scrollIndex = visibleRows - 3;
			}
		} catch (Exception ex) {
			// ignore
		}
	}
	
	/**
	 * Gives other classes of this package access to the application
	 * controller of a canvas.
	 * 
	 * @param canvas
	 *   Canvas to read the controller from.
	 * @return The application controller.
	 */
	static final MoneyManager getMoneyManager(TransactionListCanvas canvas) {
		// This gives other classes of the package access to the controller held by a canvas.
		return canvas.moneyManager;
	}
}
