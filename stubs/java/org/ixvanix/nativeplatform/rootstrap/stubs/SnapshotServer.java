/*
 * Stand-in for the download server whose index pages RootstrapSettingPage5 lists snapshots from.
 * It serves a folder tree on a loopback port: a folder's page is HTML with a "../" link and one
 * "name/" link per sub-folder; a missing folder answers 404. A proxied request names the whole
 * URL, and only its path is used.
 */
package org.ixvanix.nativeplatform.rootstrap.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;

public final class SnapshotServer {

private SnapshotServer() {
}

public static HttpServer start(int port, Path root) throws IOException {
    Path base = root.toAbsolutePath().normalize();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
        Path folder = base.resolve("." + exchange.getRequestURI().getPath()).normalize();
        byte[] page = new byte[0];
        if (folder.startsWith(base) && Files.isDirectory(folder)) {
            StringBuilder html = new StringBuilder("<html><body>\n<a href=\"../\">../</a>\n");
            try (Stream<Path> entries = Files.list(folder)) {
                entries.filter(Files::isDirectory).map(entry -> entry.getFileName() + "/").sorted()
                        .forEach(name -> html.append("<a href=\"" + name + "\">" + name + "</a>\n"));
            }
            page = html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(page.length > 0 ? 200 : 404, page.length > 0 ? page.length : -1);
        exchange.getResponseBody().write(page);
        exchange.close();
    });
    server.start();
    return server;
}

}
