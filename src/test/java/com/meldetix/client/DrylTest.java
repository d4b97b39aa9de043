/*
 * Drives one booted game client and a local SignInServer through a chain of account scenarios:
 * text commands go through Main.command, and the tests check screen text, chat, captured console
 * output, the session file and the static fields of drylAuthManager. The tests share one client,
 * one server and the login state, so each test starts from whatever the previous one left. For
 * example, d_ logs in as Alex, h_ switches to Bob, i_ expects Bob and j_ logs Bob out. until polls
 * while ticking the client, and approve completes a device login from the outside.
 */
package com.meldetix.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import signin.SignInServer;

/**
 * Name ordering is what turns the a_ to k_ prefixes into a sequence; renaming a test changes the
 * state it begins with.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class DrylTest {
    /**
     * Holds every byte printed since start and is never cleared, so a search covers all earlier
     * tests too.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static SignInServer server;
    static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        PrintStream console = System.out;
        // Tees each byte to both log and the original console, with autoflush on.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) { log.write(b); console.write(b); }
        }, true));
        // Deleting the saved session before boot makes the client start logged out, which a_
        // relies on.
        Files.deleteIfExists(drylAuthManager.SAVE_FILE);
        server = SignInServer.start();
        client = Main.boot();
    }

    static String run(String command) {
        return Main.command(client, command);
    }

    // Ticks the game until the condition holds, as the game loop would.
    static void until(BooleanSupplier condition) throws Exception {
        // The condition is checked before every tick, so a condition that already holds costs no
        // tick; otherwise it fails once 20000 ms pass, ticking about every 50 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            client.tick();
        }
    }

    // The player copies the code and approves it on the login page as the given account.
    static void approve(String name) throws Exception {
        // Waits for the copy-code button, clicks through the login page and copy, then fetches the
        // last opened URL with the copied code and name appended; the name is concatenated
        // unencoded, so it must be URL-safe like Alex or Bob.
        until(() -> run("").contains("[Copy Code: "));
        run("click Open Login Page");
        assertTrue(run("click Copy Code").contains("[\u2713 Copied!]"));
        new URL(class_156.method_668().lastUrl + "?otc=" + client.field_1774.clipboard + "&name=" + name).openStream().close();
        until(() -> run("").contains("[DRYL: " + name + "]"));
    }

    static String token() {
        return client.method_1548().method_1674();
    }

    @Test
    void a_titleButtonOpensAccountScreenAndBackReturns() {
        assertTrue(run("").contains("[DRYL: Not logged in]"));
        String account = run("click DRYL: Not logged in");
        assertTrue(account.contains("No active session.") && account.contains("[Login with Microsoft]"), account);
        assertTrue(run("click Back").contains("== Minecraft ==\n[DRYL: Not logged in]"));
    }

    @Test
    void b_multiplayerWithoutTokenAsksNoRefresh() throws Exception {
        run("multiplayer");
        client.tick();
        // One tick plus a 300 ms pause gives a background refresh time to log before the absence
        // check.
        Thread.sleep(300);
        assertFalse(log.toString().contains("refreshing token"));
        assertTrue(run("esc").contains("[DRYL: Not logged in]"));
    }

    @Test
    void c_disconnectWithoutSessionTellsPlayerAndClears() throws Exception {
        run("join");
        run("disconnect");
        // Without a session the disconnect must both warn in chat and leave mcToken null.
        until(() -> client.field_1724.chat.contains("[dryl] Session expired! Re-login via Account button."));
        assertNull(drylAuthManager.mcToken);
    }

    @Test
    void d_deviceLoginOnTitleScreenAsAlex() throws Exception {
        until(() -> run("").contains("[Copy Code: "));
        assertTrue(run("esc").contains("== Microsoft Login =="));
        approve("Alex");
        assertEquals(drylAuthManager.mcToken, token());
        assertNotEquals("0", token());
        assertEquals("Alex", drylAuthManager.username);
        assertTrue(Files.exists(drylAuthManager.SAVE_FILE));
        // The saved file must not hold the account name as plain text.
        assertFalse(Files.readString(drylAuthManager.SAVE_FILE).contains("Alex"));
    }

    @Test
    void e_multiplayerScreenRefreshesTokenAndSavesIt() throws Exception {
        // Both values are captured so the test can prove that the refresh changed the token and
        // also rewrote the file.
        String old = token(), saved = Files.readString(drylAuthManager.SAVE_FILE);
        run("multiplayer");
        until(() -> !token().equals(old));
        assertEquals(drylAuthManager.mcToken, token());
        assertNotEquals(saved, Files.readString(drylAuthManager.SAVE_FILE));
        run("esc");
    }

    @Test
    void f_disconnectRefreshesTokenInPlayAndLoginPhase() throws Exception {
        for (String disconnect : new String[] {"disconnect", "disconnect login"}) {
            // Re-read on each pass, since the first disconnect already replaced the token.
            String old = token();
            run("join");
            run(disconnect);
            until(() -> !token().equals(old));
        }
        assertTrue(run("").contains("[DRYL: Alex]"));
    }

    @Test
    void g_refusedSessionFallsBackToDeviceLogin() throws Exception {
        // The restarted server refuses the existing session, so multiplayer must fall back to the
        // login screen and clear mcToken.
        server.stop();
        server = SignInServer.start();
        run("multiplayer");
        until(() -> run("").contains("== Microsoft Login =="));
        assertNull(drylAuthManager.mcToken);
        // With the server down, the login screen gives way to the multiplayer screen; the server
        // is then restarted so approve can finish.
        server.stop();
        until(() -> run("").contains("== Play Multiplayer =="));
        server = SignInServer.start();
        run("esc");
        approve("Alex");
    }

    @Test
    void h_switchAccountLogsInAsBob() throws Exception {
        String old = token();
        assertTrue(run("click DRYL: Alex").contains("[Switch Account]"));
        assertTrue(run("click Switch Account").contains("== Microsoft Login =="));
        approve("Bob");
        assertNotEquals(old, token());
    }

    @Test
    void i_freshStartRestoresSavedSession() throws Exception {
        String saved = drylAuthManager.mcToken;
        // Clearing the statics and rerunning onInitializeClient simulates a fresh start that must
        // restore Bob from SAVE_FILE.
        drylAuthManager.mcToken = null;
        drylAuthManager.username = "Not logged in";
        new drylAuthManager().onInitializeClient();
        assertEquals(saved, drylAuthManager.mcToken);
        assertEquals("Bob", drylAuthManager.username);
        assertTrue(Files.exists(drylAuthManager.SAVE_FILE));
        // One tick lets the title screen pick up the restored name.
        client.tick();
        assertTrue(run("").startsWith("== Minecraft ==\n[DRYL: Bob]"));
    }

    @Test
    void j_logoutClearsTokenAndFile() {
        run("click DRYL: Bob");
        assertTrue(run("click Logout").contains("[DRYL: Not logged in]"));
        assertNull(drylAuthManager.mcToken);
        assertFalse(Files.exists(drylAuthManager.SAVE_FILE));
    }

    @Test
    void k_undecryptableSessionFileIsCleared() throws Exception {
        // Writes content that is not a valid encrypted session; loadSession must delete the file
        // and leave mcToken null.
        Files.writeString(drylAuthManager.SAVE_FILE, "bm90IGEgc2Vzc2lvbg==");
        drylAuthManager.loadSession();
        assertFalse(Files.exists(drylAuthManager.SAVE_FILE));
        assertNull(drylAuthManager.mcToken);
    }
}
