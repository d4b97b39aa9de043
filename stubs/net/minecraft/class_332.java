// Stand-in for Minecraft's DrawContext: keeps the lines of text drawn, in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> lines = new ArrayList<>();

    public void method_27534(class_327 renderer, class_2561 text, int x, int y, int color) {
        lines.add(text.getString());
    }

    public void method_25300(class_327 renderer, String text, int x, int y, int color) {
        lines.add(text);
    }
}
