/*
 * End-to-end tests of the MoneyManager MIDlet, run through the Phone helper the way a user would.
 * Every test starts on the month view reached by launching and pressing OK, and launching empties
 * the record stores first. The add helper runs the whole entry flow: amount keys, the account
 * list, the description, then Save. It returns the summary list seen just before saving, so a test
 * can check both that form and the month canvas painted afterwards. Assertions read the canvas
 * texts through screenTexts, and key turns a game action into the canvas's own key code.
 */
package org.braviNix.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

public class MoneyManagerTest {
    /**
     * Indexed by Calendar.MONTH, where January is 0, so the order must stay January to December
     * for monthOf to name the right month.
     */
    private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"};

    /**
     * Runs before each test, so each one begins on the month canvas with empty stores;
     * startShowsTheMonthListOnOk launches again to see the first screen itself.
     */
    @Before
    public void start() throws Exception {
        Phone.launch("MoneyManager");
        Phone.command("OK");
    }

    private static String monthOf(Calendar date) {
        // For a date in March 2027 this gives MONTHS[2] + " 2027", that is "March 2027", the
        // heading the month screens and date texts use.
        return MONTHS[date.get(Calendar.MONTH)] + " " + date.get(Calendar.YEAR);
    }

    /** Add, the amount keys, OK, the account (made when new), the description, then Save's summary items. */
    static List<String> add(String account, String description, int... keys) throws Exception {
        Phone.command("Add");
        Phone.keys(keys);
        Phone.command("OK");
        // An earlier add in the same test may already have made the account; otherwise "New
        // account..." opens a name box, and OK there creates and picks the account.
        if (Phone.items().contains(account)) {
            Phone.select(account);
        } else {
            Phone.select("New account...");
            Phone.type(account);
            Phone.command("OK");
        }
        Phone.select("Description: ");
        Phone.type(description);
        Phone.command("OK");
        // Read before Save because Save goes back to the month canvas, where items() would fail
        // its List cast.
        List<String> summary = Phone.items();
        Phone.select("Save");
        return summary;
    }

    private static List<String> screenTexts() throws Exception {
        return Phone.paint().texts;
    }

    private static void key(int gameAction) throws Exception {
        // Game actions map to device-specific key codes, so the current screen, which must be a
        // Canvas here, supplies the code to press.
        Phone.keys(((Canvas) Phone.current()).getKeyCode(gameAction));
    }

