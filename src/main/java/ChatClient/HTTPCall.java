/*
 * Reads the whole body of an HTTP connection into one string and copies each line to the
 * Main.logwri log.
 */
package ChatClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class HTTPCall {

    /**
     * Lines are joined with no separators. It returns "" for a null connection, and after an
     * IOException it returns the text read before the error.
     */
    public static String print_content(HttpURLConnection con) {
        String content = "";
        if (con != null) {

            try {

                InputStream is = con.getInputStream();

                Main.logwri.println("****** Content of the URL ********");
                BufferedReader br
                        = new BufferedReader(
                                new InputStreamReader(is));

                String input;
                while ((input = br.readLine()) != null) {
                    Main.logwri.println(input);
                    content = content + input;
                }
                br.close();
                is.close();
                con = null;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return content;
    }

}
