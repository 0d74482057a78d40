/*
 * Provides shared client helpers: it builds HTTP(S) connections to configured server base URLs,
 * reads response bodies as text, turns strings into AES-encrypted Base64 text and back, reads the
 * local MAC address, and marks empty Swing inputs. The static initializer prepares both ciphers
 * and installs a JVM-wide default HTTPS socket factory when the class loads, before any instance
 * method can run. The static urlStr is mutable state shared by every instance: connection and read
 * failures reset it to urlStrn, and getDomain, readURL and getServletConnection build their URLs
 * from it. readURL goes through getHTTPConnection and then print_content, which retries once with
 * a fallback URL through getHTTPConnection2.
 */
package ChatClient;

import chat.KeyValue;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.apache.commons.codec.binary.Base64;

public class ChatUtils {

    /**
     * urlStrn is the base that urlStr falls back to after a failure, urlStr is the base most
     * requests are built on, and urlStr2 is used only by getServletConnection2.
     */
    public static String urlStrn = "https://chat.example/chatserver/";
    public static String urlStr = "https://chat.example/chatserver/";
    public static String urlStr2 = "https://screens.example/screensharing/";
    /**
     * Both ciphers are created once from one key by the static block; if that block fails they
     * stay null, and encrypt and decrypt then return null through their catch.
     */
    private static Cipher ecipher;
    private static Cipher dcipher;

    static {
        try {
            // SecretKeySpec takes these bytes as the raw AES key, so the string must encode to 16,
            // 24 or 32 bytes or cipher init throws.
            String mykey = "REPLACE_ME_16CHR";
            SecretKey key = new SecretKeySpec(mykey.getBytes(), "AES");
            // The bare "AES" transformation takes the provider's default mode and padding, so
            // decrypt only works on text made by this same setup.
            ecipher = Cipher.getInstance("AES");
            ecipher.init(Cipher.ENCRYPT_MODE, key);
            dcipher = Cipher.getInstance("AES");
            dcipher.init(Cipher.DECRYPT_MODE, key);
            // The socket factory becomes the default for every HttpsURLConnection created later in
            // the JVM, not only those made by this class.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new USTrustManager()}, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ex) {
            // A failure here is only printed, so the class still loads with whatever was set up
            // before the exception.
            ex.printStackTrace();
        }
    }

    /**
     * Converts the string to UTF-8, encrypts it and Base64-encodes the result. With the JDK's
     * usual default padding, a 5-byte input becomes one 16-byte block, which Base64 turns into 24
     * characters. Any failure, including a null argument, yields null.
     */
    public String encrypt(String str) {
        try {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF-8");

            // Encrypt
            byte[] enc = ecipher.doFinal(utf8);
            // Encode bytes to base64 to get a string
            byte[] enc2 = Base64.encodeBase64(enc);
            return new String(enc2);
        } catch (Exception e) {
            System.out.println("Failed in Encryption");
            return null;
        }
    }

    /**
     * Reverses encrypt: Base64 decode, AES decrypt, then UTF-8 decode. It returns null when any
     * step throws, for example when the text was not produced with the same key.
     */
    public String decrypt(String str) {
        try {
            // Decode base64 to get bytes
            byte[] utf8 = str.getBytes("UTF-8");
            byte[] dec = Base64.decodeBase64(utf8);
            // Decrypt
            byte[] dec2 = dcipher.doFinal(dec);
            // Decode using utf-8
            return new String(dec2, "UTF-8");
        } catch (Exception e) {
            System.out.println("Failed in Encryption");
            return null;
        }
    }

