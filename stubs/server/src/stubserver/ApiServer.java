/*
 * Stand-in for the carrier's HTTP API that the app reaches through ApiClient (Service/*, shapes in
 * Models/Api/ApiModels.kt), which can't be had here. A small working server on the JDK's HTTP
 * server and Gson: every answer is computed from the data file (stubs/server/data.json) and from
 * what earlier calls recorded. It listens on 127.0.0.1 only.
 *
 * From code: new ApiServer(Paths.get("stubs/server/data.json"), 0).start(), then url() and stop().
 * From the shell: java stubserver.ApiServer PORT [DATA_FILE]; it runs until it is killed.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class ApiServer {
    /** The data file as loaded; the scans that calls record are added to its parcels' events. */
    public final JsonObject data;
    /** Where photo/ stores the files it is sent. */
    public final Path photoDir;
    private final HttpServer server;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final JsonArray deliveryLogs = new JsonArray();

    public ApiServer(Path dataFile, int port) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        photoDir = Files.createTempDirectory("hubcompanion-photos");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public ApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("Carrier API stand-in at " + new ApiServer(dataFile, port).start().url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = null;
        if (auth != null) {
            user = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (user == null) {
                send(exchange, 401, answer(false, "error", "Unauthorized"));
                return;
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        JsonObject answer;
        switch (route) {
            case "GET /appversion/":
                answer = answer(true, "data", data.get("version"));
                break;
            case "POST /auth/pin_login": {
                JsonObject request = json(body).getAsJsonObject();
                answer = login(u -> u.get("pin").equals(request.get("pin")));
                break;
            }
            case "POST /auth/login": {
                JsonObject request = json(body).getAsJsonObject();
                answer = login(u -> u.get("username").equals(request.get("username"))
                        && u.get("password").equals(request.get("password")));
                break;
            }
            case "GET /event":
                answer = answer(true, "data", data.get("events"));
                break;
            case "POST /scan/special":
                answer = scanSpecial(json(body).getAsJsonArray());
                break;
            case "POST /scan/":
                answer = scanAdd(json(body).getAsJsonObject(), user);
                break;
            case "POST /scan/track":
                answer = track(parcel(json(body)));
                break;
            case "POST /scan/delivery_control":
                answer = deliveryControl(json(body).getAsJsonObject().get("cargoId").getAsString());
                break;
            case "POST /scan/dely_signature": {
                JsonObject parcel = parcel(json(body));
                answer = answer(parcel != null, "Cod", amount(parcel, "Cod"));
                answer.add("ExWorks", amount(parcel, "ExWorks"));
                break;
            }
            case "POST /photo/":
                answer = answer(storeFiles(exchange, body) > 0, null, null);
                break;
            case "GET /scan/logs":
                answer = answer(true, "data", deliveryLogs);
                break;
            default:
                send(exchange, 404, answer(false, "error", "No such call: " + route));
                return;
        }
        send(exchange, 200, answer);
    }

    private JsonObject login(Predicate<JsonObject> matches) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (matches.test(user)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject userInfo = user.deepCopy();
                userInfo.remove("pin");
                userInfo.remove("password");
                JsonObject answer = answer(true, "token", token);
                answer.add("user_info", userInfo);
                return answer;
            }
        }
        return answer(false, null, null);
    }

    private JsonObject scanSpecial(JsonArray items) {
        JsonArray results = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject parcel = parcel(item);
            JsonObject result = new JsonObject();
            result.add("id", item.get("id"));
            result.addProperty("isSuccess", parcel != null);
            result.addProperty("errorText", parcel != null ? "" : notInSystem(item));
            JsonArray events = parcel != null ? parcel.getAsJsonArray("events") : new JsonArray();
            result.addProperty("lastEvent", events.isEmpty() ? ""
                    : statusName(events.get(events.size() - 1).getAsJsonObject().get("type").getAsString()));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", results);
        return answer;
    }

    private JsonObject scanAdd(JsonObject request, JsonObject user) {
        JsonObject parcel = parcel(request);
        String error = parcel != null ? "" : notInSystem(request);
        if (parcel != null) {
            JsonObject event = new JsonObject();
            event.addProperty("type", request.get("eventType").getAsString());
            event.add("date", request.get("eventDate"));
            event.add("time", request.get("eventTime"));
            event.add("eventText", request.get("eventText"));
            event.add("user", user != null ? user.get("entryuser") : JsonNull.INSTANCE);
            parcel.getAsJsonArray("events").add(event);
        }
        if (request.get("eventType").getAsLong() == 40) {
            JsonObject log = answer(parcel != null, "isError", parcel == null);
            log.addProperty("errorText", error);
            log.add("cargoId", request.get("cargoId"));
            // One log per parcel, its latest state: the app reads the first log of a cargoId.
            deliveryLogs.asList().removeIf(earlier -> earlier.getAsJsonObject().get("cargoId").equals(request.get("cargoId")));
            deliveryLogs.add(log);
        }
        return answer(parcel != null, "error", error);
    }

    private JsonObject track(JsonObject parcel) {
        if (parcel == null) {
            return answer(false, null, null);
        }
        JsonObject depot = null;
        for (JsonElement element : data.getAsJsonArray("depots")) {
            if (element.getAsJsonObject().get("AbbreviatedName").equals(parcel.get("depot"))) {
                depot = element.getAsJsonObject();
            }
        }
        JsonArray events = new JsonArray();
        for (JsonElement element : parcel.getAsJsonArray("events")) {
            JsonObject recorded = element.getAsJsonObject();
            String type = recorded.get("type").getAsString();
            JsonObject event = new JsonObject();
            event.addProperty("StatusID", Long.parseLong(type));
            event.addProperty("StatusName", statusName(type));
            JsonObject described = eventOfType(type);
            event.addProperty("StatusDescription", described != null ? described.get("description").getAsString() : "");
            event.add("ScanDepo", depot);
            event.addProperty("MandNr", depot != null ? depot.get("MandNr").getAsString() : "");
            event.addProperty("TimeOfScan", recorded.get("date").getAsString() + "T" + recorded.get("time").getAsString());
            event.add("EnteredBy", recorded.get("user"));
            event.add("Info", recorded.get("eventText"));
            events.add(event);
        }
        JsonObject answer = answer(true, "CurrentSender", parcel.get("sender"));
        answer.add("CurrentReceiver", parcel.get("receiver"));
        answer.add("events", events);
        return answer;
    }

    private JsonObject deliveryControl(String cargoId) {
        JsonObject parcel = parcel(cargoId);
        JsonArray barcodes = new JsonArray();
        if (parcel == null) {
            JsonObject answer = answer(false, "message", "Parcel " + cargoId + " is not in the system.");
            answer.add("barcodeList", barcodes);
            return answer;
        }
        for (JsonElement element : data.getAsJsonArray("parcels")) {
            if (element.getAsJsonObject().get("shipment").equals(parcel.get("shipment"))) {
                barcodes.add(element.getAsJsonObject().get("cargoId"));
            }
        }
        boolean single = barcodes.size() == 1;
        JsonObject answer = answer(single, "message", single ? "" : "This shipment has " + barcodes.size() + " parcels.");
        answer.add("barcodeList", barcodes);
        return answer;
    }

    /** Stores every "files" part of a multipart body in photoDir and returns how many it stored. */
    private int storeFiles(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return 0;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char and back, so the files' bytes come through as sent.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int stored = 0;
        for (String part : text.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"files\"")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int nameStart = headers.indexOf("filename=\"") + 10;
            String fileName = Paths.get(headers.substring(nameStart, headers.indexOf('"', nameStart))).getFileName().toString();
            String content = part.substring(headerEnd + 4, part.length() - 2);
            Files.write(photoDir.resolve(fileName), content.getBytes(StandardCharsets.ISO_8859_1));
            stored++;
        }
        return stored;
    }

    private JsonObject parcel(JsonElement request) {
        return parcel(request.getAsJsonObject().get("cargoId").getAsString());
    }

    private JsonObject parcel(String cargoId) {
        for (JsonElement element : data.getAsJsonArray("parcels")) {
            JsonObject parcel = element.getAsJsonObject();
            if (parcel.get("cargoId").getAsString().equals(cargoId)) {
                if (!parcel.has("events")) {
                    parcel.add("events", new JsonArray());
                }
                return parcel;
            }
        }
        return null;
    }

    private JsonObject eventOfType(String type) {
        for (JsonElement element : data.getAsJsonArray("events")) {
            if (element.getAsJsonObject().get("type").getAsString().equals(type)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private String statusName(String type) {
        JsonObject event = eventOfType(type);
        return event != null ? event.get("_id").getAsString() : type;
    }

    private static JsonElement amount(JsonObject parcel, String key) {
        return parcel != null && parcel.has(key) ? parcel.get(key) : JsonNull.INSTANCE;
    }

    private static String notInSystem(JsonObject request) {
        return "Parcel " + request.get("cargoId").getAsString() + " is not in the system.";
    }

    private static JsonObject answer(boolean isSuccess, String key, Object value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("isSuccess", isSuccess);
        if (value instanceof JsonElement) {
            answer.add(key, (JsonElement) value);
        } else if (value instanceof Boolean) {
            answer.addProperty(key, (Boolean) value);
        } else if (value != null) {
            answer.addProperty(key, value.toString());
        }
        return answer;
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
