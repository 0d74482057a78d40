/*
 * Runs the patient log window's jobs as Tom against the test server. The methods run in name
 * order, so state left by one holds for the next. One Main, signed in once for the class, keeps
 * each new auth code in code. Helpers read the server's JSON log and web pages directly with Tom's
 * id and encoded password, and open a log by double-clicking a patient row. The checks then
 * compare what the window shows with what the server stored.
 */
package ChatClient;

import static ChatClient.Gui.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The log window's jobs as Tom. Patient rows: 0 John Smith 1001, 1 Mary Jones 1002, 2 Alan Brown 1003. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // j1 opens the first log (placement); j4 ends 1001's log
public class PatLogTest {

    /**
     * It is set on the thread that calls getNewAuthCode and polled from the test thread, hence
     * volatile.
     */
    static volatile String code; // the auth code DC got
    /**
     * An anonymous subclass, so every auth code the client asks for is also kept in code.
     */
    static Main m = new Main() {
        String getNewAuthCode() {
            return code = super.getNewAuthCode();
        }
    };

    @BeforeClass
    public static void in() throws Exception {
        serve();
        new Thread(() -> { m.signIn(); m.start(); }).start();
        answerSignIn("tom", "tom123");
        waitFor(() -> frame("Tom Tech (Tech)") != null);
    }

    static String get(String page, int pid) {
        // 101 is Tom's web id. passEnc exists only after sign-in, so in() must run before any of
        // these reads.
        return m.chatUtils.readURL("encrypt/" + page + "?rand=0&id=101&pid=" + pid + "&pass=" + URLEncoder.encode(Main.passEnc));
    }

    static JSONArray log(int pid) {
        return new JSONArray(get("getpatlog.jsp", pid));
    }

    static boolean logged(int pid, String text) {
        // The whole JSON text is searched, not single entries.
        return get("getpatlog.jsp", pid).contains(text);
    }

    /**
     * Pages under the domain that getDomain returns, which the window would open in a browser.
     */
    static String web(String page) {
        return m.chatUtils.readURL2(m.chatUtils.getDomain() + "/db/users/" + page);
    }

    static PatLog open(int row) throws Exception {
        return openLog(m, row);
    }

    @Test
    public void j1OpenPlacesTitlesConnectsLoadsAndReminds() throws Exception {
        PatLog l = open(1);
        assertEquals(new Point(60, 120), l.getLocation()); // first log: row 1 at (30, 5), then y <= 20 moves it
        assertEquals("cEEG Log for patient : Mary Jones", l.getTitle());
        assertTrue(logged(1002, "Tom Tech connected to log of patient Mary Jones"));
        click(window("Start check"), "Acknowledged"); // the reminder due at the log's start
        // The reminder text is quoted inside the stored message, so the JSON shows its quote
        // escaped.
        waitFor(() -> logged(1002, "acknowledged the latest reminder  \\\"Confirm the recording started"));
        // A second window on the same patient shows the start reminder again. This time it is
        // answered with a delay.
        PatLog l2 = open(1);
        JDialog r = window("Start check");
        // The timer is swapped in before the click, so the delay the click schedules uses it.
        l2.dc_timer = new Timer() { // the 30 minutes pass at once
            public void schedule(TimerTask t, long delay) {
                super.schedule(t, 0);
            }
        };
        click(r, "Remind in 30 minutes");
        waitFor(() -> logged(1002, "requested a reminder in an additional 30 minutes \\\"Confirm the recording started"));
        // Each new reminder is a new dialog with the same title, so the check skips the ones
        // already seen.
        JDialog r2 = window("Start check", d -> d != r);
        click(r2, "Remind in 30 minutes"); // the follow-up reminds again
        click(window("Start check", d -> d != r && d != r2), "Acknowledged");
    }

