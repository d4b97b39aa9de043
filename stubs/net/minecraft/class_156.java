// Stand-in for Minecraft's Util: the operating system opens a URL, here by printing it.
package net.minecraft;

public class class_156 {
    private static final class_158 OS = new class_158();

    public static class_158 method_668() {
        return OS;
    }

    public static class class_158 {
        public String lastUrl;

        public void method_670(String url) {
            lastUrl = url;
            System.out.println("[game] Opened URL: " + url);
        }
    }
}
