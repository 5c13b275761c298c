package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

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
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.moneymanager.dao.RecordComparator;
import org.braviNix.j2me.moneymanager.util.ListRow;
import org.braviNix.j2me.moneymanager.util.RowCell;
import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.StringTable;

/**
 * Canvas showing the spend records of one month, grouped by subject
 */
public final class ExpenseListCanvas extends Canvas implements CommandListener {
    private MoneyManager app;
    private StringTable strings;
    private Display display;
    private Command backCommand;
    /**
     * rowTop is only a starting value; measureLineHeight replaces it on the first paint.
     */
    private int rowTop = 25,
        rightEdge,
        canvasHeight,
        // how many spend rows fit on screen
        visibleRows = 0,
        // above this line scrolling happens
        scrollThreshold = 0,
        // how many spend rows on one page
        pageSize = 0,
        // current row on the page, used for highlighting
        selectedRow = -1,
        // index in records over whole scroll range
        cursorIndex = 0,
        // first record on screen
        scrollOffset = 0,
        entryCount = 0,
        amountX = 0,
        amountWidth = 0;
    private Calendar calendar = Calendar.getInstance();
    private Vector rows = new Vector();
    /**
     * total is never reset in loadRecords, so it sums every record this instance has read.
     */
    private long total = 0;
    private boolean narrowAmounts = false;
    private boolean needsLayout = true,
            hasRecords = false;
    /**
     * This is set on the first paint. Until then pointerPressed fails on the font lookup, and its
     * catch swallows that.
     */
    private Graphics graphics = null;

    /**
     * Constructor
     */
    public ExpenseListCanvas(Date filterDate) {
        entryCount = 0;
        selectedRow = -1;
        // grab app and related singletons
        app = MoneyManager.getInstance();
        strings = app.getStrings();
        display = app.getDisplay();
        rightEdge = getWidth() - 1;
        canvasHeight = getHeight();
        // reset date
        calendar.setTime(filterDate);
        // load list of records in this month
        loadRecords(calendar);
        // setup buttons
        createCommands();
    }

