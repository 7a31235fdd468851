// Stand-in for the number verification server: issue() plays the server sending a code to a
// phone by WhatsApp or Telegram (the caller reads it, as the phone would); POST
// /api/{whatsapp|telegram}/verify {"phoneNumber", "code"} answers {"verified": true|false}.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationServer {
    private static final Pattern PATH = Pattern.compile("/api/(whatsapp|telegram)/verify");
    private final HttpServer server;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private VerificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public static VerificationServer start(int port) throws IOException {
        VerificationServer s = new VerificationServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Issues a new six-digit code for the number on the channel ("whatsapp" or "telegram"). */
    public String issue(String channel, String phoneNumber) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(channel + ":" + phoneNumber, code);
        return code;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches() || !"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String code = field(body, "code");
        boolean verified = code != null && codes.remove(path.group(1) + ":" + field(body, "phoneNumber"), code);
        byte[] answer = ("{\"verified\":" + verified + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
