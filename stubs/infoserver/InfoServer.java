// Stand-in for the app's info server, which can't be had: on this machine, at the port that the
// app's minfomywjeongwhurlnk setting names. A GET with ?i=<app code> is answered with the lines
// of the file <app code>.txt in its folder; a code with no file gets 404.
// Start it alone with: mvn -q compile exec:java -Dexec.mainClass=infoserver.InfoServer
package infoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InfoServer {

    public static final int PORT = 8623;

    public static HttpServer start(Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            Path reply = folder.resolve((query == null ? "" : query.replaceFirst("^i=", "")) + ".txt");
            if (query != null && query.startsWith("i=") && Files.isRegularFile(reply)) {
                byte[] body = Files.readAllBytes(reply);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/infoserver");
        start(folder);
        System.out.println("Info server on http://localhost:" + PORT + "/ answering from " + folder);
    }
}
