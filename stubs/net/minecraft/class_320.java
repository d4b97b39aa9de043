// Stand-in for Minecraft's session (Session) as the dryl Mixin leaves it: the game's class, implementing the accessor SessionMixin.
package net.minecraft;

import com.meldetix.mixin.SessionMixin;

public class class_320 implements SessionMixin {
    private String field_1983;

    public class_320(String accessToken) {
        this.field_1983 = accessToken;
    }

    public String method_1674() {
        return field_1983;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.field_1983 = accessToken;
    }
}
