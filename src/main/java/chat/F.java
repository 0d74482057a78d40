/*
 * Static helpers that format dates, prepare strings for single-quoted literals, parse numbers with
 * fallbacks and round doubles; no state is kept. Failures are swallowed: formatters return "",
 * parsers return 0 or false, and the encoding converters return the text "null". The fix family
 * doubles single quotes and collapses space runs before a convert2 pass, while fixNumber goes
 * through convert instead.
 */
package chat;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class F{

    /////////////////  START DATE FUNCTIONS ////////////////////
    public static String formatDateTime(Date d) {
        // hh is the 12-hour clock, so 14:05 prints as 02:05 PM; a null date throws inside the try
        // and leaves the empty string.
        String s = "";
        try {
            SimpleDateFormat slash = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            s = slash.format(d);
        } catch (Exception e) {
        }
        return s;
    }

    public static String formatTime(Date d) {
        String s = "";
        try {
            SimpleDateFormat slash = new SimpleDateFormat("hh:mm a");
            s = slash.format(d);
        } catch (Exception e) {
        }
        return s;
    }


    /////////////START STRING FUNCTIONS //////////////
    public static String fix(String input) {
        if (input != null) {
            // replaceAll handles non-overlapping pairs, so one pass only shrinks a run: five
            // spaces become three, then two, then one.
            while (input.contains("  ")) {
                input = input.replaceAll("  ", " ");
            }
            // Quotes are doubled before trimming, so " it's " becomes "it''s".
            return convert2(input.replaceAll("'", "''").trim());
        }
        return "";

    }

    public static String fix(Object in) {
        if (in != null) {
            String input = in.toString();
            while (input.contains("  ")) {
                input = input.replaceAll("  ", " ");
            }
            return convert2(input.replaceAll("'", "''").trim());
        }
        return "";

    }
    
    public static String removeS(String input) {
        if (input != null) {

            // Double quotes turn into spaces before the runs collapse, and unlike fix no convert2
            // pass follows.
            while (input.contains("\"")) {
                input = input.replaceAll("\"", " ");
            }
            while (input.contains("  ")) {
                input = input.replaceAll("  ", " ");
            }
            return input.replaceAll("'", "''").trim();
        }
        return "";

    }
    
    public static String fix2(String input) {
        if (input != null) {
            // A single pass with no trim: four spaces shrink to two.
            return convert2(input.replaceAll("'", "''").replaceAll("  ", " "));
        }
        return "";
    }

    public static String fixNullable(String input) {
        // Null or blank input gives a null reference; otherwise the trimmed, quote-doubled text is
        // wrapped in single quotes, so " O'Hara " becomes "'O''Hara'".
        if (input == null) {
            return null;
        } else if (input.trim().equals("")) {
            return null;
        } else {

            return "'" + fix2(input.trim()) + "'";

        }
    }

    public static String toString(String[] inputar) {
        String ret = "";
        if (inputar == null) {
            return "'000'";
        }
        if (inputar.length == 0) {
            return "'000000'";
        }

        try {
            // Elements are quoted without escaping and comma-joined: {"a","b"} gives "'a','b'"; a
            // null element gives 'null'.
            for (int x = 0; x < inputar.length; x++) {
                ret += "'" + inputar[x] + "'";
                if (x != inputar.length - 1) {
                    ret += ",";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;

    }

    /////////////END STRING FUNCTIONS //////////////


    public static boolean isDate(String input) {
        if (input == null) {
            return false;
        }
        try {

            // SimpleDateFormat is lenient by default and parse(String) ignores trailing text, so
            // out-of-range fields roll over instead of failing.
            DateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
            formater.parse(input.trim());
            return true;
        } catch (Exception ex) {
            try {
                DateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
                formater.parse(input.trim());
                return true;
            } catch (Exception eee) {
                return false;
            }

        }

    }

    public static String fixNullable(Object input) {
        if (input == null) {
            return null;
        } else if (input.toString().trim().equals("")) {
            return null;
        } else {

            return "'" + fix2(input.toString().trim()) + "'";

        }
    }

    public static String fixNumber(String input) {
        if (input != null) {
            return convert(input.replaceAll("'", "''"));
        }
        return "0";
    }

    /**
     * reinterprets the Cp1252 bytes of the input as windows-1256
     */
    public static String convert(String Input) {
        // Any exception, including a null Input, is printed and the four-letter text "null" is
        // returned.
        String conResult = new String();
        try {
            byte[] bytes = Input.getBytes("Cp1252");
            conResult = new String(bytes, "windows-1256");
            return (conResult);
        } catch (Exception e) {
            System.out.println(e);
        }
        return "null";

    }

    /**
     * round-trips the input through UTF-8
     */
    public static String convert2(String Input) {
        String conResult = new String();
        try {
            // Unpaired surrogates come back as '?'; other text is unchanged.
            byte[] bytes = Input.getBytes("UTF-8");
            conResult = new String(bytes, "UTF-8");
            return (conResult);
        } catch (Exception e) {
            System.out.println(e);
        }
        return "null";

    }

    public static boolean isInteger(String input) {
        if (input == null) {
            return false;
        }
        try {
            Integer.parseInt(input.trim());
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    public static int fixInt(String input) {
        // isInteger trims, so " 42 " gives 42; null, non-numbers and values past int range give 0.
        if (isInteger(input)) {
            return Integer.parseInt(input.trim());
        } else {
            return 0;
        }
    }

    public static long fixLong(String input) {
        try {
            // No trim here: " 5" gives 0, as do null and out-of-range values.
            return Long.parseLong(input);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double fixDouble(String input) {
        if (input == null) {
            return 0;
        }
        try {
            return Double.parseDouble(input.trim());
        } catch (Exception es) {
            return 0;
        }

    }

        public static int fixInt(Object input) {
        if (input == null) return 0;
        if (isInteger(input.toString())) {
            return Integer.parseInt(input.toString().trim());
        } else {
            return 0;
        }
    }


    public static String fixOrder(String input) {
        if (isInteger(input)) {
            // Returns the input untrimmed when its trimmed form parses; anything else becomes "1".
            return input;
        } else {
            return "1";
        }
    }

    public static double roundTwoDecimals(double d) {
        // Locale.ROOT keeps '.' as the separator so Double.valueOf can parse the text back;
        // DecimalFormat rounds half-even, so 1.006 gives 1.01 and 0.001 gives 0.0.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(twoDForm.format(d));
    }

    public static double roundOneDecimals(double d) {
        DecimalFormat twoDForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return Double.valueOf(twoDForm.format(d));
    }

    public static String coalesce(String input, String ifnull) {
        if (input == null) return ifnull;
        return input;
    }
}
