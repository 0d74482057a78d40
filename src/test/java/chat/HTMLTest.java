/*
 * Pins down the exact markup produced by `HTML`'s select and option builders. The builders differ
 * in spacing and in how they lay out labels that contain dashes. A second test checks that such
 * labels look the same on repeated calls and that the caller's `KeyValue` list is left unchanged.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HTMLTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own `HTML`.
     */
    HTML h = new HTML();

    /**
     * A new list on each call, so no assertion can see changes made by an earlier builder call.
     */
    ArrayList<KeyValue> list() {
        return new ArrayList<KeyValue>(Arrays.asList(new KeyValue("1", "EEG-Day"), new KeyValue("2", "Night")));
    }

    @Test
    public void selectBuildersListEveryItemAfterTheirTitle() {
        // Without a title the select has no placeholder option. With a title, a "-1" option comes
        // first.
        assertEquals("<select name=\"s\" id=\"s\" ><option value=\"1\">EEG-Day</option><option value=\"2\">Night</option></select>",
                h.drawSelect(list(), "s"));
        assertEquals("<select name=\"s\"  id=\"s\" onchange=\"go()\"><option value=\"-1\">Pick</option>"
                + "<option value=\"1\">EEG-Day</option><option value=\"2\">Night</option></select>",
                h.drawSelect(list(), "s", "Pick", "go()"));
        // With a CSS class, "EEG-Day" is laid out as " EEG -- Day ", whereas the three-argument
        // form below gives "EEG   -Day".
        assertEquals("<select name=\"s\"  id=\"s\" onchange=\"go()\"  class=\"c\" ><option value=\"-1\">Pick</option>"
                + "<option value=\"1\"> EEG -- Day </option><option value=\"2\"> Night </option></select>",
                h.drawSelect(list(), "s", "Pick", "go()", "c"));
        assertEquals("<select name=\"s\"  id=\"s\" ><option value=\"-1\">Pick</option>"
                + "<option value=\"1\">EEG   -Day</option><option value=\"2\">Night</option></select>",
                h.drawSelect(list(), "s", "Pick"));
        // Gives a JSON-style array of value/title pairs, starting with the "-1" title entry,
        // instead of a select.
        assertEquals("[{ \"value\": \"-1\" ,\"title\": \"Pick\" } ,{ \"value\": \"1\" ,\"title\": \"EEG-Day\" } "
                + ",{ \"value\": \"2\" ,\"title\": \"Night\" } ]", h.drawOptions(list(), "s", "Pick", ""));
        assertEquals("<select name=\"n\"  id=\"n\" ><option value=\"-1\">No.</option>"
                + "<option value=\"1\">1</option><option value=\"2\">2</option></select>", h.drawNumberSelect(2, "n", "No."));
        // The range form lists 3 and 4 only, after the "-1" title option.
        assertEquals("<select name=\"n\" id=\"n\" onchange=\"\" ><option value=\"-1\">No.</option>"
                + "<option value=\"3\">3</option><option value=\"4\">4</option></select>", h.drawNumberSelect(3, 4, "n", "No.", ""));
    }

    @Test
    public void labelsWithSeveralOrTrailingDashesKeepTheirTextAndLeaveTheListAsItIs() {
        ArrayList<KeyValue> l = new ArrayList<KeyValue>(Arrays.asList(new KeyValue("1", "EEG-Day-2"), new KeyValue("2", "Night-")));
        String option = "<option value=\"1\"> EEG -- Day-2 </option><option value=\"2\"> Night --  </option></select>";
        // Run twice, so a first call that altered the labels would show up as different output on
        // the second pass.
        for (int twice = 0; twice < 2; twice++) {
            assertTrue(h.drawSelect(l, "s", "Pick", "go()", "c").endsWith(option));
            assertTrue(h.drawSelect1(l, "s", "Pick", "go()", "c").endsWith(option));
            assertTrue(h.drawSelect(l, "s", "Pick", "go()", "c", "f()").endsWith(option));
            // The seven-argument form puts three spaces before the closing `>` of each option tag.
            assertTrue(h.drawSelect(l, "s", "Pick", "go()", "c", "f()", "").endsWith(option.replace("\">", "\"   >")));
            assertTrue(h.drawSelect(l, "s", "Pick").endsWith("<option value=\"1\">EEG   -Day-2</option><option value=\"2\">Night -</option></select>"));
        }
        // The source list still holds the original labels after all ten builder calls.
        assertEquals("EEG-Day-2", l.get(0).getValue());
        assertEquals("Night-", l.get(1).getValue());
    }
}
