// Stand-in for every outside server the app reads (feeds, MetEye, winds, radar, Twitter API,
// AusFiresServer, FTP), none of which can be reached here. It listens on 127.0.0.1 ports 80 (HTTP),
// 443 (HTTPS) and 21 (FTP) and answers from a data folder (README "Stand-in servers"); the app's
// JVM reaches it through stubs/hosts and trusts its certificate (ServerKeys).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.ftpserver.FtpServer;

public final class StandInServer {
    private final DataFolder data;
    private final AusFiresServer ausFires;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;
    private FtpServer ftp;

    private StandInServer(Path dataDir) {
        data = new DataFolder(dataDir);
        ausFires = new AusFiresServer(data);
    }

    /**
     * Starts the server on a data folder. The keystore (the client's javax.net.ssl.trustStore, else
     * target/stubs/standin.p12) is made first if it is missing or older than the hosts file.
     */
    public static StandInServer start(Path dataDir) throws Exception {
        StandInServer server = new StandInServer(dataDir);
        try {
            ServerKeys.ensure(ServerKeys.keystore(), ServerKeys.hostsFile());
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(ServerKeys.serverContext(ServerKeys.keystore())));
            for (HttpServer each : new HttpServer[] {server.http, server.https}) {
                each.createContext("/", server::answer);
                each.setExecutor(server.threads);
                each.start();
            }
            server.ftp = FtpStandIn.start(server.data, 21);
        } catch (Exception e) {
            server.stop();
            throw e;
        }
        return server;
    }

    public void stop() {
        if (ftp != null) ftp.stop();
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        threads.shutdownNow();
    }

    /**
     * The watch zones AusFiresServer holds for a device and state, by identifier; each zone is the
     * updatewatchzone parameters it was saved with. Live: a test may read it or put zones in.
     */
    public Map<String, Map<String, String>> watchZones(String androidDevice, String state) {
        return ausFires.zones(androidDevice, state);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try (exchange) {
            exchange.getRequestBody().readAllBytes();
            URI uri = exchange.getRequestURI();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            Answer answer;
            try {
                answer = host.equals(AusFiresServer.HOST) && uri.getPath().startsWith(AusFiresServer.PATH)
                        ? ausFires.answer(uri.getPath(), uri.getRawQuery())
                        : data.answer(host, uri.getPath(), uri.getRawQuery());
            } catch (Exception e) {
                answer = Answer.text(500, e + "\n");
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type());
            exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
            exchange.getResponseBody().write(answer.body());
        }
    }

    /** Runs the server standalone on a data folder until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java standin.StandInServer DATA_FOLDER");
            System.exit(2);
        }
        StandInServer server = start(Path.of(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in server on 127.0.0.1:80, :443, :21 answering from " + server.data.root);
    }
}
