/*
 * Checks the static helpers of `F`: string cleanup for SQL text, lenient number parsing that
 * yields 0 instead of throwing, rounding that must not depend on the locale, and date checks and
 * formats.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;

public class FTest {

    @Test
    public void stringsAreCleanedForSql() {
        // Trims, collapses runs of spaces to one and doubles each single quote. Null gives an
        // empty string.
        assertEquals("it''s a test", F.fix("  it's   a    test "));
        assertEquals("", F.fix((String) null));
        assertEquals("say hi", F.removeS("say \"hi\""));
        assertNull(F.fixNullable("   "));
        assertEquals("'o''k'", F.fixNullable(" o'k "));
        // Null and empty arrays give different fixed quoted strings; a filled array gives each
        // item quoted and comma-separated.
        assertEquals("'000'", F.toString((String[]) null));
        assertEquals("'000000'", F.toString(new String[0]));
        assertEquals("'a','b'", F.toString(new String[]{"a", "b"}));
        assertEquals("\u0627", F.convert("\u00c7"));
        assertEquals("x", F.coalesce(null, "x"));
    }

    @Test
    public void numbersAndDatesFallBackInsteadOfFailing() {
        assertEquals(42, F.fixInt(" 42 "));
        // Input that is not a plain number gives 0 rather than an exception.
        assertEquals(0, F.fixInt("4x"));
        assertEquals(0, F.fixInt((Object) null));
        assertEquals(42, F.fixInt((Object) " 42 "));
        assertEquals(0L, F.fixLong("x"));
        assertEquals(2.5, F.fixDouble(" 2.5 "), 0);
        assertEquals("1", F.fixOrder("first"));
        assertEquals("3", F.fixOrder("3"));
        assertEquals(1.24, F.roundTwoDecimals(1.2351), 0);
        // Saved so the finally block can bring back the default locale for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma for the decimal point
        try {
            assertEquals(1.24, F.roundTwoDecimals(1.2351), 0);
            assertEquals(1.2, F.roundOneDecimals(1.2351), 0);
        } finally {
            Locale.setDefault(locale);
        }
        // Year-first dates pass with either dashes or slashes; day.month.year is rejected.
        assertTrue(F.isDate("2026-12-16"));
        assertTrue(F.isDate("2026/12/16"));
        assertFalse(F.isDate("16.12.2026"));
        Calendar c = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 14, 5);
        // 14:05 is formatted on a 12-hour clock as "02:05 PM".
        assertEquals("02:05 PM", F.formatTime(c.getTime()));
        assertEquals("12/16/2026 02:05 PM", F.formatDateTime(c.getTime()));
    }
}