    /**
     * Appends urlPattern to urlStr. openConnection only builds the object, and no request is sent
     * until the caller reads or writes. Timeouts are 5 s to connect and 10 s to read. On failure
     * it resets urlStr to urlStrn, logs to Main.logwri and returns null, so callers must check for
     * null.
     */
    public HttpURLConnection getHTTPConnection(String urlPattern) {
        try {
            URL urlServlet = new URL(urlStr + urlPattern);
            HttpURLConnection con = (HttpURLConnection) urlServlet.openConnection();

            // Errors while setting options are ignored, so the connection is returned with
            // whatever options were applied.
            try {
                con.setConnectTimeout(5000); //set timeout to 5 seconds
                con.setReadTimeout(10000);
                con.setUseCaches(false);
            } catch (Exception e) {
            }

            return con;
        } catch (Exception ex) {
            urlStr = urlStrn;
            ex.printStackTrace(Main.logwri);
            return null;
        }
    }

    /**
     * Same as getHTTPConnection except that urlPattern must already be a complete URL.
     */
    public HttpURLConnection getHTTPConnection2(String urlPattern) {
        try {
            URL urlServlet = new URL(urlPattern);
            HttpURLConnection con = (HttpURLConnection) urlServlet.openConnection();

            try {
                con.setConnectTimeout(5000); //set timeout to 5 seconds
                con.setReadTimeout(10000);
                con.setUseCaches(false);
            } catch (Exception e) {
            }

            return con;
        } catch (Exception ex) {
            urlStr = urlStrn;
            ex.printStackTrace(Main.logwri);
            return null;
        }
    }

    public HttpsURLConnection getHTTPsConnection2(String urlPattern) {
        try {
            URL urlServlet = new URL(urlPattern);

            // An http URL makes this cast throw, and the catch then returns null.
            HttpsURLConnection con = (HttpsURLConnection) urlServlet.openConnection();
            try {
                con.setConnectTimeout(5000); //set timeout to 5 seconds
                con.setReadTimeout(10000);
                con.setUseCaches(false);
            } catch (Exception e) {
            }
            return con;
        } catch (Exception ex) {
            urlStr = urlStrn;
            ex.printStackTrace(Main.logwri);
            return null;
        }
    }