    /**
     * Setup buttons
     */
    private void createCommands() {
        try {
            backCommand = new Command(strings.getString(22), Command.EXIT, 1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Handle button click on back button
     *
     * @param command
     * @param disp
     */
    @Override
    public void commandAction(Command command, Displayable disp) {
        try {
            if (command == backCommand) {
                app.getController().back();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show background and all records
     *
     * @param graphics
     */
    @Override
    protected void paint(Graphics graphics) {
        try {
            // Layout runs once per canvas, on the first paint. A later change in screen size does
            // not recompute it.
            if (needsLayout) {
                this.graphics = graphics;
                needsLayout = false;

                // header height
                measureLineHeight(graphics);

                // layout for scrolling list
                computePageLayout(graphics);

                // get width of amount column
                if (hasRecords) {
                    measureAmountColumns(graphics);
                }
            }

            // clear background
            clearBackground(graphics);

            // show totals
            drawTotals(graphics, total, calendar);

            // show all rows
            if (!hasRecords) {
                drawEmptyMessage(graphics);
            } else {
                drawRows(graphics);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show total for a month and the name
     *
     * @param graphics
     * @param monthTotal
     * @param date
     */
    private void drawTotals(Graphics graphics, long monthTotal, Calendar date) {
        try {
            String amount = "Tot: " + AmountFormatter.format(monthTotal, 2);
            String monthName = formatMonthTitle(date);

            // one row for everything
            ListRow rowGroup = new ListRow(graphics, 0, 0, rightEdge, rowTop);
            rowGroup.drawTitle(amount, monthName);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Shows no record info if no spend records in month
     * @param graphics
     */
    private void drawEmptyMessage(Graphics graphics) {
        try {
            ListRow row = new ListRow(graphics, 0, rowTop + 5, rightEdge, 17);
            row.drawText(strings.getString(23));
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show all rows for spends
     * @param graphics
     */
    private void drawRows(Graphics graphics) {
        try {
            int currentRow = -1;
            int yPos = rowTop;
            // Draws at most visibleRows rows from scrollOffset, clamped to the number of rows
            // loaded.
            int endIndex = this.scrollOffset + this.visibleRows;
            if (endIndex > this.rows.size()) {
                endIndex = this.rows.size();
            }
            for (int i = this.scrollOffset; i < endIndex; i++) {
                currentRow = currentRow + 1;
                ListRow row = (ListRow) this.rows.elementAt(i);
                // Rows are 17 px tall. computePageLayout and pointerPressed use the same constant,
                // so change all three together.
                row.setBounds(graphics, 0, yPos, rightEdge, 17);

                if (currentRow == this.selectedRow) {
                    row.drawSelected();
                } else {
                    row.draw();
                }

                // draw name
                RowCell nameCell = (RowCell) row.getCells().elementAt(1);
                nameCell.setBounds(graphics, 0, yPos, amountX, 17, this.narrowAmounts);
                nameCell.draw();

                // draw amount
                RowCell amountCell = (RowCell) row.getCells().elementAt(2);
                amountCell.setBounds(graphics, amountX, yPos, amountWidth, 17, this.narrowAmounts);
                amountCell.draw();

                yPos += 17;
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Show white background
     * @param g
     */
    private void clearBackground(Graphics g) {
        try {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Loads all records in selected month
     * @param filterDate
     */
    public final void loadRecords(Calendar filterDate) {
        // Opened with create set to true, so a missing store is created empty and the list shows
        // the no-records message.
        String recordStoreName = "8_MoneyManager_Spesa";
        selectedRow = 0;
        RecordStore store = null;
        RecordEnumeration re;

        try {
            // create object for sorting
            RecordComparator comparator = new RecordComparator();
            ExpenseFilter filter = null;
            if (filterDate != null) {
                // setup filter to only include records in month/year
                filter = new ExpenseFilter(filterDate);
            }

            // open record store to show all spend records
            store = RecordStore.openRecordStore(recordStoreName, true);

            // all records in sorted order
            re = store.enumerateRecords(filter, comparator, false);
            re.reset();

            // The buffer is reused for every record and grown when a record is larger. The streams
            // are rebuilt because they wrap the old array.
            byte[] record = new byte[100];
            ByteArrayInputStream is = new ByteArrayInputStream(record);
            DataInputStream dis = new DataInputStream(is);

            long date = 0;
            long amount = 0;
            long subTotalAmount = 0;
            String subject = "";
            String label;
            String previousSubject = "";
            int itemCount = 0;

            // show records if any
            if (re.numRecords() > 0) {
                hasRecords = true;
                while (re.hasNextElement()) {
                    // Rewinds to offset 0 so each record is read from its start.
                    is.reset();

                    // read single record, into a buffer of its size when longer
                    int id = re.nextRecordId();
                    if (store.getRecordSize(id) > record.length) {
                        record = new byte[store.getRecordSize(id)];
                        is = new ByteArrayInputStream(record);
                        dis = new DataInputStream(is);
                    }
                    // The record layout is date long, amount long, subject UTF, note UTF. The
                    // reads below must keep this order.
                    store.getRecord(id, record, 0);
                    // read date
                    date = dis.readLong();
                    // read amount
                    amount = dis.readLong();
                    // subject
                    subject = dis.readUTF();
                    // skip note, it is not shown in the summary
                    dis.readUTF();

                    // increase month/year total
                    total += amount;

                    // subject changed: add a row for the previous group with its item count
                    if (!previousSubject.equals(subject) && !previousSubject.equals("")) {
                        entryCount++;
                        label = previousSubject + "(" + itemCount + ")";
                        ListRow row = new ListRow();
                        RowCell dateCell = new RowCell(DateFormatter.format(new Date(date)), 0);
                        RowCell nameCell = new RowCell(label, 1);
                        RowCell amountCell = new RowCell(AmountFormatter.format(subTotalAmount, 2), 2);
                        row.addCell(dateCell);
                        row.addCell(nameCell);
                        row.addCell(amountCell);
                        this.rows.addElement(row);
                        previousSubject = subject;
                        // The current record opens the new group, so the count restarts at 1 and
                        // not 0.
                        itemCount = 1;
                        subTotalAmount = amount;
                    } else {
                        previousSubject = subject;
                        itemCount++;
                        subTotalAmount += amount;
                    }
                }

                // The last group is flushed after the loop. For subjects A, A, B this gives rows
                // "A(2)" and "B(1)". entryCount always equals the number of rows added.
                subject = previousSubject + "(" + itemCount + ")";
                ListRow row = new ListRow();
                RowCell dateCell = new RowCell(DateFormatter.format(new Date(0)), 0);
                RowCell nameCell = new RowCell(subject, 1);
                RowCell amountCell = new RowCell(AmountFormatter.format(subTotalAmount, 2), 2);
                row.addCell(dateCell);
                row.addCell(nameCell);
                row.addCell(amountCell);
                entryCount++;
                this.rows.addElement(row);
            } else {
                hasRecords = false;
            }

            // clean up
            is.close();
            dis.close();

            if (filter != null) {
                // close filter
                filter.close();
            }

            // close sorter
            comparator.close();
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                // close record store
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /* Keypad handler */
    @Override
    protected void keyPressed(int keyCode) {
        // extracts the action for the pressed key
        try {
            // Number keys 2, 4, 6 and 8 map to game actions on many devices. They are excluded so
            // that only the dedicated navigation keys act.
            int action = this.getGameAction(keyCode);
            // left/right change month, up/down move selection
            if ((action == Canvas.LEFT) && (keyCode != Canvas.KEY_NUM4)) {
                showPreviousMonth();
            } else if ((action == Canvas.RIGHT) && (keyCode != Canvas.KEY_NUM6)) {
                showNextMonth();
            } else if ((action == Canvas.UP) && (keyCode != Canvas.KEY_NUM2)) {
                if (this.cursorIndex > 0) {
                    // While the highlight is above scrollThreshold and records lie above the
                    // screen, the list scrolls and the highlight stays put.
                    if ((this.selectedRow < this.scrollThreshold) && (this.cursorIndex >= this.scrollThreshold)) {
                        this.scrollOffset--;
                    } else {
                        this.selectedRow--;
                    }
                    this.cursorIndex--;
                } else if (this.cursorIndex == 0) {
                    // Moving up from the first record wraps to the last one. For example, with
                    // entryCount 10 and pageSize 4 this gives cursor 9, selectedRow 4 and
                    // scrollOffset 5.
                    if (entryCount - 1 > this.pageSize) {
                        this.cursorIndex = entryCount - 1;
                        this.selectedRow = this.pageSize;
                        this.scrollOffset = entryCount - 1 - this.pageSize;
                    } else {
                        this.cursorIndex = entryCount - 1;
                        this.selectedRow = entryCount - 1;
                        this.scrollOffset = 0;
                    }
                }
                this.repaint();
            } else if ((action == Canvas.DOWN) && (keyCode != Canvas.KEY_NUM8)) {
                if (cursorIndex < entryCount - 1) {
                    cursorIndex++;
                    // The highlight moves down to row pageSize and then the list scrolls. Moving
                    // down from the last record wraps to the top.
                    if (selectedRow >= pageSize) {
                        scrollOffset++;
                    } else {
                        selectedRow++;
                    }
                } else if (cursorIndex == entryCount - 1) {
                    scrollOffset = 0;
                    selectedRow = 0;
                    cursorIndex = 0;
                }
                this.repaint();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Change records to show for previous month
     */
    private void showPreviousMonth() {
        try {
            selectedRow = 0;
            // change date
            moveToPreviousMonth();

            // get all records for new date
            display.setCurrent(new ExpenseListCanvas(calendar.getTime()));
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Change records to show for next month
     */
    private void showNextMonth() {
        try {
            selectedRow = 0;
            // change date
            moveToNextMonth();

            // get all records for new date
            display.setCurrent(new ExpenseListCanvas(calendar.getTime()));
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Figure out how much space to allocate for amounts
     * This is used for getting data in columns
     *
     * @param g
     */
    private void measureAmountColumns(Graphics g) {
        int narrowAmountWidth = 0;
        int initialAmountWidth = 0;

        try {
            // prototype wide and narrow amounts
            String prototype = "-999999.99";
            String prototypeSmall = "-999999";

            // calculate width of prototype amounts
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            initialAmountWidth = g.getFont().stringWidth(prototype);
            narrowAmountWidth = g.getFont().stringWidth(prototypeSmall);

            // add setback
            this.amountWidth = initialAmountWidth + 2;

            // If a full amount needs more than 40% of the width, the cents are dropped. For
            // example, rightEdge 175 gives a 70 px limit.
            if (initialAmountWidth > this.rightEdge * 40 / 100) {
                // switch to narrow amounts
                this.narrowAmounts = true;
                // and update amount width
                this.amountWidth = narrowAmountWidth + 2;
            }

            // The amount column is right-aligned to rightEdge. The name column gets everything to
            // its left.
            this.amountX = this.rightEdge - this.amountWidth;
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Computes the height of the header above the rows
     *
     * @param g
     */
    private void measureLineHeight(Graphics g) {
        int major = 0;
        int minor = 0;
        try {
            Font majorFont =
                    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            Font minorFont =
                    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // height
            g.setFont(majorFont);
            major = g.getFont().getBaselinePosition();

            // amount
            g.setFont(minorFont);
            minor = g.getFont().getBaselinePosition();

            // Padding plus two text baselines. With both baselines at 11 this gives 3+11+5+11+3 =
            // 33.
            this.rowTop = 3 + major + 5 + minor + 3;
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Allocates screen area to show spend records
     *
     * @param graphics
     */
    private void computePageLayout(Graphics graphics) {
        try {
            // The +1 counts a partly visible last row. For example, height 208 and rowTop 33 give
            // 175/17+1 = 11, so pageSize is 8.
            visibleRows = (this.getHeight() - rowTop) / 17 + 1;

            // pageSize is the last highlight row before down-scrolling starts. scrollThreshold is
            // the row above which up-scrolling starts.
            if (this.visibleRows == 1) {
                this.scrollThreshold = 1;
                this.pageSize = 1;
            } else if (this.visibleRows == 2) {
                this.scrollThreshold = 1;
                this.pageSize = 2;
            } else if (this.visibleRows == 3) {
                this.scrollThreshold = 2;
                this.pageSize = 2;
            } else if (this.visibleRows == 4) {
                this.scrollThreshold = 2;
                this.pageSize = 3;
            } else {
                this.scrollThreshold = 2;
                this.pageSize = this.visibleRows - 3;
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Handle tap on screen to move right/left
     *
     * @param x
     * @param y
     */
    @Override
    protected void pointerPressed(int x, int y) {
        try {
            if (hasPointerEvents()) {
                Font currentFont = graphics.getFont();
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                // check if hit on header
                if (y <= font.getHeight() + 6) {
                    // Tap zones are twice the width of "<<" at each end. Taps in the middle of the
                    // header and at x 0 or rightEdge do nothing.
                    int pos = font.stringWidth("<<");
                    if (x > 0 && x < rightEdge) {
                        // top is clicked
                        if (x < pos * 2) {
                            // clicked on previous
                            showPreviousMonth();
                        } else if (x > rightEdge - (pos * 2)) {
                            // clicked on next
                            showNextMonth();
                        }
                    }
                } else if (y > rowTop && y < canvasHeight && (y - rowTop) / 17 + scrollOffset < entryCount) {
                    // row clicked
                    int nonScrolledIndex = (y - rowTop) / 17;
                    int finalIndex = 0;
                    selectedRow = nonScrolledIndex;

                    if (selectedRow >= pageSize) {
                        // getting close to bottom
                        if (cursorIndex == entryCount) {
                            cursorIndex = entryCount;
                            selectedRow = pageSize;
                            scrollOffset = entryCount - pageSize;
                        } else if (cursorIndex < entryCount - 1) {
                            if (scrollOffset > 0) {
                                if (cursorIndex != (nonScrolledIndex + scrollOffset)) {
                                    selectedRow = pageSize;
                                    scrollOffset = cursorIndex - selectedRow + 1;
                                    cursorIndex = cursorIndex + 1;
                                }
                            } else {
                                // At the top of the list, a deep tap scrolls so the highlight sits
                                // on row pageSize. For example, with pageSize 8 a tap on row 10
                                // gives cursor 10 and scrollOffset 2.
                                cursorIndex = nonScrolledIndex;
                                selectedRow = pageSize;
                                scrollOffset = cursorIndex - selectedRow;
                            }
                        }
                    } else {
                        // somewhere middle of first block
                        if (selectedRow < scrollThreshold && cursorIndex >= scrollThreshold) {
                            // scroll up by one row
                            if (selectedRow < scrollThreshold) {
                                if (scrollOffset > 0) {
                                    scrollOffset = scrollOffset - 1;
                                    selectedRow = 1;
                                    cursorIndex = selectedRow + scrollOffset;
                                } else {
                                    cursorIndex = selectedRow + scrollOffset;
                                    selectedRow = cursorIndex;
                                }
                            } else {
                                cursorIndex = nonScrolledIndex + scrollOffset;
                                selectedRow = cursorIndex - scrollOffset;
                                scrollOffset = scrollOffset - 1;
                            }
                        } else {
                            // somewhere regular
                            cursorIndex = nonScrolledIndex + scrollOffset;
                            selectedRow = cursorIndex - scrollOffset;
                        }
                    }
                    this.repaint();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Figure out month title at top of list
     *
     * @param reportDate
     * @return
     */
    private String formatMonthTitle(Calendar reportDate) {
        String title = "";
        try {
            // MONTH is 0-based, so month names sit at string table indices 1 to 12.
            String month = strings.getString(reportDate.get(Calendar.MONTH) + 1);
            int year = reportDate.get(Calendar.YEAR);
            title = month + " " + year;
        } catch (Exception e) {
            // do nothing
        }
        return title;
    }

    /**
     * Change to load records from previous month
     */
    private void moveToPreviousMonth() {
        try {
            int mm = calendar.get(Calendar.MONTH);
            int yy = calendar.get(Calendar.YEAR);

            // January wraps to December of the previous year.
            if (mm == 0) {
                mm = 11;
                calendar.set(Calendar.YEAR, yy - 1);
            } else {
                mm--;
            }

            // bump down one month, from the first so that a short month does not roll over
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, mm);

            // get todays date for comparison
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());

            // set day of filter date
            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                // if current month set to todays date
                calendar.set(Calendar.DATE, today.get(Calendar.DATE));
            } else {
                // default to the first
                calendar.set(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Change to load records from next month
     */
    private void moveToNextMonth() {
        try {
            int mm = calendar.get(Calendar.MONTH);
            int yy = calendar.get(Calendar.YEAR);

            // December wraps to January of the next year.
            if (mm == 11) {
                mm = 0;
                calendar.set(Calendar.YEAR, yy + 1);
            } else {
                mm++;
            }

            // bump up one month, from the first so that a short month does not roll over
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.MONTH, mm);

            // get todays date for comparison
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());

            // set day of filter date
            if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                // if current month set to todays date
                calendar.set(Calendar.DATE, today.get(Calendar.DATE));
            } else {
                // default to the first
                calendar.set(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}
