/*
 * Drives the midlet through the Phone harness in JUnit, launching it fresh before each test and
 * then selecting list items by label, issuing commands by label and typing text, and checking the
 * screen that results. The helpers chain the common steps: openJona walks from the start menu to
 * the chapter list, reading checks a form's title and returns its first item's text, and
 * gotoVerses submits a verse reference and returns either the passage or an Alert's message. The
 * tests cover the start menu, reading a chapter, jumping to verses (including absent and malformed
 * references), switching translation, the about screen and quitting.
 */
package de.fenvaro.midp.mobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

import phone.Phone;

public class MobibleTest {

    @Before
    public void start() throws Exception {
        Phone.launch("Mobible");
    }

    /**
     * Assumes the start menu is showing, as right after launch or after the back command from
     * settings, and leaves the chapter list of the book on screen.
     */
    private static void openJona() throws Exception {
        Phone.select("Die Bibel");
        Phone.select("Jona");
    }

    /** The text of the read form, after checking its title. */
    private static String reading(String title) throws Exception {
        // The cast is unchecked, so if an Alert is showing instead of a form the test fails with
        // ClassCastException rather than an assertion message.
        Form form = (Form) Phone.current();
        assertEquals(title, form.getTitle());
        // The passage is expected as the form's first item.
        return ((StringItem) form.get(0)).getText();
    }

    /**
     * Returns the Alert message when the input is rejected or the passage is absent. Otherwise it
     * requires the title to be "Jona " plus exactly the typed reference, so typing "2, 7" expects
     * the title "Jona 2, 7".
     */
    private static String gotoVerses(String verses) throws Exception {
        Phone.command("Gehe zu");
        Phone.type(verses);
        Phone.command("Anzeigen");
        if (Phone.current() instanceof Alert) {
            return ((Alert) Phone.current()).getString();
        }
        return reading("Jona " + verses);
    }

    @Test
    public void startShowsTheMenu() throws Exception {
        assertEquals("Mobible v1.0", Phone.current().getTitle());
        assertEquals(Arrays.asList("Die Bibel", "Einstellungen", "\u00dcber...", "Beenden"), Phone.items());
    }

    @Test
    public void readsAChapterOfABook() throws Exception {
        Phone.select("Die Bibel");
        assertEquals(Arrays.asList("Obadja", "Jona"), Phone.items());
        Phone.select("Jona");
        assertEquals(Arrays.asList("1, 1-17", "2, 1-10", "3, 1-10", "4, 1-11"), Phone.items());
        Phone.select("2, 1-10");
        String text = reading("Jona 2, 1-10");
        assertTrue(text, text.startsWith("1 Then Jonah prayed unto the LORD his God out of the fish's belly"));
        assertTrue(text, text.endsWith("\n10 And the LORD spake unto the fish, and it vomited out Jonah upon the dry land.\n"));
    }

    @Test
    public void goesToTheVersesAsked() throws Exception {
        openJona();
        String text = gotoVerses("2, 3-5");
        assertTrue(text, text.startsWith("3 For thou hadst cast me into the deep"));
        // Verses 3 to 5 give three lines, because String.split drops the empty string that the
        // text's trailing newline would otherwise add.
        assertEquals(3, text.split("\n").length);
        Phone.command("Zur\u00fcck");
        assertTrue(gotoVerses("2, 7").startsWith("7 When my soul fainted"));
        Phone.command("Zur\u00fcck");
        assertEquals("Bibeltext nicht vorhanden!", gotoVerses("9, 1-3"));
    }

    @Test
    public void goToWarnsOfMalformedInput() throws Exception {
        openJona();
        // Each input breaks the "chapter, from-to" form in a different place: there is no comma, a
        // non-numeric chapter, a missing upper bound, a non-numeric lower bound, or an empty
        // chapter.
        for (String wrong : new String[] {"abc", "x, 3", "2, 3-", "2, a-5", ", 3"}) {
            assertTrue(wrong, gotoVerses(wrong).startsWith("Ung\u00fcltige Eingabe!\n"));
            // Dismisses the alert and goes back before the next input, so each pass of the loop
            // starts from the same screen as the first.
            Phone.command("OK");
            Phone.command("Zur\u00fcck");
        }
    }

    @Test
    public void theChosenTranslationIsRead() throws Exception {
        Phone.select("Einstellungen");
        ChoiceGroup translations = (ChoiceGroup) ((Form) Phone.current()).get(0);
        assertEquals("World English Bible", translations.getString(1));
        // Selects index 1 directly on the ChoiceGroup instead of by key input; the choice must
        // take effect by the time the back command leaves settings, as the reading below checks.
        translations.setSelectedIndex(1, true);
        Phone.command("Zur\u00fcck");
        openJona();
        Phone.select("2, 1-10");
        assertTrue(reading("Jona 2, 1-10").startsWith("1 Then Jonah prayed to Yahweh, his God, out of the fish's belly.\n"));
    }

    @Test
    public void aboutShowsTheTextAndReturnsToTheMenu() throws Exception {
        Phone.select("\u00dcber...");
        Form about = (Form) Phone.current();
        assertTrue(((StringItem) about.get(0)).getText().startsWith("Mobible v1.0 ist ein Produkt von"));
        Phone.command("OK");
        assertTrue(Phone.current() instanceof List);
        assertEquals("Mobible v1.0", Phone.current().getTitle());
    }

    @Test
    public void quitEndsTheMidlet() throws Exception {
        Phone.select("Beenden");
        assertTrue(Phone.onLauncher());
    }
}
