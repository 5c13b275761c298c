/*
 * A MIDlet that loads a bundled text resource into a fixed array of lines, then lists every line
 * that begins with up to six characters the user types, compared in upper case. startApp reads the
 * file first and adds the input field only if loading succeeded. The search command runs
 * getMatches and then displayResult, which replaces the previous result item on the form using its
 * stored index.
 */
package net.sourceforge.jaldarel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Jaldarel extends MIDlet implements CommandListener {
    private static final int LINES_IN_FILE = 555;
    private static final String[] LINES = new String[LINES_IN_FILE];
    private StringItem resultField = null;
    /**
     * Index of the result item in mainForm, or -1 when none has been appended; it is static, so
     * startApp and destroyApp reset it.
     */
    private static int resultFieldID = -1;
    private TextField inputField = null;
    private Form mainForm = null;
    
    public void startApp()
    {
	Display display = Display.getDisplay(this);
	Command cmdSearch, cmdExit;
	
	mainForm = new Form("Deutsche Jaldarel");
	resultFieldID = -1;
	
	if (readFile())
	{
	    inputField = new TextField("Kennzeichen eingeben", "", 6, TextField.ANY);
	    mainForm.append(inputField);
	} else {
	    mainForm.append(new StringItem(null, 
		    "Konnte Kennzeichen-Datei nicht laden."));
	}
	// The search command has type BACK, which commandAction checks for to start a search.
	cmdSearch = new Command("Suchen", Command.BACK, 0);
	cmdExit = new Command("Beenden", Command.EXIT, 0);
	
	mainForm.addCommand(cmdSearch);
	mainForm.addCommand(cmdExit);
	mainForm.setCommandListener(this);
	display.setCurrent(mainForm);
    }
    
    public void pauseApp() {}
    
    public void destroyApp(boolean unconditional)
    {
	resultField = null;
	inputField = null;
	mainForm = null;
	resultFieldID = -1;
	notifyDestroyed();
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
	if (command.getCommandType() == Command.EXIT)
	{
	    destroyApp(false);
	} else if (command.getCommandType() == Command.BACK && inputField != null) {
	    displayResult(getMatches());
	}
    }
    
    private Vector getMatches()
    {
	// getChars copies the field's text into an array sized to its current length.
	char[] chars = new char[inputField.getString().length()];
	inputField.getChars(chars);
	Vector matches = new Vector();
	boolean matched;
	
	// Eingabe in Grossbuchstaben umwandeln
	for (int i = 0; i < chars.length; i++)
	{
	    chars[i] = Character.toUpperCase(chars[i]);
	}
	for (int i = 0; i < LINES.length; i++)
	{
	    matched = true;
	    // Tests the input as a prefix of each line and stops at the first mismatch; for example,
	    // input "ab" becomes "AB" and matches lines starting with "AB", while empty input matches
	    // every line.
	    for (int j = 0; j < chars.length && (matched == true); j++)
	    {
		if (chars[j] != LINES[i].charAt(j))
		    matched = false;
	    }
	    if (matched == true)
		matches.addElement(LINES[i]);
	}
	return matches;
    }
    
    private void displayResult(Vector matches)
    {
	StringBuffer buffer = new StringBuffer();
	
	if (matches.size() > 0)
	{
	    for (int i = 0; i < matches.size(); i++)
	    {
		buffer.append((String) matches.elementAt(i) + "\n");
	    }
	} else {
	    buffer.append("Kein Ergebnis.");
	}
	// Deleting the earlier item by its index keeps a single result on the form; append returns the
	// new item's index.
	if (resultFieldID != -1)
	    mainForm.delete(resultFieldID);
	resultField = new StringItem("Ergebnis\n", buffer.toString());
	resultFieldID = mainForm.append(resultField);
    }
    
    private boolean readFile()
    {
	InputStream is = this.getClass().getResourceAsStream(
		"kennzeichen-d.txt");
	StringBuffer buffer = new StringBuffer();
	int i = 0;
	int lines = 0;
	
	if (is == null)
	    return false;
	
	try {
	    // Reads one byte at a time and turns each byte into one char.
	    while ((i = is.read()) != -1)
	    {
		if ((char) i == '\n')
		{
		    LINES[lines] = buffer.toString();
		    lines++;
		    buffer = new StringBuffer();
		} else
		    buffer.append((char) i);
	    }
	    // Stores the text after the last newline as the final line, which is empty when the file
	    // ends with a newline.
	    LINES[lines] = buffer.toString();
	    return true;
	} catch (IOException e) {
	    System.out.println("Error reading from InputStream:\n");
	    e.printStackTrace();
	    return false;
	} finally {
	    // Runs whether reading succeeded or failed.
	    try {
		is.close();
	    } catch (IOException e) {}
	}
    }
}
