/*
 * Opens the MIDlet suite jar in MicroEmulator's window (org.microemu.app.Main), whose launcher
 * lists the suite's MIDlets and starts the one chosen.
 *
 *     java -cp target/microemulator.jar start/SuiteLauncher.java target/midlet-suite.jar
 *
 * MicroEmulator 2.0.4 opens the suite anew at each Start of its launcher, which resets the list
 * and starts the suite's first MIDlet whichever was chosen. Once the suite is open, this forgets
 * its URL, so that Start runs the MIDlet chosen.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Common;
import org.microemu.app.Main;

public class SuiteLauncher {

    public static void main(String[] args) throws Exception {
        Main.main(args);
        // getInstance and the field are private, so reflection reaches them. The field is cleared
        // only after Main.main has opened the suite.
        Method instance = Common.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field suite = Common.class.getDeclaredField("midletClassOrUrl");
        suite.setAccessible(true);
        suite.set(instance.invoke(null), null);
    }
}
