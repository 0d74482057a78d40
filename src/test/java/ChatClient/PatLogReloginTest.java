/*
 * After the server's password for tom changes, the next log restore must show a re-login message.
 * Once OK is pressed, the client tries to exit, its executor must be shut down and the log window
 * disposed.
 */
package ChatClient;

import static ChatClient.Gui.*;
import static org.junit.Assert.*;

import java.security.Permission;

import org.junit.Test;

/** Main.exitUC ends in System.exit: a security manager stops it there. */
public class PatLogReloginTest {

    static volatile boolean exited;

    @Test
    public void passwordChangedOnServerEndsTheSessionAtTheNextLogLoad() throws Exception {
        Main m = signIn("tom", "tom123");
        PatLog l = openLog(m, 0);
        // The manager is installed only after sign-in and log opening and is removed in finally.
        // Every other permission check passes.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkPermission(Permission p, Object c) {
            }

            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit stopped");
            }
        });
        try {
            server.setPassword("tom", "tom456");
            click(l, "Restore Log");
            assertEquals("Please Re-login after password got changed", message("Chat"));
            click(window("Chat"), "OK");
            waitFor(() -> exited);
            assertTrue(m.es.isShutdown() && !l.isDisplayable());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
