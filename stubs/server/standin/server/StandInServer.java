// A stand-in for the app's outside server, for runs and tests on this machine only.
// It keeps real state (users, issued tokens, streams, playout decoders, uploaded files) and answers
// from it. Written from the app's own callers (data/network/Api.java, data/entities, the use cases,
// RemoteStreamRepository, UploadVideoWorker). Listens on 127.0.0.1:
//   GET  /Api/GetServerInfo?name=..&appversion=..&apiversion=..   server info, apiurl = /Api/Rpc
//   POST /Api/Rpc/GetAuthToken  form username=..&password=..&clientid=..  login
//   POST /Api/Rpc                                                 JSON-RPC 2.0, see ServerState.call
//   PUT  /Upload/resourcename=R/token=T/NAME                      raw bytes, kept as NAME in the upload dir
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /**
     * Hook for a bonding (UDP) receiver: told when InitMobileStream sets up a component's stream
     * and when StopMobileStream ends it. Called under the state lock; keep it short.
     */
    public interface StreamListener {
        void streamStarted(int componentId, String componentName, String clientId, String streamKey);

        void streamStopped(int componentId);
    }

    private static final String RPC_PATH = "/Api/Rpc";
    private static final String UPLOAD_PATH = "/Upload/";

    private final ServerState state = new ServerState();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final int httpPort;
    private final File uploadDir;
    private HttpServer http;
    private ExecutorService executor;

    /** httpPort 0 takes any free port; uploaded files are kept in uploadDir. */
    public StandInServer(int httpPort, File uploadDir) {
        this.httpPort = httpPort;
        this.uploadDir = uploadDir;
        addUser("demo_user", "PASSWORD_PLACEHOLDER");   // what the login screen's demo button fills in
        addUser("reporter", "live123");
    }

    public void start() throws IOException {
        Files.createDirectories(uploadDir.toPath());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        synchronized (state) {
            state.rtspPort = http.getAddress().getPort();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    /** The app's Retrofit base URL, e.g. http://127.0.0.1:PORT/Api/ */
    public String baseUrl() {
        return root() + "/Api/";
    }

    public void addUser(String name, String password) {
        synchronized (state) {
            state.addUser(name, password);
        }
    }

    /** Host reported in bondingservers and privateserverip, and used in the rtsp URLs (default 127.0.0.1). */
    public void setBondingHost(String host) {
        synchronized (state) {
            state.bondingHost = host;
        }
    }

    public void setStreamListener(StreamListener listener) {
        synchronized (state) {
            state.listener = listener;
        }
    }

    /** What happened, in order: "GetServerInfo", "GetAuthToken", JSON-RPC method names, "PUT name". */
    public List<String> calls() {
        return List.copyOf(calls);
    }

    /** Bytes of an uploaded file, or null when nothing by that name was uploaded. */
    public byte[] uploadedBytes(String name) throws IOException {
        File file = new File(uploadDir, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** NONE, INITIALIZED, LIVE or STOPPED; null for an unknown user. */
    public String streamState(String userName) {
        synchronized (state) {
            ServerState.User user = state.users.get(userName);
            return user == null ? null : state.stream(user.componentId()).state.name();
        }
    }

    /** The user whose video the decoder output shows, or null. */
    public String videoClient(int serial, int outputNo) {
        synchronized (state) {
            ServerState.Decoder decoder = state.decoder(serial, outputNo);
            ServerState.User user = decoder == null ? null : state.userOfComponent(decoder.videoClient);
            return user == null ? null : user.name();
        }
    }

    /** The users that get the decoder output's audio return (IFB). */
    public List<String> ifbClients(int serial, int outputNo) {
        synchronized (state) {
            ServerState.Decoder decoder = state.decoder(serial, outputNo);
            return decoder == null ? List.of()
                    : decoder.ifbClients.stream().map(id -> state.userOfComponent(id).name()).toList();
        }
    }

    /** Makes every issued token unknown, as if it had expired. */
    public void expireTokens() {
        synchronized (state) {
            state.expireTokens();
        }
    }

    private String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/Api/GetServerInfo")) {
                serverInfo(exchange);
            } else if (method.equals("POST") && path.equals(RPC_PATH + "/GetAuthToken")) {
                authToken(exchange);
            } else if (method.equals("POST") && path.equals(RPC_PATH)) {
                jsonRpc(exchange);
            } else if (method.equals("PUT") && path.startsWith(UPLOAD_PATH)) {
                upload(exchange, path.substring(UPLOAD_PATH.length()).split("/", 3));
            } else {
                reply(exchange, 404, ServerState.json("success", false, "message", "Not found: " + path));
            }
        }
    }

    private void serverInfo(HttpExchange exchange) throws IOException {
        calls.add("GetServerInfo");
        reply(exchange, 200, ServerState.json("apiurl", root() + RPC_PATH, "registrationurl", null,
                "success", true, "anonymousiphoneusername", null, "anonymousiphonepassword", null,
                "message", "Stand-in server at " + root()));
    }

    private void authToken(HttpExchange exchange) throws IOException {
        calls.add("GetAuthToken");
        Map<String, String> query;
        try (InputStream in = exchange.getRequestBody()) {
            query = query(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JsonObject answer;
        synchronized (state) {
            answer = state.login(query.get("username"), query.get("password"), root() + "/Upload");
        }
        reply(exchange, 200, answer);
    }

    private void jsonRpc(HttpExchange exchange) throws IOException {
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            request = ServerState.GSON.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            request = null;
        }
        JsonElement method = request == null ? null : request.get("method");
        JsonElement params = request == null ? null : request.get("params");
        JsonElement result = null;
        JsonObject error = null;
        if (method == null || !method.isJsonPrimitive()) {
            error = rpcError(request == null ? -32700 : -32600, "Parse error or invalid request");
        } else {
            calls.add(method.getAsString());
            try {
                synchronized (state) {
                    result = state.call(method.getAsString(),
                            params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject());
                }
                error = result != null ? null : rpcError(-32601, "Method not found: " + method.getAsString());
            } catch (RuntimeException e) {
                error = rpcError(-32602, "Invalid params: " + e.getMessage());
            }
        }
        JsonObject response = ServerState.json("jsonrpc", "2.0", "id", request == null ? null : request.get("id"));
        response.add(error == null ? "result" : "error", error == null ? result : error);
        reply(exchange, 200, response);
    }

    private static JsonObject rpcError(int code, String message) {
        return ServerState.json("code", code, "message", message);
    }

    /** parts: "resourcename=R", "token=T", NAME, as UploadVideoWorker builds the URL. */
    private void upload(HttpExchange exchange, String[] parts) throws IOException {
        String name = parts.length == 3 ? parts[2] : "";
        boolean allowed = !name.isEmpty() && !name.startsWith(".") && !name.contains("/") && !name.contains("\\")
                && parts[0].startsWith("resourcename=") && parts[1].startsWith("token=");
        if (allowed) {
            synchronized (state) {
                allowed = state.mayUpload(parts[0].substring("resourcename=".length()),
                        parts[1].substring("token=".length()));
            }
        }
        if (!allowed) {
            calls.add("PUT " + name + " (refused)");
            reply(exchange, 403, ServerState.json("success", false, "message", "Upload refused"));
            return;
        }
        // Written to a temporary file first, so a half-received upload is never seen under its name.
        Path part = Files.createTempFile(uploadDir.toPath(), ".upload-", ".part");
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, part, StandardCopyOption.REPLACE_EXISTING);
            Files.move(part, new File(uploadDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(part);
        }
        calls.add("PUT " + name);
        reply(exchange, 201, ServerState.json("success", true, "message", "Stored " + name));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] body = ServerState.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Arguments: [port, default 8080] [upload dir, default a new temp dir] [bonding host, default
     * 127.0.0.1], where the bonding receiver listens on UDP port 45000, the app's fixed port.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("standin-uploads").toFile();
        StandInServer server = new StandInServer(port, dir);
        if (args.length > 2) {
            server.setBondingHost(args[2]);
        }
        server.start();
        BondingReceiver receiver = new BondingReceiver(args.length > 2 ? args[2] : "127.0.0.1", 45000,
                BondingReceiver.DEFAULT_KEY);
        server.setStreamListener(receiver);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server " + server.baseUrl() + ", JSON-RPC " + server.root() + RPC_PATH);
        System.out.println("Uploads in " + dir);
        System.out.println("Bonding receiver on UDP " + (args.length > 2 ? args[2] : "127.0.0.1") + ":45000");
        synchronized (server.state) {
            for (ServerState.User user : server.state.users.values()) {
                System.out.println("User " + user.name() + " / " + user.password()
                        + ", component " + user.componentId());
            }
        }
    }
}
