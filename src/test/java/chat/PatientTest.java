/*
 * `Patient` and `Patient2` with the same id must be equal in both directions. That lets `indexOf`
 * on a mixed list and `contains` on a hash set find one kind by the other. `equals` must be false
 * for null and for a String holding the id.
 */
package chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class PatientTest {

    @Test
    public void patientsOfEitherKindAreTheSameByIdInListsAndSets() {
        Patient p = new Patient(1001, "John Smith", true, 0);
        Patient2 p2 = new Patient2(1001, "John Smith", true, 0);
        assertTrue(p2.equals(p) && p.equals(p2));
        assertFalse(p2.equals(null) || p.equals("1001"));
        assertTrue(Arrays.asList(p, new Patient2(1002, "Mary Jones", false, 0)).indexOf(p2) == 0);
        assertTrue(new HashSet<Patient>(Arrays.asList(p)).contains(p2));
    }
}
