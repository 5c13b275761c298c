/*
 * Launches the midlet before each test and checks its search form. Typing a code and issuing the
 * search command fills one result item at the end of the form. Each later search, including one
 * after a pause and resume, replaces that item rather than adding another. The quit command
 * returns to the launcher.
 */
package net.sourceforge.jaldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

public class JaldarelTest {

    @Before
    public void start() throws Exception {
        Phone.launch("Jaldarel");
    }

    /**
     * The text goes into the field that has focus. The result is read from the form's last item,
     * whose label must be "Ergebnis" followed by a newline.
     */
    private static String search(String code) throws Exception {
        Phone.type(code);
        Phone.command("Suchen");
        Form form = (Form) Phone.current();
        StringItem result = (StringItem) form.get(form.size() - 1);
        assertEquals("Ergebnis\n", result.getLabel());
        return result.getText();
    }

    @Test
    public void startShowsTheCodeField() throws Exception {
        Form form = (Form) Phone.current();
        assertEquals("Deutsche Jaldarel", form.getTitle());
        assertEquals("Kennzeichen eingeben", ((TextField) form.get(0)).getLabel());
    }

    @Test
    public void searchListsTheMatchingPlacesAndReplacesTheResult() throws Exception {
        assertEquals("BA Bamberg\nBAD Baden-Baden\nBAR Barnim\n", search("ba"));
        assertEquals("M\u00dcR M\u00fcritz\n", search("m\u00fcr"));
        // Two items, the code field and a single result, show that the second search replaced the
        // first result instead of appending to it.
        assertEquals(2, ((Form) Phone.current()).size());
        assertEquals("Kein Ergebnis.", search("qq"));
        assertEquals(2, ((Form) Phone.current()).size());
    }

    @Test
    public void searchesAgainAfterAPauseAndResume() throws Exception {
        search("ba");
        Phone.pauseAndResume();
        assertEquals("BA Bamberg\nBAD Baden-Baden\nBAR Barnim\n", search("ba"));
        assertEquals(2, ((Form) Phone.current()).size());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Phone.command("Beenden");
        assertTrue(Phone.onLauncher());
    }
}
