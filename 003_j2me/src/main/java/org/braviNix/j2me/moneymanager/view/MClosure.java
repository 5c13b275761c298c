package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.moneymanager.dao.RecordComparator;
import org.braviNix.j2me.util.AmountFormatter;

/**
 * Chart of the displayed month: one horizontal bar per account, its length
 * proportional to the account's sum against the largest one.
 */
public final class MClosure extends Canvas implements CommandListener {

	/** Application controller reference. */
	private MoneyManager moneyManager;
	/** Back menu command. */
	private Command backCommand;
	/** Account names of the month, in the order of the bars. */
	private Vector names = new Vector();
	/** Sum of each account (Long), in the order of the names. */
	private Vector sums = new Vector();
	/** Largest sum without its sign. */
	private long largest = 0;

	/**
	 * Creates the chart of the month displayed by the canvas.
	 * 
	 * @param canvas 
	 *   The month list.
	 */
	public MClosure(TransactionListCanvas canvas) {
		
		moneyManager = TransactionListCanvas.getMoneyManager(canvas);
		// A failed load leaves the lists empty or partly filled, and paint shows what is there.
		try {
			Calendar month = Calendar.getInstance();
			// Only the month of the model's date matters to the filter.
			month.setTime(new Date(moneyManager.getModel().getDate()));
			loadSums(month);
		} catch (Exception ex) {
			// ignore
		}
		backCommand = new Command(
			moneyManager.getStrings().getString(31),
			Command.BACK, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Sums the month's transactions per account.
	 * 
	 * @param month 
	 *   Calendar set to the month to sum.
	 */
	private void loadSums(Calendar month) throws Exception {
		
		ExpenseFilter filter = new ExpenseFilter(month);
		// Sorting by name makes each account's records consecutive, so one pass can sum by
		// comparing with the last name only.
		RecordComparator comparator = new RecordComparator();
		RecordStore rs = RecordStore.openRecordStore("8_MoneyManager_Spesa", true);
		try {
			RecordEnumeration records = rs.enumerateRecords(filter, comparator, false);
			while (records.hasNextElement()) {
				DataInputStream inData = new DataInputStream(
					new ByteArrayInputStream(records.nextRecord()));
				inData.readLong();
				long amount = inData.readLong();
				String name = inData.readUTF();
				int last = names.size() - 1;
				// Same name as the last entry: add to its sum instead of starting a new bar.
				if (last >= 0 && names.elementAt(last).equals(name)) {
					amount += ((Long) sums.elementAt(last)).longValue();
					sums.setElementAt(new Long(amount), last);
				} else {
					names.addElement(name);
					sums.addElement(new Long(amount));
				}
			}
			for (int i = 0; i < sums.size(); i++) {
				// Absolute values, since spending is negative and the bars show size only.
				largest = Math.max(largest, Math.abs(((Long) sums.elementAt(i)).longValue()));
			}
		} finally {
			rs.closeRecordStore();
			filter.close();
			comparator.close();
		}
	}

	/**
	 * Paints each account's label and bar, or the empty month message.
	 * 
	 * @param g 
	 *   Graphics object.
	 */
	protected final void paint(Graphics g) {
		
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int y = 2;
		int barWidth = getWidth() - 4;
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0x000000);
		g.setFont(font);
		if (names.isEmpty()) {
			// Text 23 is the empty month message.
			g.drawString(moneyManager.getStrings().getString(23), 2, y, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < names.size(); i++) {
			long sum = ((Long) sums.elementAt(i)).longValue();
			g.setColor(0x000000);
			g.drawString(names.elementAt(i) + " " + AmountFormatter.format(sum, 2),
				2, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
			g.setColor(0x000088);
			if (largest > 0) {
				// Length is |sum| * barWidth / largest, multiplied first to keep precision: sums
				// -50000 and -1250 on a 236 px width give 236 and 5. A largest of 0 would divide
				// by zero.
				g.fillRect(2, y, (int) (Math.abs(sum) * barWidth / largest), 8);
			}
			// The 8-pixel bar plus a 4-pixel gap.
			y += 12;
		}
	}

	/**
	 * Back returns to the month list.
	 * 
	 * @param command 
	 *   Command selected.
	 * @param display 
	 *   Display that produced the event.
	 */
	public final void commandAction(Command command, Displayable display) {
		
		if (command == backCommand) {
			moneyManager.getController().back();
		}
	}
}
