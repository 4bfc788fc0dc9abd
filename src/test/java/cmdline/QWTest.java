/*
 * Runs bcm.BCMStandIn and QW as separate JVMs and scripts QW through its console prompts. A daemon
 * thread copies QW's merged output into out, and seen marks how much of it the test has already
 * matched. expect and answer always search only past seen, so each prompt is matched once and in
 * the order it was printed. startBcm must come before startQw unless the test wants QW to fail to
 * connect, and stop kills whichever processes were started.
 */
package cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Runs the BCM stand-in and QW as separate processes, as the README does, answering each of QW's
 * prompts after it shows with a CR LF line.
 */
public class QWTest {

    /**
     * Tests wait for this menu text before typing a page choice such as n, m, b, c or a row
     * number.
     */
    private static final String MAIN_PROMPT = "C)ancel";
    private static final File RUN_DIR = new File("target/qw-run");

    private Process bcm;
    private Process qw;
    /**
     * Appended by the pump thread and read by the test thread, so it relies on StringBuffer's
     * synchronized methods.
     */
    private final StringBuffer out = new StringBuffer();
    /**
     * Index in out just past the last matched text, moved only by expect.
     */
    private int seen = 0;

    //
    // ---------------------------
    // Process helpers
    // ---------------------------
    //
    private static ProcessBuilder java(String main_class, String... args) {
        // The child gets the test's own class path, so it can load QW, the server and the vmis
        // classes.
        ProcessBuilder pb = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), main_class);
        pb.command().addAll(List.of(args));
        // Merges stderr into stdout so error text also reaches the pump and expect.
        return pb.redirectErrorStream(true);
    }

    /** Starts the BCM stand-in on a store file and waits for its ready line. */
    private void startBcm(String store) throws Exception {
        bcm = java("bcm.BCMStandIn", store).start();
        // Blocks until the server prints its first line, so QW never starts before the port is
        // open.
        String ready = new BufferedReader(new InputStreamReader(bcm.getInputStream())).readLine();
        assertTrue(ready, ready.contains("127.0.0.1:6800"));
    }

    /** Starts the BCM stand-in on a copy of the store where supervisor has another password. */
    private void startBcmRefusingDefaults() throws Exception {
        // A copy with the supervisor password changed from visor to secret, so a supervisor login
        // with visor is refused.
        Path copy = Path.of("target/other.properties");
        Files.writeString(copy, Files.readString(Path.of("stubs/bcm.properties"))
                .replace("user.supervisor=visor", "user.supervisor=secret"));
        startBcm(copy.toString());
    }

    private void startQw() throws Exception {
        RUN_DIR.mkdirs();
        // Clearing both lets a second startQw in one test, as in the apply test, match only the
        // new run's output.
        out.setLength(0);
        seen = 0;
        qw = java("cmdline.QW").directory(RUN_DIR).start();
        InputStream in = qw.getInputStream();
        Thread pump = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                // read returns -1 when QW's output closes, which ends the loop and the thread.
                for (int n; 0 < (n = in.read(buffer)); ) {
                    out.append(new String(buffer, 0, n));
                }
            } catch (Exception e) {/* process ended */}
        });
        // A daemon thread cannot keep the test JVM alive after the tests end.
        pump.setDaemon(true);
        pump.start();
    }

    /** Waits for text past what was already seen, and returns what QW printed up to its end. */
    private String expect(String text) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        int at;
        // Polls every 50 ms from seen onward; fail throws, so the 30 second deadline ends the
        // wait.
        while (0 > (at = out.indexOf(text, seen))) {
            if (System.currentTimeMillis() > deadline) {
                fail("No \"" + text + "\" in:\n" + out.substring(seen));
            }
            Thread.sleep(50);
        }
        // With seen 10 and "Password: " (10 characters) found at 40, this returns characters 10 to
        // 49 and sets seen to 50.
        String shown = out.substring(seen, at + text.length());
        seen = at + text.length();
        return shown;
    }

    /** Waits for the prompt, then types the line with a CR LF end. */
    private String answer(String prompt, String line) throws Exception {
        // Typing only after the prompt shows keeps each line paired with the question it answers.
        String shown = expect(prompt);
        OutputStream keys = qw.getOutputStream();
        keys.write((line + "\r\n").getBytes());
        keys.flush();
        // Returns the page printed before the answer, which callers check for content.
        return shown;
    }

    private void assertQuits() throws Exception {
        // waitFor returns false if QW is still running after 30 seconds.
        assertTrue("QW did not quit", qw.waitFor(30, TimeUnit.SECONDS));
    }

    /** Changes a row through M)odify on the current page, answering its New Value prompt. */
    private String modify(String row, String value) throws Exception {
        answer(MAIN_PROMPT, "m");
        answer("Modify Value: ", row);
        return answer("New Value: ", value);
    }

    @After
    public void stop() throws Exception {
        // A process is null when the test never started it, as in the test run without a server.
        for (Process p : new Process[] { qw, bcm }) {
            if (null != p) {
                p.destroyForcibly().waitFor();
            }
        }
    }

    //
    // ---------------------------
    // Log in
    // ---------------------------
    //
    @Test
    public void loginAsksForCredentialsWhenDefaultsAreRefused() throws Exception {
        startBcmRefusingDefaults();
        startQw();
        answer("Username: ", "supervisor");
        answer("Password: ", "wrong");
        // The refused login reports this message, then asks whether to try again.
        expect("Login failed.");
        answer("Continue? (y/n): ", "y");
        answer("Username: ", "supervisor");
        answer("Password: ", "secret");
        assertTrue(expect(MAIN_PROMPT).contains("1) System Name: BCM50"));
    }

    @Test
    public void emptyUsernameSkipsPasswordAndNQuits() throws Exception {
        startBcmRefusingDefaults();
        startQw();
        answer("Username: ", "");
        String shown = answer("Continue? (y/n): ", "n");
        // An empty username goes straight to the failure message without asking for a password.
        assertFalse(shown.contains("Password: "));
        assertTrue(shown.contains("Login failed."));
        assertQuits();
    }

    @Test
    public void startWithoutBcmReportsErrorAndQuits() throws Exception {
        startQw();
        expect("Error: ");
        assertQuits();
        // QW writes its error file into its working directory, RUN_DIR.
        File[] error_files = RUN_DIR.listFiles((dir, name) -> name.endsWith("QW_error.txt"));
        assertEquals(1, error_files.length);
        assertTrue(Files.readString(error_files[0].toPath()).contains("VMISException"));
    }

    //
    // ---------------------------
    // Pages
    // ---------------------------
    //
    @Test
    public void generalPageChangesNameAndRegionAndRegionFollowsToTelephony() throws Exception {
        startBcm("stubs/bcm.properties");
        startQw();
        modify("1", "Office-1");
        // A row number typed at the menu opens that row's New Value prompt directly.
        assertTrue(answer(MAIN_PROMPT, "1").contains("1) System Name: Office-1"));
        answer("New Value: ", "bad name!");
        String page = answer(MAIN_PROMPT, "2");
        assertTrue(page, page.contains("Invalid selection: a name is 1 to 15 letters, digits or hyphens"));
        // The text shown before New Value is the region's numbered option list, and 2 picks United
        // Kingdom.
        assertTrue(answer("New Value: ", "2").contains("2) United Kingdom"));
        assertTrue(answer(MAIN_PROMPT, "n").contains("2) Region     : United Kingdom"));
        answer(MAIN_PROMPT, "n");
        // The telephony page, two pages on, shows the region chosen on the general page.
        assertTrue(expect(MAIN_PROMPT).contains("3) Region            : United Kingdom"));
    }

    @Test
    public void networkPageChangesLanAndWanAndRefusesBadAddress() throws Exception {
        startBcm("stubs/bcm.properties");
        startQw();
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "1");
        String page = answer("New Value: ", "10.1.1.1");
        // WAN 2's Link Protocol row is 10, so its Port row is widened to line up with it.
        assertTrue(page, page.contains("\n          Port          : T1 (read-only)\n      10) Link Protocol : PPP"));
        assertTrue(answer(MAIN_PROMPT, "10").contains("1) IP Address : 10.1.1.1"));
        answer("New Value: ", "2");
        assertTrue(answer(MAIN_PROMPT, "11").contains("10) Link Protocol : Frame Relay"));
        // Row 11 is Next Hop, and 300 is above the 255 limit, so the value is refused.
        answer("New Value: ", "300.1.1.1");
        page = expect(MAIN_PROMPT);
        assertTrue(page, page.contains("Invalid selection: an address is four numbers from 0 to 255 joined by dots"));
        // After the refusal the page still shows the old next hop.
        assertTrue(page.contains("11) Next Hop      : 10.0.1.2"));
    }

    @Test
    public void telephonyPageChangesStartDnAndRefusesRowsOutOfRange() throws Exception {
        startBcm("stubs/bcm.properties");
        startQw();
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "n");
        modify("6", "300");
        assertTrue(answer(MAIN_PROMPT, "m").contains("6) Start DN          : 300"));
        // Row 8 is out of range on this page and is refused like the non-number x below.
        answer("Modify Value: ", "8");
        assertTrue(answer(MAIN_PROMPT, "m").contains("Invalid selection."));
        answer("Modify Value: ", "x");
        assertTrue(expect(MAIN_PROMPT).contains("Invalid selection."));
    }

    @Test
    public void summaryListsChangesAndBackAndCancelWork() throws Exception {
        startBcm("stubs/bcm.properties");
        startQw();
        modify("1", "Office-2");
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "n");
        // After three n's the summary is shown; the text before typing b holds it.
        String summary = answer(MAIN_PROMPT, "b");
        assertTrue(summary, summary.contains("Summary") && summary.contains("Name                : Office-2"));
        // b goes back to the telephony page, printed before typing c, and c makes QW quit.
        assertTrue(answer(MAIN_PROMPT, "c").contains("Quick Start Wizard - Telephony"));
        assertQuits();
    }

    //
    // ---------------------------
    // Apply
    // ---------------------------
    //
    @Test
    public void applyPostsSettingsAndNextRunSeesThem() throws Exception {
        startBcm("stubs/bcm.properties");
        startQw();
        modify("1", "Office-3");
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "n");
        answer(MAIN_PROMPT, "n");
        // The summary's menu offers A)pply, which sends the changes to the server.
        answer("A)pply", "a");
        expect("Results URL is http:// <<BCM IP address>> :6800/Programming/Wizards?action=Results&load=QW\n");
        expect("The BCM will be rebooted several times.");
        assertQuits();
        // A new QW run logs in to the same server, which now holds the applied name.
        startQw();
        assertTrue(expect(MAIN_PROMPT).contains("1) System Name: Office-3"));
    }
}
