// Stand-in for the billing server: serves api/checkRate.jsp on loopback from rates.csv
// ("country,kind,rate" lines); a country's lines are joined with "</br>", none gives an empty body.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class BillingServer {
    private final HttpServer server;

    private BillingServer(HttpServer server) {
        this.server = server;
    }

    /** Starts serving on 127.0.0.1:port, with the rates of rates.csv beside this class. */
    public static BillingServer start(int port) throws IOException {
        List<String> rates;
        try (InputStream file = BillingServer.class.getResourceAsStream("rates.csv")) {
            rates = new String(file.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.isBlank()).toList();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/checkRate.jsp", exchange -> {
            String country = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String param : query == null ? new String[0] : query.split("&"))
                if (param.startsWith("country="))
                    country = URLDecoder.decode(param.substring(8), StandardCharsets.UTF_8);
            List<String> lines = new ArrayList<>();
            for (String line : rates)
                if (line.split(",")[0].equalsIgnoreCase(country))
                    lines.add(line);
            byte[] body = String.join("</br>", lines).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return new BillingServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
