package com.meldetix.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.lenni0451.commons.httpclient.HttpClient;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.raphimc.minecraftauth.MinecraftAuth;
import net.raphimc.minecraftauth.step.java.session.StepFullJavaSession;
import net.raphimc.minecraftauth.step.msa.StepMsaDeviceCode;

public class drylAuthManager implements ClientModInitializer {

    static final String CLIENT_ID = "YOUR_CLIENT_ID";
    static final Path SAVE_FILE = Paths.get("dryl_session.dat");

    static final AtomicBoolean loginStarted = new AtomicBoolean(false);

    static volatile String mcToken;
    static volatile String username = "Not logged in";
    private static volatile String userCode;
    private static volatile String verifyUrl;

    @Override
    public void onInitializeClient() {
        loadSession();

        ClientLoginConnectionEvents.DISCONNECT.register((handler, client) -> {
            System.out.println("[dryl] Login-phase disconnect, refreshing token...");
            drylTokenGeneration.refreshToken(client);
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            System.out.println("[dryl] Disconnected, refreshing token...");
            drylTokenGeneration.refreshToken(client);
        });

        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_442)) return;
            class_4185 accountBtn = class_4185.method_46430(
                    class_2561.method_43470("DRYL: " + username),
                    b -> client.method_1507(new AccountScreen(screen))
            ).method_46434(4, 4, 120, 20).method_46431();
            Screens.getButtons(screen).add(accountBtn);
        });

        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_500)) return;
            if (mcToken == null) return;
            System.out.println("[dryl] Multiplayer screen opened, refreshing token...");
            drylTokenGeneration.refreshToken(client);
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (mcToken != null) return;
            if (client.field_1755 == null) return;
            if (!(client.field_1755 instanceof class_442)) return;
            if (!loginStarted.compareAndSet(false, true)) return;
            startDeviceLogin(client);
        });
    }

    public static void startDeviceLogin(class_310 client) {
        loginStarted.set(true);
        new Thread(() -> {
            try {
                HttpClient httpClient = MinecraftAuth.createHttpClient();

                StepFullJavaSession.FullJavaSession session =
                        MinecraftAuth.JAVA_DEVICE_CODE_LOGIN.getFromInput(httpClient, new StepMsaDeviceCode.MsaDeviceCodeCallback(msaDeviceCode -> {
                            userCode = msaDeviceCode.getUserCode();
                            verifyUrl = msaDeviceCode.getVerificationUri();
                            client.execute(() -> {
                                if (!(client.field_1755 instanceof LoginScreen)) {
                                    client.method_1507(new LoginScreen(client.field_1755));
                                } else {
                                    client.method_1507(client.field_1755);
                                }
                            });
                        }));

                mcToken = session.getMcProfile().getMcToken().getAccessToken();
                username = session.getMcProfile().getName();
                System.out.println("[dryl] Logged in as: " + username);
                drylTokenGeneration.cacheSession(session);
                drylTokenGeneration.saveFullSession(session);
                drylSessionInjector.injectToken(mcToken);

                client.execute(() -> client.method_1507(new class_442()));

            } catch (Exception e) {
                System.err.println("[dryl] Login failed: " + e.getMessage());
                e.printStackTrace();
                loginStarted.set(false);
                client.execute(() -> { if (client.field_1755 instanceof LoginScreen screen) client.method_1507(screen.parent); });
            }
        }, "dryl-login-thread").start();
    }

    public static class LoginScreen extends class_437 {
        private final class_437 parent;
        private int dots = 0;
        private int frameCount = 0;
        private boolean copied = false;

        public LoginScreen(class_437 parent) {
            super(class_2561.method_43470("Microsoft Login"));
            this.parent = parent;
        }

        @Override
        protected void method_25426() {
            int cx = this.field_22789 / 2;
            int cy = this.field_22790 / 2;

            this.method_37063(class_4185
                    .method_46430(class_2561.method_43470("Open Login Page"), b -> {
                        if (verifyUrl != null) {
                            class_156.method_668().method_670(verifyUrl);
                        }
                    })
                    .method_46434(cx - 100, cy - 20, 200, 20).method_46431());

            this.method_37063(class_4185
                    .method_46430(class_2561.method_43470(userCode != null ? (copied ? "\u2713 Copied!" : "Copy Code: " + userCode) : "Fetching code..."), b -> {
                        if (userCode != null) {
                            class_310.method_1551().field_1774.method_1455(userCode);
                            copied = true;
                            class_310.method_1551().method_1507(this);
                        }
                    })
                    .method_46434(cx - 100, cy + 5, 200, 20).method_46431());
        }

        @Override
        public void method_25394(class_332 ctx, int mx, int my, float delta) {
            this.method_25420(ctx, mx, my, delta);
            super.method_25394(ctx, mx, my, delta);
            int cx = this.field_22789 / 2;
            int cy = this.field_22790 / 2;

            ctx.method_27534(this.field_22793, class_2561.method_43470("Don't restart your launcher"), cx, cy - 60, 0xFFFFFF);
            ctx.method_27534(this.field_22793, class_2561.method_43470("Enter the code on the website to link your account"), cx, cy - 45, 0xAAAAAA);

            // Animated dots advance every 20 frames
            frameCount++;
            if (frameCount % 20 == 0) dots = (dots + 1) % 4;
            ctx.method_25300(this.field_22793, "Waiting for login" + ".".repeat(dots), cx, cy + 40, 0xFFAA00);
        }

        @Override
        public boolean method_25421() { return false; }

        @Override
        public boolean method_25422() { return false; }
    }

    public static class AccountScreen extends class_437 {
        private final class_437 parent;

        public AccountScreen(class_437 parent) {
            super(class_2561.method_43470("DRYL Account"));
            this.parent = parent;
        }

        @Override
        protected void method_25426() {
            int cx = this.field_22789 / 2;
            int cy = this.field_22790 / 2;

            this.method_37063(class_4185
                    .method_46430(class_2561.method_43470(mcToken == null ? "Login with Microsoft" : "Switch Account"), b -> {
                        mcToken = null;
                        username = "Not logged in";
                        loginStarted.set(false);
                        userCode = null;
                        try {
                            Files.deleteIfExists(SAVE_FILE);
                        } catch (Exception ignored) {}
                        class_310 client = class_310.method_1551();
                        client.method_1507(new LoginScreen(parent));
                        startDeviceLogin(client);
                    })
                    .method_46434(cx - 100, cy - 15, 200, 20).method_46431());

            if (mcToken != null) {
                this.method_37063(class_4185
                        .method_46430(class_2561.method_43470("Logout"), b -> {
                            mcToken = null;
                            username = "Not logged in";
                            loginStarted.set(false);
                            drylTokenGeneration.cacheSession(null);
                            try {
                                Files.deleteIfExists(SAVE_FILE);
                            } catch (Exception ignored) {}
                            class_310.method_1551().method_1507(parent);
                        })
                        .method_46434(cx - 100, cy + 10, 200, 20).method_46431());
            }

            this.method_37063(class_4185
                    .method_46430(class_2561.method_43470("Back"), b -> class_310.method_1551().method_1507(parent))
                    .method_46434(cx - 100, cy + 40, 200, 20).method_46431());
        }

        @Override
        public void method_25394(class_332 ctx, int mx, int my, float delta) {
            this.method_25420(ctx, mx, my, delta);
            super.method_25394(ctx, mx, my, delta);
            ctx.method_25300(this.field_22793, "Logged in as: " + username, this.field_22789 / 2, this.field_22790 / 2 - 40, 0xFFFFFF);
            if (mcToken == null)
                ctx.method_25300(this.field_22793, "No active session.", this.field_22789 / 2, this.field_22790 / 2 - 25, 0xFF5555);
        }

        @Override
        public boolean method_25421() { return false; }
    }

    // Derives a 128-bit AES key from the first available MAC address
    static byte[] getMachineKey() {
        try {
            StringBuilder sb = new StringBuilder();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) continue;
                for (byte b : mac) sb.append(String.format("%02X", b));
                break;
            }
            if (sb.isEmpty()) sb.append("dryl-fallback-key-2024");
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] key = sha.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(key, 16);
        } catch (Exception e) {
            return Arrays.copyOf("dryl-fallback-key".getBytes(StandardCharsets.UTF_8), 16);
        }
    }

    static void saveSession(String token) {
        try {
            String json = "{\"mc\":\"" + token + "\",\"name\":\"" + username + "\"}";
            SecretKeySpec key = new SecretKeySpec(getMachineKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            Files.writeString(SAVE_FILE, Base64.getEncoder().encodeToString(encrypted));
        } catch (Exception e) {
            System.err.println("[dryl] Failed to save session: " + e.getMessage());
        }
    }

    static void loadSession() {
        try {
            if (!Files.exists(SAVE_FILE)) return;
            byte[] encrypted = Base64.getDecoder().decode(Files.readString(SAVE_FILE).trim());
            SecretKeySpec key = new SecretKeySpec(getMachineKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String json = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);

            JsonObject obj = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("mcProfile");
            mcToken = obj.getAsJsonObject("mcToken").get("accessToken").getAsString();
            if (obj.has("name")) username = obj.get("name").getAsString();
            System.out.println("[dryl] Loaded session for: " + username);
        } catch (Exception e) {
            System.err.println("[dryl] Failed to load session, clearing: " + e.getMessage());
            try { Files.deleteIfExists(SAVE_FILE); } catch (Exception ignored) {}
        }
    }
}
