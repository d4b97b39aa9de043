/*
 * Keeps the full authentication session and refreshes it in the background. refreshToken uses the
 * session held in memory, falling back to the encrypted file, and asks MinecraftAuth for a
 * refreshed session. It then updates drylAuthManager's fields, saves the file and injects the new
 * token. cachedSession is shared state, set after a device login and after each refresh, and
 * cleared on failure. When no session can be found the fields are cleared, and when a refresh
 * throws, a new device-code login is started.
 */
package com.meldetix.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.lenni0451.commons.httpclient.HttpClient;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.raphimc.minecraftauth.MinecraftAuth;
import net.raphimc.minecraftauth.step.java.session.StepFullJavaSession;

public class drylTokenGeneration {

    /**
     * Written by refresh threads and through cacheSession; null makes the next refresh read the
     * file first.
     */
    private static StepFullJavaSession.FullJavaSession cachedSession = null;

    /**
     * Each call starts its own thread, so several quick disconnects can have refreshes running at
     * the same time.
     */
    public static void refreshToken(class_310 client) {
        new Thread(() -> {
            try {
                HttpClient httpClient = MinecraftAuth.createHttpClient();

                if (cachedSession == null) {
                    System.out.println("[dryl] No cached session, loading from disk...");
                    cachedSession = loadFullSession(httpClient);
                }

                // Still null means the file is missing or unreadable, so state is cleared on the
                // game thread; no login is started here, unlike the exception path.
                if (cachedSession == null) {
                    client.execute(() -> {
                        if (client.field_1724 != null)
                            client.field_1724.method_7353(class_2561.method_43470("[dryl] Session expired! Re-login via Account button."), false);
                        drylAuthManager.mcToken = null;
                        drylAuthManager.username = "Not logged in";
                    });
                    return;
                }

                StepFullJavaSession.FullJavaSession refreshed = MinecraftAuth.JAVA_DEVICE_CODE_LOGIN.refresh(httpClient, cachedSession);
                // The cache is replaced first, so a later refresh builds on the newest session.
                cachedSession = refreshed;
                String newToken = refreshed.getMcProfile().getMcToken().getAccessToken();
                String name = refreshed.getMcProfile().getName();

                drylAuthManager.mcToken = newToken;
                drylAuthManager.username = name;

                // Saving also sets mcToken and username again from the same session.
                saveFullSession(refreshed);
                drylSessionInjector.injectToken(newToken);

                System.out.println("[dryl] Token refreshed silently for: " + name);

            } catch (Exception e) {
                System.err.println("[dryl] Refresh failed, triggering re-login: " + e.getMessage());
                // Clearing the cache makes the next refresh read the file again, and the new
                // device-code login is posted to the game thread.
                cachedSession = null;
                drylAuthManager.mcToken = null;
                drylAuthManager.username = "Not logged in";
                drylAuthManager.loginStarted.set(false);
                client.execute(() -> drylAuthManager.startDeviceLogin(client));
            }
        }, "dryl-refresh-thread").start();
    }

    public static void cacheSession(StepFullJavaSession.FullJavaSession session) {
        cachedSession = session;
    }

    /**
     * Returns the shared token, or null while no session is active.
     */
    public static String getCurrentToken() {
        return drylAuthManager.mcToken;
    }

    /**
     * Serializes the whole session with toJson, encrypts it with the machine key and writes it as
     * Base64, replacing SAVE_FILE; if any step throws, it only logs and leaves mcToken and
     * username unchanged.
     */
    static void saveFullSession(StepFullJavaSession.FullJavaSession session) {
        try {
            JsonObject json = MinecraftAuth.JAVA_DEVICE_CODE_LOGIN.toJson(session);
            String raw = json.toString();
            SecretKeySpec key = new SecretKeySpec(drylAuthManager.getMachineKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(raw.getBytes(StandardCharsets.UTF_8));
            Files.writeString(drylAuthManager.SAVE_FILE, Base64.getEncoder().encodeToString(encrypted));

            drylAuthManager.username = session.getMcProfile().getName();
            drylAuthManager.mcToken = session.getMcProfile().getMcToken().getAccessToken();
        } catch (Exception e) {
            System.err.println("[dryl] Failed to save full session: " + e.getMessage());
        }
    }

    /**
     * Reverses saveFullSession and returns null when the file is missing or any step fails; unlike
     * loadSession, it leaves the file in place.
     */
    static StepFullJavaSession.FullJavaSession loadFullSession(HttpClient httpClient) {
        try {
            if (!Files.exists(drylAuthManager.SAVE_FILE)) return null;
            byte[] encrypted = Base64.getDecoder().decode(Files.readString(drylAuthManager.SAVE_FILE).trim());
            SecretKeySpec key = new SecretKeySpec(drylAuthManager.getMachineKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String raw = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
            JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
            return MinecraftAuth.JAVA_DEVICE_CODE_LOGIN.fromJson(json);
        } catch (Exception e) {
            System.err.println("[dryl] Failed to load full session: " + e.getMessage());
            return null;
        }
    }
}
