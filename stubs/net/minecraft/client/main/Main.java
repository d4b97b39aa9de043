// Stand-in for the game as Fabric Loader starts it: loads the mod's entrypoints from fabric.mod.json, starts the
// stand-in sign-in server, ticks the client and lets a person play from the terminal.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_634;
import net.minecraft.class_635;
import net.minecraft.class_746;
import signin.SignInServer;

public class Main {
    private static boolean inWorld;

    public static void main(String[] args) throws Exception {
        SignInServer.start();
        class_310 client = boot();
        new Thread(() -> {
            while (true) {
                client.tick();
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        }, "game-tick").start();
        System.out.println("[game] Commands: click <label>, multiplayer, join, disconnect [login], esc, quit; Enter shows the screen");
        client.execute(() -> System.out.print(show(client)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String command = line.trim();
            client.execute(() -> System.out.print(command(client, command)));
        }
        System.exit(0);
    }

    public static class_310 boot() throws Exception {
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement main : entrypoints.getAsJsonArray("main"))
            ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
        class_310 client = new class_310(new class_320("0"));
        for (JsonElement entry : entrypoints.getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
        client.method_1507(new class_442());
        return client;
    }

    // Runs one command on the game thread and returns the screen shown after it.
    public static String command(class_310 client, String command) {
        class_437 screen = client.field_1755;
        if (command.startsWith("click ") && screen != null) {
            for (class_4185 button : screen.buttons)
                if (button.message.getString().startsWith(command.substring(6))) {
                    button.method_25306();
                    break;
                }
        } else if (command.equals("multiplayer")) {
            client.method_1507(new class_500());
        } else if (command.equals("join")) {
            client.field_1724 = new class_746();
            inWorld = true;
            client.method_1507(null);
        } else if (command.startsWith("disconnect")) {
            if (command.endsWith("login")) ClientLoginConnectionEvents.DISCONNECT.invoker().onLoginDisconnect(new class_635(), client);
            else ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
            inWorld = false;
            client.method_1507(new class_442());
        } else if (command.equals("esc") && screen != null && screen.method_25422()) {
            client.method_1507(inWorld ? null : new class_442());
        }
        return show(client);
    }

    public static String show(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) return "== In game ==\n";
        StringBuilder out = new StringBuilder("== " + screen.title.getString() + " ==\n");
        class_332 ctx = new class_332();
        screen.method_25394(ctx, 0, 0, 0);
        for (String line : ctx.lines) out.append(line).append('\n');
        for (class_4185 button : screen.buttons) out.append('[').append(button.message.getString()).append("]\n");
        return out.toString();
    }
}
