/*
 * Full-screen editor for a signed money amount held as text such as "-0.00" or "+12.34". It is
 * seeded from the current model transaction and written back when OK or fire is pressed. Key
 * presses route through keyPressed: directional actions move a caret or roll the digit under it,
 * star flips the sign, hash jumps to the pence, and number keys overwrite digits or shift them in.
 * Three fields carry the editing state between calls: the amount text, a caret position counted
 * from the right end, and an entry counter that decides between overwriting and shifting. Each key
 * ends in a repaint, and paint draws the text right-aligned with the caret character shown
 * inverted.
 */
package org.braviNix.j2me.moneymanager.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.braviNix.j2me.MoneyManager;
import org.braviNix.j2me.moneymanager.model.Transaction;
import org.braviNix.j2me.util.AmountFormatter;
import org.braviNix.j2me.util.Navigator;
import org.braviNix.j2me.util.StringTable;
import org.braviNix.j2me.util.TextUtil;

public final class AmountEditCanvas extends Canvas implements CommandListener {

    /*
     * application
     */
    private MoneyManager moneyManager;

    /*
     * strings
     */
    private String zeroAmount = "-0.00";

    /**
     * Edited text, laid out as a sign, integer digits, a period and two pence digits; all caret
     * arithmetic below relies on that layout.
     */
    private String amount = null;

    /**
     * Counted from the right end of amount: 1 is the last pence digit, 2 the first pence digit, 3
     * the period, 4 the units digit and amount.length() the sign. Counting from the right keeps
     * the pence positions fixed while digits are added on the left. The character index is
     * amount.length() - caretPosition, for example 5 - 4 = 1 for "-0.00".
     */
    private int caretPosition = 4; // start at units place

    /**
     * Zero means the next number key at the units or last pence position overwrites that digit.
     * After one such entry it becomes 1, and further keys shift digits in calculator-style; caret
     * moves, hash and star set it back to 0.
     */
    private int entryCount = 0; // used to track initial entry of data

    private StringTable strings;

    private Navigator navigator;

    private Command okCommand;

    private Command cancelCommand;

    /**
     * Constructor
     */
    public AmountEditCanvas() {
        super();

        try {

            moneyManager = MoneyManager.getInstance();

            // The model uses -1 to mean no amount yet, so editing starts from the zero template.
            if (moneyManager.getModel().getAmount() == -1) {
                amount = zeroAmount;
            }
            else {
                // Formatted with two decimals; a plus is prefixed when there is no minus, so index
                // 0 is always the sign the edit methods expect.
                String amount = AmountFormatter.format(moneyManager.getModel()
                        .getAmount(), 2);

                if (!TextUtil.firstChars(amount, 1).equals("-")) {
                    amount = "+" + amount;
                }
                // The local variable shadows the field, so the field is assigned explicitly here.
                this.amount = amount;
            }

            this.strings = moneyManager.getStrings();
            this.navigator = moneyManager.getController();

            // String table entries 14 and 32 supply the labels; commandAction compares against
            // these exact instances.
            this.okCommand = new Command(strings.getString(14), Command.OK, 1);
            this.cancelCommand = new Command(strings.getString(32), Command.BACK, 1);

            this.addCommand(okCommand);
            this.addCommand(cancelCommand);
            this.setCommandListener(this);
        }
        catch (Exception e) {}
    }

    /**
     * Command action
     * @param c Command
     * @param d Displayable
     */
    public final void commandAction(Command c, Displayable d) {
        try {
            // Identity comparison against the two commands built in the constructor; any other
            // command does nothing.
            if (c == okCommand) {
                saveAmount();
            }
            else if (c == cancelCommand) {
                navigator.back();
            }
        }
        catch (Exception e) {}
    }

    /**
     * Save amount details
     */
    private void saveAmount() {
        try {
            Transaction transaction = moneyManager.getModel();

            // A leading plus is stripped before parsing, while a minus is passed through so
            // negative amounts keep their sign.
            String sign = TextUtil.firstChars(amount, 1);
            if (sign.equals("+")) {
                transaction.setAmount(AmountFormatter.parse(amount.substring(1)));
            }
            else {
                transaction.setAmount(AmountFormatter.parse(amount));
            }
            // The model is stored before navigating so the next screen reads the edited amount.
            moneyManager.setModel(transaction);

            // When active, the flow moves on to choosing an account; otherwise this canvas is
            // popped from the navigator and the summary menu is set directly on the display.
            if (moneyManager.isActive()) {
                navigator.push(new AccountPickerScreen());
            }
            else {
                moneyManager.getController().back();
                moneyManager.getDisplay().setCurrent(new SummaryMenu());
            }
        }
        catch (Exception e) {}
    }

