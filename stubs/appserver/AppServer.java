// Stand-in for the app's server, which can't be reached from here: serves GET personateapp on 127.0.0.1
// (a port chosen at start) with the settings list in personateapp.json beside this file, and holds the
// private key that opens what the app encrypts with its public key.
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class AppServer {
    private static final String DIR = "stubs/appserver/";
    private final HttpServer server;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/personateapp", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(DIR + "personateapp.json"));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The base URL the app's requests go to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Opens the app's RSA-encrypted, base64-encoded data with the server's private key. */
    public static String decrypt(String base64) throws Exception {
        byte[] key = Base64.getDecoder().decode(Files.readAllBytes(Paths.get(DIR + "private_key")));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
