// Stand-in for Microsoft's, Xbox Live's and Minecraft's sign-in services: an HTTPS server on 127.0.0.1:443 answering
// MinecraftAuth's JAVA_DEVICE_CODE_LOGIN. Tokens are random and remembered; ones it did not issue are refused.
// GET verification_uri?otc=CODE&name=NAME approves a device code; NAME becomes the Minecraft profile name.
package signin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SignInServer {
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public static SignInServer start() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (!Files.exists(Path.of(store))) {
            String hosts = Files.readString(Path.of(System.getProperty("jdk.net.hosts.file"))).trim();
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=signin", "-validity", "3650", "-ext", "SAN=dns:" + hosts.substring(hosts.indexOf(' ') + 1).replace(" ", ",dns:"),
                    "-keystore", store, "-storepass", password).inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SignInServer signIn = new SignInServer();
        signIn.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        signIn.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        signIn.server.createContext("/", signIn::handle);
        signIn.server.start();
        return signIn;
    }

    public void stop() {
        server.stop(0);
    }

    private String issue(String kind, String name) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        issued.put(kind + ":" + token, name);
        return token;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonObject json = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            String mcName = issued.get("mc:" + String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""));
            switch (ex.getRequestURI().getPath()) {
                case "/oauth20_connect.srf" -> {
                    String userCode = issue("user_code", "").substring(0, 8).toUpperCase();
                    reply(ex, 200, "{\"device_code\":\"%s\",\"user_code\":\"%s\",\"expires_in\":900,\"interval\":1,"
                            + "\"verification_uri\":\"https://login.live.com/oauth20_remoteconnect.srf\"}", issue("device_code", userCode), userCode);
                }
                case "/oauth20_remoteconnect.srf" -> {
                    if (!issued.containsValue(form.get("otc"))) refuse(ex, 400, "invalid_request");
                    else {
                        issued.put("approved:" + form.get("otc"), form.get("name"));
                        reply(ex, 200, "{\"approved\":\"%s\"}", form.get("name"));
                    }
                }
                case "/oauth20_token.srf" -> {
                    String userCode = issued.get("device_code:" + form.get("device_code"));
                    String name = issued.get(userCode == null ? "refresh:" + form.get("refresh_token") : "approved:" + userCode);
                    if (name == null) refuse(ex, 400, userCode == null ? "invalid_grant" : "authorization_pending");
                    else {
                        issued.remove("device_code:" + form.get("device_code"));
                        reply(ex, 200, "{\"access_token\":\"%s\",\"refresh_token\":\"%s\",\"expires_in\":86400}", issue("msa", name), issue("refresh", name));
                    }
                }
                case "/device/authenticate" -> reply(ex, 200, xbl(issue("device", ""), "{\"xdi\":{\"did\":\"" + UUID.randomUUID() + "\"}}"));
                case "/authorize" -> {
                    String name = issued.get("msa:" + json.get("AccessToken").getAsString().substring(2));
                    if (name == null || !issued.containsKey("device:" + json.get("DeviceToken").getAsString())) refuse(ex, 401, "Unauthorized");
                    else {
                        String user = "{\"xui\":[{\"uhs\":\"" + issue("uhs", name) + "\"}]}";
                        reply(ex, 200, "{\"TitleToken\":%s,\"UserToken\":%s,\"AuthorizationToken\":%s}", xbl(issue("title", name), "{\"xti\":{\"tid\":\"1\"}}"),
                                xbl(issue("user", name), user), xbl(issue("xsts", name), user));
                    }
                }
                case "/launcher/login" -> {
                    String xtoken = json.get("xtoken").getAsString();
                    String name = issued.get("xsts:" + xtoken.substring(xtoken.indexOf(';') + 1));
                    if (name == null) refuse(ex, 401, "UnauthorizedOperationException");
                    else reply(ex, 200, "{\"access_token\":\"%s\",\"token_type\":\"Bearer\",\"expires_in\":0}", issue("mc", name));
                }
                case "/minecraft/profile" -> {
                    if (mcName == null) refuse(ex, 401, "UnauthorizedOperationException");
                    else reply(ex, 200, "{\"id\":\"%s\",\"name\":\"%s\",\"skins\":[{\"url\":\"https://textures.minecraft.net/texture/%s\"}]}",
                            UUID.nameUUIDFromBytes(mcName.getBytes(StandardCharsets.UTF_8)), mcName, mcName);
                }
                case "/player/certificates" -> {
                    if (mcName == null) refuse(ex, 401, "UnauthorizedOperationException");
                    else {
                        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
                        Base64.Encoder base64 = Base64.getEncoder();
                        reply(ex, 200, "{\"keyPair\":{\"privateKey\":\"-----BEGIN RSA PRIVATE KEY-----%s-----END RSA PRIVATE KEY-----\","
                                + "\"publicKey\":\"-----BEGIN RSA PUBLIC KEY-----%s-----END RSA PUBLIC KEY-----\"},\"expiresAt\":\"%s\",\"publicKeySignatureV2\":\"%s\"}",
                                base64.encodeToString(pair.getPrivate().getEncoded()), base64.encodeToString(pair.getPublic().getEncoded()),
                                Instant.now().plusSeconds(86400), base64.encodeToString(issue("signature", mcName).getBytes(StandardCharsets.UTF_8)));
                    }
                }
                default -> refuse(ex, 404, "NotFound");
            }
        } catch (Exception e) {
            refuse(ex, 400, "invalid_request");
        }
    }

    private static String xbl(String token, String claims) {
        return String.format("{\"NotAfter\":\"%s\",\"Token\":\"%s\",\"DisplayClaims\":%s}", Instant.now().plusSeconds(86400), token, claims);
    }

    private void refuse(HttpExchange ex, int status, String error) throws IOException {
        reply(ex, status, "{\"error\":\"%1$s\",\"error_description\":\"%1$s\",\"errorMessage\":\"%1$s\"}", error);
    }

    private void reply(HttpExchange ex, int status, String format, Object... args) throws IOException {
        byte[] bytes = String.format(format, args).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