    /**
     * Paint
     * @param g Graphics
     */
    protected final void paint(Graphics g) {
        try {
            if (amount != null) {
                // Index of the caret character; for "+12.34" (length 6) with caretPosition 4 it is
                // 2, the units digit '2'.
                int lengthBeforeCaret = amount.length() - caretPosition;
    
                int w = getWidth();
                int h = getHeight();
    
                g.setColor(0xffffff);
                g.fillRect(0, 0, w, h);
    
                g.setColor(0);
    
                Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                g.setFont(titleFont);
                g.drawString(strings.getString(72), 2, 2, Graphics.TOP | Graphics.LEFT);
    
                Font amountFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                g.setFont(amountFont);
    
                // The x offset places the right edge of the text at the screen edge, at half the
                // screen height.
                g.drawString(amount, w - g.getFont().stringWidth(amount), h / 2, Graphics.TOP | Graphics.LEFT);
    
                Font font = g.getFont();
    
                // Left edge of the caret character: the start of the right-aligned text plus the
                // width of the characters before the caret.
                int x = w - font.stringWidth(amount) + font.substringWidth(amount, 0, lengthBeforeCaret);
                int y = h / 2;
                int width = font.substringWidth(amount, lengthBeforeCaret, 1);
                int height = font.getHeight();
    
                // Clipping to the caret cell and redrawing the whole text in white over the dark
                // fill inverts only that character; the black text stays visible everywhere else.
                g.setClip(x, y, width, height);
                g.setColor(0x000088);
                g.fillRect(x, y, width, height);
                g.setColor(0xffffff);
                g.drawString(amount, w - g.getFont().stringWidth(amount), h / 2, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Key pressed
     * @param keyCode The keycode that was pressed.
     */
    protected final void keyPressed(int keyCode) {
        try {
            int keyAction = getGameAction(keyCode);

            // Number keys 5, 4, 6, 2 and 8 may also map to fire or directions. Excluding them in
            // each test lets them fall through to handleKeyPress as digit entry instead of saving
            // or moving the caret.
            if ((keyAction == FIRE) && (keyCode != KEY_NUM5)) {
                saveAmount();
            }
            else {
                if ((keyAction == LEFT) && (keyCode != KEY_NUM4)) {
                    handleGameAction(keyCode);
                }
                else {
                    if ((keyAction == RIGHT) && (keyCode != KEY_NUM6)) {
                        handleGameAction(keyCode);
                    }
                    else {
                        if ((keyAction == UP) && (keyCode != KEY_NUM2)) {
                            handleGameAction(keyCode);
                        }
                        else {
                            if ((keyAction == DOWN) && (keyCode != KEY_NUM8)) {
                                handleGameAction(keyCode);
                            }
                            else {
                                handleKeyPress(keyCode);
                            }
                        }
                    }
                }
            }

            // Every path ends here, so the text and caret highlight follow each key.
            repaint();
        }
        catch (Exception e) {}
    }

    /**
     * Handle amount caret move left
     */
    private void moveCaretLeft() {
        try {
            // The caret is already on the sign, the leftmost character.
            if (amount.length() == caretPosition) {
                return;
            }
            caretPosition++;
    
            // Steps over the period: in "+1.23", moving from position 2 gives 3, which is the
            // period at index 2, so the caret lands on 4, the units digit '1'.
            if (amount.indexOf(".") == (amount.length() - caretPosition)) {
                caretPosition++;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Handle amount caret move right
     */
    private void moveCaretRight() {
        try {
            // The caret is already on the last pence digit, the rightmost character.
            if (caretPosition == 1) {
                return;
            }
            caretPosition--;
    
            // Steps over the period going right: from 4 the caret reaches 3, the period, and
            // continues to 2.
            if (amount.indexOf(".") == (amount.length() - caretPosition)) {
                caretPosition--;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Increment the digit at the caret, or toggle the sign
     */
    private void incrementDigit() {
        try {
            int caretPos = amount.length() - caretPosition;
            String current = amount.substring(caretPos, caretPos + 1);
            int currentValue = 0;
    
            // On the sign position the up action toggles plus and minus instead of changing a
            // digit.
            if (caretPos == 0) {
                if (current.equals("-")) {
                    amount = "+" + amount.substring(1);
                }
                else {
                    amount = "-" + amount.substring(1);
                }
            }
            else {
                currentValue = Integer.parseInt(current);
    
                // Digits wrap with no carry into the next digit, so "+1.99" with the caret on the
                // last digit becomes "+1.90".
                if (currentValue == 9) {
                    currentValue = 0;
                }
                else {
                    currentValue++;
                }
    
                if (caretPos == 0) {
                    amount = Integer.toString(currentValue) + amount.substring(1);
                }
                else {
                    // For the last character only a prefix is kept, since caretPos + 1 is already
                    // the end of the string.
                    if (caretPosition == 1) {
                        amount = amount.substring(0, (amount.length() - 1)) + Integer.toString(currentValue);
                    }
                    else {
                        amount = amount.substring(0, caretPos) + Integer.toString(currentValue) + amount.substring(caretPos + 1);
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Decrement the digit at the caret, or toggle the sign
     */
    private void decrementDigit() {
        try {
            int caretPos = amount.length() - caretPosition;
            String current = amount.substring(caretPos, caretPos + 1);
            int currentValue = 0;
    
            if (caretPos == 0) {
                if (current.equals("-")) {
                    amount = "+" + amount.substring(1);
                }
                else {
                    amount = "-" + amount.substring(1);
                }
            }
            else {
                currentValue = Integer.parseInt(current);
    
                // Wraps 0 to 9 with no borrow, so "+1.00" with the caret on the last digit becomes
                // "+1.09".
                if (currentValue == 0) {
                    currentValue = 9;
                }
                else {
                    currentValue--;
                }
    
                if (caretPos == 0) {
                    amount = Integer.toString(currentValue) + amount.substring(1);
                }
                else {
                    if (caretPosition == 1) {
                        amount = amount.substring(0, (amount.length() - 1)) + Integer.toString(currentValue);
                    }
                    else {
                        amount = amount.substring(0, caretPos) + Integer.toString(currentValue) + amount.substring(caretPos + 1);
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Handle a directional game action (caret move or digit change)
     * @param keyCode the key code
     * @return true if the key was not a handled game action
     */
    private boolean handleGameAction(int keyCode) {
        // Becomes true only when the key maps to none of the four directions; keyPressed ignores
        // the returned value.
        boolean result = false;

        try {
            switch (getGameAction(keyCode)) {
                case UP:
                    incrementDigit();
                    // Each caret move or digit roll resets entryCount, so the next typed digit
                    // overwrites instead of shifting.
                    entryCount = 0;
                    break;
                case DOWN:
                    decrementDigit();
                    entryCount = 0;
                    break;
                case LEFT:
                    moveCaretLeft();
                    entryCount = 0;
                    break;
                case RIGHT:
                    moveCaretRight();
                    entryCount = 0;
                    break;
                default:
                    result = true;
                    break;
            }
    
        }
        catch (Exception e) {}

        return result;
    }

    /**
     * Take action on key pressed
     * @param keyCode key code
     */
    private void handleKeyPress(int keyCode) {
        try {
            switch (keyCode) {
                case (KEY_POUND): // hash
                    // Hash jumps straight to the first pence digit.
                    caretPosition = 2;
                    entryCount = 0;
                    break;
                case (KEY_STAR): // star
                    // Star puts the caret on the sign and flips it.
                    caretPosition = amount.length();
                    String sign = TextUtil.firstChars(amount, 1);
                    if (sign.equals("-")) {
                        amount = "+" + amount.substring(1);
                    }
                    else {
                        amount = "-" + amount.substring(1);
                    }
                    entryCount = 0;
                    break;
                default:
                    // MIDP defines KEY_NUM0 to KEY_NUM9 as consecutive character codes, so this
                    // range test selects exactly the number keys; any other key is ignored.
                    if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9)) {
                        insertDigit(keyCode);
                    }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Convert a key code to a digit value
     * @param keyCode 
     * @return int the digit value
     */
    private int digitValue(int keyCode) {
        // Any key outside 0 to 9 yields 0; insertDigit is only reached for number keys.
        int result = 0;

        try {
            switch (keyCode) {
                case (KEY_NUM0):
                    result = 0;
                    break;
                case (KEY_NUM1):
                    result = 1;
                    break;
                case (KEY_NUM2):
                    result = 2;
                    break;
                case (KEY_NUM3):
                    result = 3;
                    break;
                case (KEY_NUM4):
                    result = 4;
                    break;
                case (KEY_NUM5):
                    result = 5;
                    break;
                case (KEY_NUM6):
                    result = 6;
                    break;
                case (KEY_NUM7):
                    result = 7;
                    break;
                case (KEY_NUM8):
                    result = 8;
                    break;
                case (KEY_NUM9):
                    result = 9;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {}

        return result;
    }

    /**
     * Insert a single digit
     * @param keyCode
     */
    private void insertDigit(int keyCode) {
        try {
            int caretPos = amount.length() - caretPosition;
            String current = amount.substring(caretPos, caretPos + 1);
            int digitValue = 0;

            // A number key on the sign does not change the amount; it only moves the caret right
            // onto the first digit.
            if (caretPos == 0) { // minus / plus
                caretPosition--;
                entryCount = 0;
            }
            else {
                digitValue = digitValue(keyCode);

                if (caretPosition == 4) { // units position
                    if (entryCount == 0) { // first time
                        if (caretPos == 0) {
                            amount = Integer.toString(digitValue) + amount.substring(1);
                        }
                        else {
                            amount = amount.substring(0, caretPos) + Integer.toString(digitValue) + amount.substring(caretPos + 1);
                        }
                        // After this first overwrite, further keys at the units position shift
                        // digits in.
                        entryCount++;
                    }
                    else {
                        // Inserts the new digit after the current units digit; caretPosition stays
                        // 4, so the new digit becomes the units digit and the older ones move
                        // left. For example "+1.00" then 2 gives "+12.00".
                        amount = amount.substring(0, caretPos + 1) + Integer.toString(digitValue) + amount.substring(caretPos + 1);

                        if (amount.length() > 8) { // limit the length, sign and period included
                            int excess = amount.length() - 8;
                            amount = TextUtil.firstChars(amount, 1) + amount.substring(excess);
                        }
                    }
                }
                else {
                    if (caretPosition > 4) { // above units
                        // Overwrites a digit left of the units and steps the caret right, so keys
                        // fill the integer part from left to right. For example "+12.00" at
                        // position 5 with 7 gives "+72.00", with the caret on '2'.
                        amount = amount.substring(0, caretPos) + Integer.toString(digitValue) + amount.substring(caretPos + 1);
                        caretPosition--;
                        entryCount = 0;
                    }
                    else {
                        if (caretPosition == 1) { // last pence digit
                            if (entryCount == 0) {
                                // On the first entry the last pence digit is simply replaced.
                                amount = amount.substring(0, (amount.length() - 1)) + Integer.toString(digitValue);
                                entryCount++;
                            }
                            else {
                                // Appends after the last digit, then drops the oldest pence digit
                                // below, so digits scroll through the pence. For example "+1.23"
                                // then 4 gives "+1.234", trimmed to "+1.34".
                                amount = amount.substring(0, caretPos + 1) + Integer.toString(digitValue) + amount.substring(caretPos + 1);

                                int indexOfPeriod = amount.indexOf(".");
                                String afterPeriod = amount.substring(indexOfPeriod + 1);
                                if (afterPeriod.length() > 2) { // limit pence to 2 figures
                                    int excess = afterPeriod.length() - 2;
                                    amount = amount.substring(0, indexOfPeriod + 1) + amount.substring(indexOfPeriod + 1 + excess);
                                }
                            }
                        }
                        else {
                            if ((caretPosition < 4) && (caretPosition > 1)) { // first pence digit
                                // Overwrites the first pence digit and moves on to the last. For
                                // example "+1.23" at position 2 with 5 gives "+1.53", with the
                                // caret at 1.
                                amount = amount.substring(0, caretPos) + Integer.toString(digitValue) + amount.substring(caretPos + 1);
                                caretPosition--;
                                entryCount = 0;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {}
    }
}
