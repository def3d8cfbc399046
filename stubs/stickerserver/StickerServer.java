/* Stand-in for the sticker server (it can't be had here): a small server on the JDK's own HTTP server whose
 * answers are computed from a data folder laid out as <category>/category.png and
 * <category>/<pack identifier>/{pack.properties, tray image, sticker images}.
 * Run by itself as the README says, with a data folder and a port. */
package stickerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StickerServer {
    /** The path under which a pack's zip is served: the value for the Firebase node "Data" is base URL + this. */
    public static final String PACKS = "/packs/";
    private static final String PROPERTIES = "pack.properties";

    private final File data;
    private final HttpServer server;

    /** Listens on 127.0.0.1 at port, 0 for a free one. */
    public StickerServer(File data, int port) throws IOException {
        this.data = data.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StickerServer server = new StickerServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Sticker server at " + server.url() + ", packs at " + server.url() + PACKS);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/cat")) {
                JSONArray categories = new JSONArray();
                for (File category : folders(data)) {
                    categories.put(new JSONObject().put("name", category.getName())
                            .put("image", base + "/img/" + category.getName() + "/category.png"));
                }
                send(exchange, 200, "application/json", new JSONObject().put("category", categories).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/cat/") && inside(new File(data, path.substring(5))) && new File(data, path.substring(5)).isDirectory()) {
                File category = new File(data, path.substring(5));
                JSONArray packs = new JSONArray();
                for (File pack : folders(category)) {
                    packs.put(pack(pack, base + "/img/" + category.getName() + "/" + pack.getName() + "/"));
                }
                send(exchange, 200, "application/json", new JSONObject().put("sticker_packs", packs).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(PACKS) && findPack(path.substring(PACKS.length())) != null) {
                send(exchange, 200, "application/zip", zip(findPack(path.substring(PACKS.length()))));
            } else if (path.startsWith("/img/") && inside(new File(data, path.substring(5))) && new File(data, path.substring(5)).isFile()) {
                File image = new File(data, path.substring(5));
                send(exchange, 200, Files.probeContentType(image.toPath()), Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A pack object with the fields the app reads; file URLs start with prefix. */
    private JSONObject pack(File folder, String prefix) throws IOException, JSONException {
        Properties properties = properties(folder);
        JSONArray emojis = new JSONArray(Arrays.asList(properties.getProperty("emojis", "").split(",")));
        JSONArray stickers = new JSONArray();
        for (File sticker : stickerFiles(folder)) {
            stickers.put(new JSONObject().put("image_file", prefix + sticker.getName()).put("emojis", emojis));
        }
        return new JSONObject()
                .put("identifier", folder.getName())
                .put("name", properties.getProperty("name"))
                .put("publisher", properties.getProperty("publisher"))
                .put("tray_image_file", prefix + properties.getProperty("tray"))
                .put("is_animated", properties.getProperty("animated", "false"))
                .put("stickers", stickers);
    }

    /** The pack's tray image and stickers as entries <identifier>/<file name>. */
    private byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles((dir, name) -> !name.equals(PROPERTIES));
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(folder.getName() + "/" + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private File findPack(String identifier) {
        for (File category : folders(data)) {
            File pack = new File(category, identifier);
            if (!identifier.contains("/") && new File(pack, PROPERTIES).isFile()) {
                return pack;
            }
        }
        return null;
    }

    private File[] stickerFiles(File pack) throws IOException {
        String tray = properties(pack).getProperty("tray");
        File[] files = pack.listFiles((dir, name) -> !name.equals(PROPERTIES) && !name.equals(tray));
        Arrays.sort(files);
        return files;
    }

    private static Properties properties(File pack) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(pack, PROPERTIES).toPath(), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static File[] folders(File parent) {
        File[] folders = parent.listFiles(File::isDirectory);
        Arrays.sort(folders);
        return folders;
    }

    private boolean inside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(data.getPath() + File.separator);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
