// Stand-in for every outside server the app reads (feeds, MetEye, winds, radar, Twitter API,
// AusFiresServer, FTP), none of which can be reached here. It listens on 127.0.0.1 ports 80 (HTTP),
// 443 (HTTPS) and 21 (FTP) and answers from a data folder (README "Stand-in servers"); the app's
// JVM reaches it through stubs/hosts and trusts its certificate (ServerKeys).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.apache.ftpserver.FtpServer;

public final class StandInServer {
    private final DataFolder data;
    private final AusFiresServer ausFires;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private ServerSocket http;
    private ServerSocket https;
    private FtpServer ftp;

    private StandInServer(Path dataDir) {
        data = new DataFolder(dataDir);
        ausFires = new AusFiresServer(data);
    }

    /**
     * Starts the server on a data folder. The keystore (the client's javax.net.ssl.trustStore, else
     * target/stubs/standin.p12) is made first if it is missing or older than the hosts file. While
     * another run holds the ports, it waits for them, up to a minute.
     */
    public static StandInServer start(Path dataDir) throws Exception {
        ServerKeys.ensure(ServerKeys.keystore(), ServerKeys.hostsFile());
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            StandInServer server = new StandInServer(dataDir);
            try {
                server.listen();
                return server;
            } catch (Exception e) {
                server.stop();
                if (!inUse(e) || System.currentTimeMillis() > end) throw e;
                Thread.sleep(250);
            }
        }
    }

    private void listen() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = new ServerSocket(80, 50, local);
        https = ServerKeys.serverContext(ServerKeys.keystore()).getServerSocketFactory().createServerSocket(443, 50, local);
        for (ServerSocket each : new ServerSocket[] {http, https}) {
            threads.execute(() -> accept(each));
        }
        ftp = FtpStandIn.start(data, 21);
    }

    private static boolean inUse(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof BindException) return true;
        }
        return false;
    }

    public void stop() {
        if (ftp != null) ftp.stop();
        for (ServerSocket each : new ServerSocket[] {https, http}) {
            try {
                if (each != null) each.close();
            } catch (IOException e) {
                // already closed
            }
        }
        threads.shutdownNow();
    }

    /**
     * The watch zones AusFiresServer holds for a device and state, by identifier; each zone is the
     * updatewatchzone parameters it was saved with. Live: a test may read it or put zones in.
     */
    public Map<String, Map<String, String>> watchZones(String androidDevice, String state) {
        return ausFires.zones(androidDevice, state);
    }

    private void accept(ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                threads.execute(() -> answer(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * Answers one HTTP/1.1 request and closes the connection. The request target is taken as sent,
     * as outside servers take it: the JDK's client sends characters such as ' and > in a query
     * unescaped (GetSatData's filter), which a java.net.URI (and so the JDK's HttpServer) refuses.
     */
    private void answer(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // The method in request[0] is never read, so a HEAD request also gets the body, which
            // HTTP servers leave out.
            String[] request = line(in).split(" ");
            String host = "";
            int length = 0;
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                String name = header.substring(0, Math.max(header.indexOf(':'), 0)).trim();
                String value = header.substring(header.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Host")) host = value.replaceAll(":\\d+$", "").toLowerCase();
                if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
            }
            in.readNBytes(length);
            String target = request[1];
            int mark = target.indexOf('?');
            String path = URLDecoder.decode((mark < 0 ? target : target.substring(0, mark)).replace("+", "%2B"), StandardCharsets.UTF_8);
            String query = mark < 0 ? null : target.substring(mark + 1);
            Answer answer;
            try {
                answer = host.equals(AusFiresServer.HOST) && path.startsWith(AusFiresServer.PATH)
                        ? ausFires.answer(path, query)
                        : data.answer(host, path, query);
            } catch (Exception e) {
                answer = Answer.text(500, e + "\n");
            }
            OutputStream out = socket.getOutputStream();
            // Each connection answers one request and is then closed, where HTTP/1.1 connections
            // otherwise stay open for more.
            out.write(("HTTP/1.1 " + answer.status() + " \r\nContent-Type: " + answer.type() + "\r\nContent-Length: "
                    + answer.body().length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(answer.body());
            out.flush();
        } catch (Exception e) {
            // the client went away or sent no request
        }
    }

    /** One header line of a request, without its line end. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("request ended early");
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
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
