/*
 * Test helper that runs a MIDlet suite jar in MicroEmulator's headless mode and acts on its
 * screens. launch boots the emulator once per JVM, empties the in-memory record stores, then
 * starts the named MIDlet through Common's private startMidlet, reached by reflection. Commands,
 * selections and painting run on the display's event thread through callSerially. settle then
 * pushes empty jobs through the same queue, so screen changes caused by an action have run before
 * the next read. current, items and commands read what the emulator shows, and paint renders the
 * current screen into the recording Drawing.
 */
package phone;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.ui.CommandUI;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: runs the packaged suite jar in MicroEmulator without a window and
 * drives the current screen as the phone's user does: commands, list items, text and keys.
 */
public final class Phone {
    /**
     * Set by the first launch, so that Headless.main runs once per JVM; later launches reuse the
     * running emulator.
     */
    private static boolean started;

    private Phone() {}

    /** Empties the record stores and starts the suite's MIDlet of that name, as the emulator's launcher does. */
    public static void launch(String name) throws Exception {
        if (!started) {
            started = true;
            // "--rms memory" keeps record stores in memory, which the MemoryRecordStoreManager
            // cast below relies on; the jar path comes from the suite.jar system property.
            Headless.main(new String[] {"--rms", "memory", System.getProperty("suite.jar")});
        }
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        // midletEntries is a private static field of Launcher listing the suite's MIDlets, hence
        // setAccessible and get(null).
        Field entries = Launcher.class.getDeclaredField("midletEntries");
        entries.setAccessible(true);
        for (Object entry : (Vector) entries.get(null)) {
            if (((MIDletEntry) entry).getName().equals(name)) {
                Method common = Common.class.getDeclaredMethod("getInstance");
                common.setAccessible(true);
                Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
                start.setAccessible(true);
                // The MIDletAccess passed is the current one, which belongs to the emulator's
                // launcher.
                start.invoke(common.invoke(null), ((MIDletEntry) entry).getMIDletClass(), MIDletBridge.getMIDletAccess());
                settle();
                return;
            }
        }
        // Reached when no entry's name equals the name given.
        throw new AssertionError("the suite has no MIDlet " + name);
    }

    /** True while the emulator's launcher runs, that is when no MIDlet of the suite runs. */
    public static boolean onLauncher() throws Exception {
        settle();
        return MIDletBridge.getCurrentMIDlet() instanceof Launcher;
    }

    /** Pauses and resumes the running MIDlet, as the emulator does when its window is minimised and restored. */
    public static void pauseAndResume() throws Exception {
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        midlet.pauseApp();
        midlet.startApp();
        settle();
    }

    private static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the events queued so far, and those they queue, have run. */
    public static void settle() throws Exception {
        // Each empty job finishes only after the events queued ahead of it, so four round trips
        // also cover events queued by those events, up to that depth.
        for (int i = 0; i < 4; i++) {
            onEventThread(new Runnable() { public void run() {} });
        }
    }

