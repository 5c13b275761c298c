/*
 * Runs a report server as a separate java process on a free port and points the emulator's HTTPS
 * proxy and trust store at it. The tests then check the export screen: a successful send writes
 * one CSV file per address into a temporary directory, an unreachable proxy produces the failure
 * alert, and a blank address sends nothing. Before each test the app is launched afresh and two
 * transactions are booked through MoneyManagerTest.add, so the month holds exactly those two. The
 * proxy port is set again before each test because one test replaces it with a port that nothing
 * listens on.
 */
package org.braviNix.j2me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import phone.Phone;

/** The report export, with the report server's stand-in (stubs/ReportServer.java) as the emulator's HTTPS proxy. */
public class ExportTest {
    private static Process server;
    private static File reports;
    private static int port;

    /**
     * Binding port 0 lets the system choose a free port. The socket closes at once, so the port is
     * only likely, not certain, to still be free when used.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @BeforeClass
    public static void startReportServer() throws Exception {
        reports = Files.createTempDirectory("reports").toFile();
        port = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        // The java launcher runs the .java source file directly. The port and the report directory
        // are passed as arguments, and the server's output goes to a log under target.
        server = new ProcessBuilder(java, "stubs/ReportServer.java", "" + port, reports.getPath()).redirectErrorStream(true)
            .redirectOutput(new File("target/report-server.log")).start();
        // Tries up to 300 times at 100 ms intervals, about 30 seconds, for the server to accept a
        // connection. If it never does, the loop ends without error and the tests fail later.
        for (int i = 0; i < 300; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        // The trust store is expected in the report directory, so the server has to create
        // server.p12 there before the first connection, using the password given here.
        System.setProperty("javax.net.ssl.trustStore", new File(reports, "server.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "reports");
    }

    @AfterClass
    public static void stopReportServer() {
        server.destroy();
    }

    @Before
    public void monthWithTwoTransactions() throws Exception {
        System.setProperty("https.proxyPort", "" + port);
        Phone.launch("MoneyManager");
        Phone.command("OK");
        // The expected rows show -12.50 and -500.00, so these key sequences enter amounts that are
        // booked as money spent, with KEY_POUND separating the decimals.
        MoneyManagerTest.add("Food", "Lunch", '1', '2', javax.microedition.lcdui.Canvas.KEY_POUND, '5', '0');
        MoneyManagerTest.add("Rent", "May", '5', '0', '0');
    }

    /** Export, the address, CSV, Send; returns the answer the app shows. */
    private static String export(String address) throws Exception {
        Phone.command("Export");
        Phone.type(address);
        Phone.command("Send");
        // Polls for up to 10 seconds, skipping the progress alert whose text starts with
        // "Sending". It returns null if no other alert appears, which makes the caller's
        // assertions fail.
        for (int i = 0; i < 100; i++) {
            if (Phone.current() instanceof Alert && !((Alert) Phone.current()).getString().startsWith("Sending")) {
                return ((Alert) Phone.current()).getString();
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void exportsTheMonthToTheReportServer() throws Exception {
        assertEquals("Report sent.", export("me@example.org"));
        File[] sent = reports.listFiles((dir, name) -> name.startsWith("me@example.org-"));
        assertEquals(1, sent.length);
        List<String> rows = Files.readAllLines(sent[0].toPath());
        // The file has three rows; containsAll checks only the two transaction rows, in any order.
        assertEquals(3, rows.size());
        Calendar today = Calendar.getInstance();
        // The dates come from today because both transactions were booked during launch; they are
        // formatted day/month/year in quotes to match the CSV.
        String date = String.format("\"%02d/%02d/%d\"", today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1,
            today.get(Calendar.YEAR));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(date + ",\"Food\",\"Lunch\",-12.50",
            date + ",\"Rent\",\"May\",-500.00")));
        // After closing the alert and going back, the export form must show the last address
        // again.
        Phone.command("OK");
        Phone.command("Back");
        Phone.command("Export");
        assertEquals("me@example.org", ((TextField) ((Form) Phone.current()).get(0)).getString());
    }

    @Test
    public void aServerThatCannotBeReachedShowsTheFailure() throws Exception {
        // A port just found free has nothing listening on it, so the proxy connection fails.
        System.setProperty("https.proxyPort", "" + freePort());
        assertTrue(export("down@example.org").startsWith("The report could not be sent.\n"));
    }

    @Test
    public void anEmptyAddressSendsNothing() throws Exception {
        int before = reports.list().length;
        Phone.command("Export");
        Phone.type("  ");
        Phone.command("Send");
        // A fixed wait gives any send time to finish before the file count is compared.
        Thread.sleep(500);
        assertTrue(Phone.current() instanceof Form);
        assertEquals("Export", Phone.current().getTitle());
        assertEquals(before, reports.list().length);
    }
}