    /**
     * Sets the text, then sends the Enter press and release to the field on the event thread, as
     * typing would.
     */
    static void enter(PatLog l, String s) throws Exception {
        onEdt(() -> {
            l.txt.setText(s);
            for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                l.txt.dispatchEvent(new KeyEvent(l.txt, id, 0, 0, KeyEvent.VK_ENTER, '\n'));
            }
        });
    }

    @Test
    public void j2EnterPostsButNotABlankLineClearEmptiesRestoreReloads() throws Exception {
        PatLog l = open(0);
        int n = log(1001).length();
        // A line of only spaces adds nothing: the check below counts exactly one new entry.
        enter(l, "   ");
        enter(l, "Patient asleep");
        waitFor(() -> text(l).contains("Patient asleep"));
        assertEquals(n + 1, log(1001).length());
        String url = ChatUtils.urlStr;
        ChatUtils.urlStr = ChatUtils.urlStrn = "https://localhost:1/chatserver/"; // the server drops: the text comes back
        enter(l, "Patient awake");
        assertEquals("Message not sent", message("Patient Log"));
        // The address is restored before OK, so later requests reach the server again.
        ChatUtils.urlStr = ChatUtils.urlStrn = url;
        click(window("Patient Log"), "OK");
        assertEquals("Patient awake", l.txt.getText().trim()); // as it was sent, with its line break
        onEdt(() -> l.txt.setText(""));
        // Clear Log empties only the window and its list. Restore Log reads the server's log back,
        // giving n + 1 entries including the one posted.
        click(l, "Clear Log");
        waitFor(() -> l.mlist.isEmpty() && !text(l).contains("Patient asleep"));
        click(l, "Restore Log");
        waitFor(() -> l.mlist.size() == n + 1 && text(l).contains("Patient asleep"));
    }

    @Test
    public void j3FacilityRemindersListedOrNone() throws Exception {
        click(open(0), "Facility Reminders");
        String s = message("Facility Reminders");
        assertTrue(s, s.contains("Check the electrode impedances") && s.contains("Send the preliminary report"));
        click(window("Facility Reminders"), "OK");
        // Row 2 is patient 1003, whose box says No reminders.
        click(open(2), "Facility Reminders");
        waitFor(() -> "No reminders".equals(message("Facility Reminders")));
        click(window("Facility Reminders"), "OK");
    }

    @Test
    public void j4EventsAddRefusesNoChoiceProtocolsAndDc() throws Exception {
        PatLog l = open(0);
        click(l, "Events");
        JDialog e = window("Events");
        JComboBox c = all(e, JComboBox.class).get(0);
        assertEquals("Family visit", c.getItemAt(5).toString()); // the 4 shared types, then the patient's
        // Nothing is picked yet, so Add must be refused.
        click(e, "Add");
        // An empty task on the event thread returns only after the queued click has run.
        onEdt(() -> {});
        assertTrue(e.isShowing());
        assertFalse(logged(1001, "Event:"));
        onEdt(() -> c.setSelectedIndex(5));
        click(e, "Add");
        waitFor(() -> !e.isShowing() && text(l).contains("Event: Family visit"));

        click(l, "Events");
        // Protocols opens a patInfo page titled Hospital Protocols.
        click(window("Events"), "Protocols");
        assertTrue(page("Hospital Protocols").contains("Call the reader for any seizure"));

        click(window("Events"), "DC");
        // Yes on the Ending dialog makes the client ask for an auth code, which the subclass keeps
        // in code.
        click(window("Ending ..."), "Yes");
        waitFor(() -> code != null);
        enter(l, "DC asked");
        waitFor(() -> logged(1001, "DC asked"));
        // no browser under Xvfb: the log is not ended, nor said to be
        assertFalse(logged(1001, "Patient Log has been ended by Tom Tech"));
        assertTrue(l.isShowing() && m.loglist.contains(l));
        // the page DC opens, with the code it got
        assertTrue(web("endlog.jsp?id=101&pid=1001&auth=" + code).contains("was ended by Tom Tech"));
        // The startlog page's ndc field must be 1 after this DC.
        assertEquals(1, new JSONObject(get("startlog.jsp", 1001)).getInt("ndc"));
    }

    @Test
    public void j5PassListsOnlineTechsAndPostsToThePickedOne() throws Exception {
        // The request carries Tina's own id, category and password, as her client would send them.
        peer("SecOnlineUsers", 102, "Tech", "tina123"); // Tina is online
        PatLog l = open(2);
        click(l, "Pass for another Tech");
        JList t = all(window("Pass Patient"), JList.class).get(0);
        // Tina may be first or second in the list, so her index is found before the check.
        int i = t.getModel().getElementAt(0).toString().equals("Tina Tech") ? 0 : 1;
        assertEquals("Tina Tech", t.getModel().getElementAt(i).toString());
        // invokeLater is used because the click opens a modal confirm dialog, and invokeAndWait
        // would block until it closed.
        SwingUtilities.invokeLater(() -> {
            t.setSelectedIndex(i);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
        });
        click(window("Confirm Passing Patient"), "Yes");
        // Each log entry holds its text under m and the receiver's id under t.
        waitFor(() -> log(1003).toList().stream().anyMatch(o -> ((Map) o).get("m").equals("cEEG Log passed to Tina Tech")
                && ((Map) o).get("t").equals(102))); // addressed to Tina
    }

    @Test
    public void j6InformationSnapshotAndPatientScreen() throws Exception {
        PatLog l = open(0);
        click(l, "Information"); // no browser under Xvfb: the page it opens
        assertTrue(web("usmon.jsp?type=3&id=101&pid=1001").contains("Continuous EEG, 24h"));

        click(l, "Save Snapshot");
        click(window("Save Snapshot"), "Yes");
        waitFor(() -> "Snapshot saved".equals(message("Save Snapshot")));
        click(window("Save Snapshot"), "OK");
        // The type 1 monitor page links the snapshot Tom saved.
        assertTrue(web("usmon.jsp?type=1&id=101&pid=1001").contains("techshot?tech=101"));

        click(l, "View Patient Screen");
        waitFor(() -> frame("Patient Screen: John Smith") != null);
        waitFor(() -> ((SCreenConnect) frame("Patient Screen: John Smith")).view.getIcon() != null);
        assertFalse(open(2).screen.isEnabled()); // no session id
    }

    static void close(PatLog l) {
        // The close event is queued on the event thread because the window asks in a modal dialog
        // before closing.
        SwingUtilities.invokeLater(() -> l.dispatchEvent(new WindowEvent(l, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    public void j7ClosingAsksAndYesPostsAndClosesTheLog() throws Exception {
        PatLog l = open(2);
        close(l);
        click(window("Closing ..."), "No");
        // The empty event-thread task lets the No answer finish before the window is checked.
        onEdt(() -> {});
        assertTrue(l.isShowing());
        close(l);
        click(window("Closing ..."), "Yes");
        waitFor(() -> !l.isShowing() && logged(1003, "Patient Log has been closed by Tom Tech"));
        assertFalse(m.loglist.contains(l));
        // The type 3 monitor page records the last close with a time and Tom's name.
        assertTrue(web("usmon.jsp?type=3&id=101&pid=1003").matches("(?s).*Last closed</td><td>[^<]+ by Tom Tech.*"));
    }
}