    private static void onEventThread(final Runnable job) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The array lets the event-thread job hand back any Throwable, which is rethrown on the
        // test thread as an AssertionError.
        final Throwable[] failure = new Throwable[1];
        access().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                done.countDown();
            }
        });
        // A job that does not finish within ten seconds fails the test instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the phone's event thread did not answer");
        }
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    public static Displayable current() throws Exception {
        settle();
        return access().getCurrent();
    }

    public static java.util.List<String> commands() throws Exception {
        java.util.List<String> labels = new ArrayList<String>();
        Vector ui = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++) {
            labels.add(((CommandUI) ui.elementAt(i)).getCommand().getLabel());
        }
        return labels;
    }

    /** Fires the current screen's command with that label, as its soft key does. */
    public static void command(String label) throws Exception {
        // current() settles first, so the label is looked up on the screen left by earlier
        // actions.
        final Displayable screen = current();
        Vector ui = access().getCurrentUI().getCommandsUI();
        for (int i = 0; i < ui.size(); i++) {
            final Command c = ((CommandUI) ui.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                fire(c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen.getTitle() + ", only " + commands());
    }

    private static void fire(final Command c, final Displayable screen) throws Exception {
        final DisplayAccess access = access();
        onEventThread(new Runnable() {
            public void run() {
                // commandAction is delivered on the event thread, as a soft key press would be.
                access.commandAction(c, screen);
            }
        });
        settle();
    }

    /** Chooses the item of the current list that starts with the text given. */
    public static void select(String item) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            // Prefix match: "Date: " finds "Date: 05 May 2027", and the first matching item wins.
            if (list.getString(i).startsWith(item)) {
                // The index is selected before SELECT_COMMAND fires, so the MIDlet reads the item
                // that was chosen.
                list.setSelectedIndex(i, true);
                fire(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + items());
    }

    public static java.util.List<String> items() throws Exception {
        // Fails with ClassCastException when the current screen is not a List.
        List list = (List) current();
        java.util.List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.getString(i));
        }
        return result;
    }

    /** Types the text into the current text box, or into the form's first text field. */
    public static void type(String text) throws Exception {
        Displayable screen = current();
        if (screen instanceof TextBox) {
            ((TextBox) screen).setString(text);
            return;
        }
        Form form = (Form) screen;
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no text field on " + form.getTitle());
    }

    public static void keys(int... keyCodes) throws Exception {
        for (int key : keyCodes) {
            // Each key is pressed, released and settled before the next, so the MIDlet handles
            // them in order.
            access().keyPressed(key);
            access().keyReleased(key);
            settle();
        }
    }

    /** Paints the current screen and returns what it drew. */
    public static Drawing paint() throws Exception {
        final Drawing drawing = new Drawing();
        final DisplayAccess access = access();
        onEventThread(new Runnable() {
            public void run() {
                // Painting runs on the event thread, and the Drawing is returned only after that
                // job has finished.
                access.paint(drawing);
            }
        });
        return drawing;
    }

    /** A Graphics that records the texts and filled rectangles drawn on it. */
    public static final class Drawing extends Graphics {
        /**
         * Texts in the order they were drawn.
         */
        public final java.util.List<String> texts = new ArrayList<String>();
        /** x, y, width, height and colour of each filled rectangle */
        public final java.util.List<int[]> rects = new ArrayList<int[]>();
        private int color;
        private Font font = Font.getDefaultFont();
        /**
         * Until setClip is called, the clip reported is a 1000 by 1000 area at the origin.
         */
        private int[] clip = {0, 0, 1000, 1000};

        public void drawString(String text, int x, int y, int anchor) { texts.add(text); }
        public void drawSubstring(String text, int offset, int len, int x, int y, int anchor) {
            // Records only the part drawn, from offset up to offset + len.
            texts.add(text.substring(offset, offset + len));
        }
        public void fillRect(int x, int y, int w, int h) { rects.add(new int[] {x, y, w, h, color}); }
        public void drawRect(int x, int y, int w, int h) {}
        public void drawLine(int x1, int y1, int x2, int y2) {}
        /**
         * The top eight bits are dropped, so colours compare as 0xRRGGBB, such as the 0xffffff the
         * chart test skips.
         */
        public void setColor(int rgb) { color = rgb & 0xffffff; }
        public void setColor(int r, int g, int b) { setColor((r << 16) | (g << 8) | b); }
        public int getColor() { return color; }
        /**
         * A null font falls back to the default font, so getFont never returns null.
         */
        public void setFont(Font f) { font = f == null ? Font.getDefaultFont() : f; }
        public Font getFont() { return font; }
        public void setClip(int x, int y, int w, int h) { clip = new int[] {x, y, w, h}; }
        /**
         * clipRect and translate are ignored, so recorded coordinates are the ones passed,
         * untranslated.
         */
        public void clipRect(int x, int y, int w, int h) {}
        public int getClipX() { return clip[0]; }
        public int getClipY() { return clip[1]; }
        public int getClipWidth() { return clip[2]; }
        public int getClipHeight() { return clip[3]; }
        public void translate(int x, int y) {}
    }
}
