/*
 * Pushes a new access token into the client's current class_320 session through a SessionMixin
 * cast, returning without change if the token, the client or the session is null.
 */
package com.meldetix.client;

import com.meldetix.mixin.SessionMixin;

import net.minecraft.class_310;
import net.minecraft.class_320;

public class drylSessionInjector {

    public static void injectToken(String newToken) {
        if (newToken == null) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        class_320 session = client.method_1548();
        if (session == null) return;

        ((SessionMixin) session).setAccessToken(newToken);
        System.out.println("[dryl] Token injected into session.");
    }
}
