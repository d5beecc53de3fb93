// Replacement of the app's API server (ApiClient.BASE_URL), which can't be had here. It answers
// ApiClient's five paths from its catalogue (stubs/catalogue.json) and what each device sends,
// and serves the recommended apps' icons (stubs/icon.png, a placeholder) and apk files.
package apiserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final JsonNode categories;
    private final byte[] icon;
    // What each device sent: its packages, and the usage time reported per package.
    private final Map<String, List<String>> deviceApps = new HashMap<String, List<String>>();
    private final Map<String, Map<String, Long>> durations = new HashMap<String, Map<String, Long>>();
    private HttpServer server;

    public ApiServer(File dir) throws IOException {
        categories = mapper.readTree(new File(dir, "catalogue.json")).get("categories");
        icon = Files.readAllBytes(new File(dir, "icon.png").toPath());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    // The usage time a device has reported, by package.
    public synchronized Map<String, Long> durations(String deviceId) {
        Map<String, Long> times = durations.get(deviceId);
        return times == null ? new HashMap<String, Long>() : new HashMap<String, Long>(times);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        InputStream body = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = body.read()) != -1; ) {
            bytes.write(b);
        }
        Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery() + "&" + bytes.toString("UTF-8"));
        String device = first(params, "deviceId");
        ObjectNode reply = mapper.createObjectNode().put("returnStatus", 0);
        ArrayNode list = reply.putArray("resultList");
        if (path.equals("/init.json")) {
            String seed = first(params, "imei") + "/" + first(params, "model");
            reply.putObject("result").put("deviceId", "device-" + Integer.toHexString(seed.hashCode()));
        } else if (path.equals("/record/app/sync_app_contents.json")) {
            List<String> sent = list(params, "packageName");
            deviceApps.put(device, sent);
            for (JsonNode category : categories) {
                for (JsonNode app : category.get("apps")) {
                    if (sent.contains(app.asText())) {
                        list.addObject().put("packageName", app.asText()).put("cateId", category.get("id").asText());
                    }
                }
            }
        } else if (path.equals("/app/core/list_allscore_categories.json")) {
            // A category's score is how many of the device's apps belong to it, at most 5.
            List<String> apps = deviceApps.containsKey(device) ? deviceApps.get(device) : new ArrayList<String>();
            for (JsonNode category : categories) {
                int count = 0;
                for (JsonNode app : category.get("apps")) {
                    count += apps.contains(app.asText()) ? 1 : 0;
                }
                list.addObject().put("id", category.get("id").asText())
                        .put("name", category.get("name").asText()).put("score", Math.min(5, count));
            }
        } else if (path.equals("/record/app/sync_app_durations2.json")) {
            reply.put("returnStatus", addDurations(device, list(params, "packageName"), list(params, "duration")) ? 0 : 1);
        } else if (path.equals("/recommend/app/list_score_apps.json")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            for (JsonNode category : categories) {
                if (category.get("id").asText().equals(first(params, "cateId"))) {
                    for (JsonNode rec : category.get("recommended")) {
                        String apk = base + "/apk/" + rec.get("packageName").asText();
                        ObjectNode app = list.addObject().put("appName", rec.get("appName").asText())
                                .put("iconUrl", base + "/icon/" + rec.get("packageName").asText() + ".png")
                                .put("apkFileUrl", apk + ".apk")
                                .put("viewApkFileSize", String.format("%.1fM", rec.get("size").asLong() / 1048576.0))
                                .put("scname", rec.get("scname").asText());
                        app.set("labels", rec.get("labels"));
                    }
                }
            }
        } else {
            boolean isIcon = path.startsWith("/icon/");
            send(exchange, isIcon || path.startsWith("/apk/") ? 200 : 404, isIcon ? icon
                    : ("placeholder apk of " + path).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, mapper.writeValueAsBytes(reply));
    }

    // Adds each package's reported time to the device's; false for a request it cannot read.
    private boolean addDurations(String device, List<String> packages, List<String> times) {
        if (device == null || packages.isEmpty() || packages.size() != times.size()) {
            return false;
        }
        Map<String, Long> reported = new HashMap<String, Long>();
        try {
            for (int i = 0; i < packages.size(); i++) {
                reported.put(packages.get(i), Long.parseLong(times.get(i)));
            }
        } catch (NumberFormatException e) {
            return false;
        }
        if (!durations.containsKey(device)) {
            durations.put(device, new HashMap<String, Long>());
        }
        Map<String, Long> total = durations.get(device);
        for (Map.Entry<String, Long> entry : reported.entrySet()) {
            Long old = total.get(entry.getKey());
            total.put(entry.getKey(), (old == null ? 0 : old) + entry.getValue());
        }
        return true;
    }

    private static Map<String, List<String>> parse(String query) throws IOException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                if (!params.containsKey(name)) {
                    params.put(name, new ArrayList<String>());
                }
                params.get(name).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static List<String> list(Map<String, List<String>> params, String name) {
        return params.containsKey(name) ? params.get(name) : new ArrayList<String>();
    }

    private static String first(Map<String, List<String>> params, String name) {
        return params.containsKey(name) ? params.get(name).get(0) : null;
    }

    private static void send(HttpExchange exchange, int status, byte[] data) throws IOException {
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }
}
