// Stand-in for the app's content server (not served here): a small file server on loopback that serves
// the sample content folder stubs/content (presets JSON, preset zips, covers, previews, ads JSON and images,
// playlist JSON) as it is; the query string is ignored. Run: java -cp target/classes stubs.contentserver.ContentServer [port [dir]]
package stubs.contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ContentServer {

    public static final int PORT = 8765;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private final HttpServer mServer;

    public ContentServer(File root, int port) throws IOException {
        String rootPath = root.getCanonicalPath() + File.separator;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(rootPath) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String name = file.getName();
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                        : name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                        : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
    }

    public ContentServer start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
        ((java.util.concurrent.ExecutorService) mServer.getExecutor()).shutdownNow();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        new ContentServer(dir, port).start();
        System.out.println("Serving " + dir.getAbsolutePath() + " at http://127.0.0.1:" + port + "/");
    }
}