    @Test
    public void startShowsTheMonthListOnOk() throws Exception {
        Phone.launch("MoneyManager");
        assertEquals("MoneyManager", Phone.current().getTitle());
        assertEquals(Arrays.asList("OK"), Phone.commands());
        Phone.command("OK");
        assertTrue(Phone.current() instanceof Canvas);
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains(monthOf(Calendar.getInstance())));
        assertTrue(texts.contains("No transactions in this month"));
        assertTrue(texts.contains("Tot: 0.00"));
    }

    @Test
    public void addsATransaction() throws Exception {
        Calendar today = Calendar.getInstance();
        // The day is zero-padded to two digits, so the 5th becomes "05", the form shown in both
        // the summary date and the month row.
        String day = String.format("%02d", today.get(Calendar.DAY_OF_MONTH));
        // The keys 1, 2, pound, 5, 0 make 12.50, which the app lists as the expense -12.50; pound
        // serves as the decimal point.
        List<String> summary = add("Food", "Lunch", '1', '2', Canvas.KEY_POUND, '5', '0');
        assertEquals(Arrays.asList("Amount: -12.50", "Date: " + day + " " + monthOf(today), "Account: Food",
            "Description: Lunch", "Save"), summary);
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tot: -12.50", day, "Food", "-12.50")));
    }

    @Test
    public void aTransactionLongerThanAHundredBytesIsListedAndSummed() throws Exception {
        // The non-ASCII account and description push the stored record over a hundred bytes; its
        // -50.00 must still be listed and must add with the later -4.00 to give -54.00.
        add("\u041a\u043e\u043c\u043c\u0443\u043d\u0430\u043b\u044c\u043d\u044b\u0435 \u0443\u0441\u043b\u0443\u0433\u0438",
            "\u041e\u043f\u043b\u0430\u0442\u0430 \u0437\u0430 \u043a\u0432\u0430\u0440\u0442\u0438\u0440\u0443 "
            + "\u0438 \u0441\u0432\u0435\u0442 \u0438\u044e\u043b\u044c", '5', '0');
        add("Food", "Lunch", '4');
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("-50.00", "-4.00", "Tot: -54.00")));
        // The month summary must carry the same total as the month list.
        Phone.command("Month summary");
        assertTrue(screenTexts().contains("Tot: -54.00"));
    }

    @Test
    public void editsTheChosenTransaction() throws Exception {
        add("Food", "Lunch", '1', '2');
        // FIRE on the month canvas opens the chosen transaction for editing; after a single add,
        // the only row is the chosen one.
        key(Canvas.FIRE);
        Phone.select("Amount: -12.00");
        Phone.keys('3');
        Phone.command("OK");
        assertTrue(Phone.items().contains("Amount: -13.00"));
        Phone.select("Save");
        List<String> texts = screenTexts();
        // A single Food row shows the edit replaced the record instead of saving a second one.
        assertEquals(1, Collections.frequency(texts, "Food"));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Tot: -13.00", "-13.00")));
    }

    @Test
    public void aCancelledEditLeavesItsRowAndTheNextAddIsNew() throws Exception {
        add("Food", "Lunch", '1', '2');
        key(Canvas.FIRE);
        // Cancel must clear the edit state, so the next add creates a new record rather than
        // overwriting Food; both rows stay and sum to -15.00.
        Phone.command("Cancel");
        add("Rent", "May", '3');
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Food", "-12.00", "Rent", "-3.00", "Tot: -15.00")));
    }

    @Test
    public void deletesTheChosenTransactionOnYesOnly() throws Exception {
        add("Food", "Lunch", '4');
        add("Rent", "May", '5');
        Phone.command("Delete");
        // Delete first asks for confirmation on a Form whose title starts with "Delete".
        assertTrue(((Form) Phone.current()).getTitle().startsWith("Delete"));
        Phone.command("No");
        // Both names are counted together, because this test does not fix which row is chosen; the
        // total check below accepts either survivor.
        assertEquals(2, Collections.frequency(screenTexts(), "Food") + Collections.frequency(screenTexts(), "Rent"));
        Phone.command("Delete");
        Phone.command("Yes");
        List<String> texts = screenTexts();
        assertEquals(1, Collections.frequency(texts, "Food") + Collections.frequency(texts, "Rent"));
        assertTrue(texts.toString(), texts.contains("Tot: -4.00") || texts.contains("Tot: -5.00"));
    }

    @Test
    public void deletesAllTransactionsOfTheMonth() throws Exception {
        add("Food", "Lunch", '4');
        add("Rent", "May", '5');
        Phone.command("Delete all");
        // Only after Yes does the whole month empty.
        Phone.command("Yes");
        assertTrue(screenTexts().contains("No transactions in this month"));
    }

    @Test
    public void aTransactionShowsInItsMonthOnly() throws Exception {
        Calendar next = Calendar.getInstance();
        // Fixing the day at 15 makes the expected "Date: 15 ..." text known whatever today is.
        next.set(Calendar.DAY_OF_MONTH, 15);
        next.add(Calendar.MONTH, 1);
        Phone.command("Add");
        Phone.keys('7');
        Phone.command("OK");
        Phone.select("New account...");
        Phone.type("Trip");
        Phone.command("OK");
        Phone.select("Date: ");
        ((DateField) ((Form) Phone.current()).get(0)).setDate(next.getTime());
        Phone.command("OK");
        assertTrue(Phone.items().contains("Date: 15 " + monthOf(next)));
        Phone.select("Save");
        assertTrue(screenTexts().containsAll(Arrays.asList(monthOf(next), "Trip")));
        // LEFT steps back to the current month, where the Trip row must not appear; RIGHT returns
        // to the next month, where it shows as -7.00.
        key(Canvas.LEFT);
        List<String> texts = screenTexts();
        assertTrue(texts.contains(monthOf(Calendar.getInstance())));
        assertFalse(texts.contains("Trip"));
        key(Canvas.RIGHT);
        assertTrue(screenTexts().containsAll(Arrays.asList(monthOf(next), "Trip", "-7.00")));
    }

    @Test
    public void renamedAndDeletedAccountsReachTheirTransactions() throws Exception {
        add("Food", "Lunch", '4');
        Phone.command("Accounts");
        assertEquals(Arrays.asList("Food"), Phone.items());
        // Edit opens a name box for the selected account; renaming must change the name shown on
        // the account's existing transactions.
        Phone.command("Edit");
        Phone.type("Groceries");
        Phone.command("OK");
        assertEquals(Arrays.asList("Groceries"), Phone.items());
        Phone.command("Back");
        assertTrue(screenTexts().contains("Groceries"));
        Phone.command("Accounts");
        // Deleting the account keeps its transaction, which then shows "(none)" for its account.
        Phone.command("Delete");
        assertEquals(Collections.emptyList(), Phone.items());
        Phone.command("Back");
        List<String> texts = screenTexts();
        assertTrue(texts.toString(), texts.contains("(none)"));
        assertFalse(texts.contains("Groceries"));
    }

    @Test
    public void aDuplicateOrEmptyAccountNameIsNotSaved() throws Exception {
        Phone.command("Accounts");
        Phone.command("New");
        Phone.type("Food");
        Phone.command("OK");
        Phone.command("New");
        // Names are compared regardless of case, so fOOD clashes with Food: an Error Alert refuses
        // it, and OK returns to the name box.
        Phone.type("fOOD");
        Phone.command("OK");
        Alert alert = (Alert) Phone.current();
        assertEquals("Error", alert.getTitle());
        assertEquals("Account fOOD already exists", alert.getString());
        Phone.command("OK");
        assertTrue(Phone.current() instanceof TextBox);
        // A name of only spaces is refused without an alert, and the name box stays current.
        Phone.type("  ");
        Phone.command("OK");
        assertTrue(Phone.current() instanceof TextBox);
        Phone.command("Back");
        assertEquals(Arrays.asList("Food"), Phone.items());
        Phone.command("Edit");
        // Edit with the name unchanged keeps one entry. The case-only rename to FOOD that follows
        // is allowed, because it matches only the account being renamed.
        Phone.command("OK");
        assertEquals(Arrays.asList("Food"), Phone.items());
        Phone.command("Edit");
        Phone.type("FOOD");
        Phone.command("OK");
        assertEquals(Arrays.asList("FOOD"), Phone.items());
    }

    private static void addMonth() throws Exception {
        // -12.50, -500.00, -1.00 and +100.00 sum to -413.50; the two Food rows give Food(2) at
        // -13.50.
        add("Food", "Lunch", '1', '2', Canvas.KEY_POUND, '5', '0');
        add("Rent", "May", '5', '0', '0');
        add("Food", "Bread", '1');
        // The trailing star makes the amount income, shown as 100.00 with no minus sign.
        add("Salary", "May", '1', '0', '0', Canvas.KEY_STAR);
    }

    @Test
    public void theMonthSummaryTotalsEachAccount() throws Exception {
        addMonth();
        Phone.command("Month summary");
        List<String> texts = screenTexts();
        for (String text : new String[] {"Tot: -413.50", "Food(2)", "-13.50", "Rent(1)", "-500.00", "Salary(1)", "100.00"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        Phone.command("Exit");
        assertTrue(screenTexts().contains("Tot: -413.50"));
        assertTrue(Phone.commands().contains("Add"));
    }

    /** Adds -1.00 without an account, dated the day given. */
    private static void addOn(int year, int month, int day) throws Exception {
        Calendar date = Calendar.getInstance();
        // set keeps the current time of day and takes a zero-based month, hence the Calendar
        // constants.
        date.set(year, month, day);
        Phone.command("Add");
        Phone.keys('1');
        Phone.command("OK");
        // "(none)" leaves the transaction without an account.
        Phone.select("(none)");
        Phone.select("Date: ");
        ((DateField) ((Form) Phone.current()).get(0)).setDate(date.getTime());
        Phone.command("OK");
        Phone.select("Save");
    }

    @Test
    public void theMonthSummaryMovesOneMonthFromAMonthsLastDay() throws Exception {
        // One month on from 31 January must show February 2027, and one month back from 31 March
        // must also show February 2027, not another month.
        addOn(2027, Calendar.JANUARY, 31);
        Phone.command("Month summary");
        key(Canvas.RIGHT);
        assertTrue(screenTexts().contains("February 2027"));
        Phone.command("Exit");
        addOn(2027, Calendar.MARCH, 31);
        Phone.command("Month summary");
        key(Canvas.LEFT);
        assertTrue(screenTexts().contains("February 2027"));
    }

    @Test
    public void theChartHasABarPerAccountProportionalToItsSum() throws Exception {
        Phone.command("Chart");
        assertTrue(screenTexts().contains("No transactions in this month"));
        Phone.command("Back");
        addMonth();
        // The starred 450 refund brings Rent to -50.00, making the total 36.50 and the accounts
        // Food -13.50, Rent -50.00, Salary 100.00.
        add("Rent", "Refund", '4', '5', '0', Canvas.KEY_STAR);
        Phone.command("Chart");
        Phone.Drawing chart = Phone.paint();
        assertEquals(Arrays.asList("Food -13.50", "Rent -50.00", "Salary 100.00"), chart.texts);
        List<Integer> bars = new ArrayList<Integer>();
        for (int[] rect : chart.rects) {
            // White rectangles are taken as background; every other fill is a bar, and rect[2] is
            // its width.
            if (rect[4] != 0xffffff) {
                bars.add(rect[2]);
            }
        }
        assertEquals(3, bars.size());
        // Salary's 100.00 has the largest size, so its bar spans the width minus 4. The others
        // scale by size over 100: Food 13.5/100 and Rent 50/100, within one pixel.
        assertEquals(Phone.current().getWidth() - 4, (int) bars.get(2));
        assertEquals(bars.get(2) * 13.5 / 100, bars.get(0), 1);
        assertEquals(bars.get(2) / 2.0, bars.get(1), 1);
        Phone.command("Back");
        assertTrue(screenTexts().contains("Tot: 36.50"));
    }

    @Test
    public void aboutShowsItsTextAndExitEnds() throws Exception {
        Phone.command("About");
        assertEquals("MoneyManager keeps your expenses and income in accounts, month by month.",
            ((Alert) Phone.current()).getString());
        Phone.command("OK");
        Phone.command("Exit");
        // After Exit the emulator's own launcher becomes the current MIDlet.
        assertTrue(Phone.onLauncher());
    }
}