    /**
     * Looks up the network interface bound to the local host address and formats its hardware
     * address. Returns an empty string if any step throws, for example when no interface matches
     * that address or the interface has no hardware address.
     */
    public String getMCAddress() {
        try {
            InetAddress ip = InetAddress.getLocalHost();
            System.out.println("Current IP address : " + ip.getHostAddress());

            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            byte[] mac = network.getHardwareAddress();

            System.out.print("Current MAC address : ");
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < mac.length; i++) {
                // Each byte becomes two uppercase hex digits, and a dash follows every byte except
                // the last. Formatter treats a negative byte as unsigned, so bytes 0x0A and -1
                // give "0A-FF".
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            System.out.println(sb.toString());
            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String readURL(String url) {
        // The time parameter makes each request URL unique. Because it is added with "&", url is
        // expected to already contain a query string. The fallback passed to print_content is
        // urlStrn + url, which has no time parameter.
        HttpURLConnection con = getHTTPConnection(url + "&time=" + System.currentTimeMillis());

        return print_content(con, urlStrn + url);

    }

    public String readURL2(String url) {
        // url must be a full URL, and the retry in print_content uses it without the time
        // parameter.
        HttpURLConnection con = getHTTPConnection2(url + "&time=" + System.currentTimeMillis());
        return print_content(con, url);
    }

    /**
     * Reads the body line by line and joins the lines with no separators, so "a\nb" yields "ab".
     * If getInputStream fails, it opens a second connection to url and reads that instead. It
     * returns "" for a null connection. On any later failure it returns whatever was read so far,
     * resets urlStr to urlStrn and logs the error.
     */
    public String print_content(HttpURLConnection con, String url) {
        StringBuilder content = new StringBuilder();
        if (con != null) {
            try {
                InputStream in = null;
                try {
                    in = con.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    // This call may return null, and reading from it then throws into the outer
                    // catch.
                    con = getHTTPConnection2(url);
                    in = con.getInputStream();
                    System.out.println("print_content 2nd time woked" + url);
                }
                // No charset is given, so the body is decoded with the platform default.
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(inputStreamReader);
                String input;
                while ((input = br.readLine()) != null) {
                    content.append(input);
                }
                br.close();
                in.close();
                inputStreamReader.close();

                con = null;
                br = null;
                in = null;
                inputStreamReader = null;
                input = null;
            } catch (Exception e) {
                e.printStackTrace(Main.logwri);
                urlStr = urlStrn;
                Main.logwri.println(e.getMessage() + " error connecting to " + urlStr);
            }
        }
        return content.toString();
    }

    public String getDomain() {
        String domain = urlStr.replaceAll("/chatserver/", "");
        domain = domain.replaceAll("http:", "https:");
        if (domain.contains("localhost")) {
            domain = domain + "/chatlite";
        }
        System.out.println(domain);
        return domain;

    }

    /**
     * Static variant of getDomain without the localhost suffix.
     */
    public static String getDomain2() {
        new ChatUtils();
        String domain = urlStr.replaceAll("/chatserver/", "");
        domain = domain.replaceAll("http:", "https:");
        System.out.println(domain);
        return domain;

    }

    private static class USTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Resolves urlPattern against urlStr and uses getConnection's settings.
     */
    public URLConnection getServletConnection(String urlPattern) {
        return (getConnection(urlStr + urlPattern));
    }

    /**
     * Prepares a connection for a request body and a response: input and output enabled, no
     * caching, 40 s timeouts. Returns null on any failure, including the cast failing for an http
     * URL. Unlike the getters above, it does not reset urlStr.
     */
    public HttpsURLConnection getConnection(String urlPattern) {
        try {
            URL urlServlet = new URL(urlPattern);
            HttpsURLConnection con = (HttpsURLConnection) urlServlet.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(40000);
            con.setReadTimeout(40000);
            return con;
        } catch (Exception ex) {

            ex.printStackTrace(Main.logwri);
            return null;
        }
    }

    public HttpsURLConnection getHTTPsConnection(String urlPattern) {
        try {
            URL url = new URL(urlStr);
            URL urlServlet = new URL(url, urlPattern);
            HttpsURLConnection con = (HttpsURLConnection) urlServlet.openConnection();
            con.setUseCaches(false);
            con.setConnectTimeout(40000);
            con.setReadTimeout(40000);
            return con;
        } catch (Exception ex) {

            ex.printStackTrace(Main.logwri);
            return null;
        }
    }

    public URLConnection getServletConnection2(String urlPattern, boolean input, boolean output) {
        // Resolves urlPattern against urlStr2 instead of urlStr and uses getConnection's settings.
        return getConnection(urlStr2 + urlPattern);
    }

    /**
     * Returns true when the text is blank after trimming, for example "   ". In that case it
     * shades the field light gray and moves focus to it; otherwise it sets the background back to
     * white.
     */
    public boolean isEmpty(JTextField com) {
        boolean fl = true;
        if (com.getText().trim().equals("")) {
            com.setFocusable(true);
            com.setBackground(Color.lightGray);
            com.requestFocus();
        } else {
            com.setBackground(Color.white);
            fl = false;
        }
        return fl;
    }

    public boolean isEmpty(JComboBox<KeyValue> com) {
        boolean fl = true;
        // The combo counts as empty when nothing is selected or the selected KeyValue's key is
        // null or "".
        if (com.getSelectedItem() == null || ((KeyValue) com.getSelectedItem()).getKey() == null || ((KeyValue) com.getSelectedItem()).getKey().equals("")) {
            com.setFocusable(true);
            com.setBackground(Color.lightGray);
            com.requestFocus();
        } else {
            com.setBackground(Color.white);
            fl = false;
        }
        return fl;
    }

    /**
     * Prints a sample string, its encrypted form and the decrypted result, so the first and last
     * lines should match.
     */
    public static void main(String[] args) {
        String s = "P@swer45$5!12346    %^&";
        ChatUtils u = new ChatUtils();
        System.out.println(s);
        String e = u.encrypt(s);

        System.out.println(e);
        String d = u.decrypt(e);
        System.out.println(d);
    }
}
