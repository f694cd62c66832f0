package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * What the stand-in server knows (users, the tokens it issued, each component's stream, the
 * playout decoders) and its answers to the login and the JSON-RPC methods. Method and field names
 * are those of the app's body and entity classes (data/entities). Not thread safe: StandInServer
 * calls it under one lock.
 */
final class ServerState {

    enum StreamState { NONE, INITIALIZED, LIVE, STOPPED }

    /** A user and the one mobile component it streams as. */
    record User(String name, String password, int componentId, String apiSecret) {
        String componentName() {
            return "mobile_" + name;
        }
    }

    /** One successful login: the token for JSON-RPC and the token for uploads. */
    record Session(User user, String authToken, String webdavToken) { }

    /** Stream of one component: InitMobileStream, SetStatus heartbeats, StopMobileStream. */
    static final class Stream {
        StreamState state = StreamState.NONE;
        String key = "";

        /** Initialised or live: takes heartbeats and can be stopped. */
        boolean open() {
            return state == StreamState.INITIALIZED || state == StreamState.LIVE;
        }
    }

    record Playout(String name, int serial, List<Decoder> decoders) { }

    /** One decoder output of a playout, with its video client and audio-return (IFB) clients. */
    static final class Decoder {
        final int outputNo;
        final String outputName;
        final String encoderNumber;
        final String encoderDescription;
        final boolean ifbEnabled;
        Integer videoClient;                                   // component id, or null
        final TreeSet<Integer> ifbClients = new TreeSet<>();   // component ids

        Decoder(int outputNo, String outputName, String encoderNumber, String encoderDescription,
                boolean ifbEnabled) {
            this.outputNo = outputNo;
            this.outputName = outputName;
            this.encoderNumber = encoderNumber;
            this.encoderDescription = encoderDescription;
            this.ifbEnabled = ifbEnabled;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Stream> streams = new HashMap<>();
    private final List<Playout> playouts = List.of(
            new Playout("Studio A", 4101, List.of(
                    new Decoder(1, "Studio A - Output 1", "1", "Mobile encoder 1", true),
                    new Decoder(2, "Studio A - Output 2", "2", null, false))),
            new Playout("Newsroom", 4102, List.of(
                    new Decoder(1, "Newsroom - Output 1", "3", "Mobile encoder 3", true))));
    private int nextComponentId = 1001;
    String bondingHost = "127.0.0.1";       // in bondingservers, privateserverip and the rtsp URLs
    int rtspPort;                           // the stand-in's own port; nothing serves RTSP there
    StandInServer.StreamListener listener;

    /** A JSON object from name, value, name, value, ...; null values are kept as null. */
    static JsonObject json(Object... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.add((String) namesAndValues[i], GSON.toJsonTree(namesAndValues[i + 1]));
        }
        return json;
    }

    /** Adds a user, or changes the password of a known one (its component stays the same). */
    void addUser(String name, String password) {
        User old = users.get(name);
        users.put(name, old == null ? new User(name, password, nextComponentId++, newToken())
                : new User(name, password, old.componentId(), old.apiSecret()));
    }

    /** The GetAuthToken answer: a new session, or success false for an unknown user or a wrong password. */
    JsonObject login(String name, String password, String webdavUrl) {
        User user = name == null ? null : users.get(name);
        if (user == null || !user.password().equals(password)) {
            return json("success", false, "authtoken", "", "webdavurl", null, "webdavresourcename", null,
                    "webdavauthtoken", null, "component_id", "0", "wmt_encoder_id", null, "wmt_decoder_id", null,
                    "component_api_secret", "", "message", "Invalid username or password");
        }
        Session session = new Session(user, newToken(), newToken());
        sessions.put(session.authToken(), session);
        return json("success", true, "authtoken", session.authToken(), "webdavurl", webdavUrl,
                "webdavresourcename", user.name(), "webdavauthtoken", session.webdavToken(),
                "component_id", String.valueOf(user.componentId()), "wmt_encoder_id", null, "wmt_decoder_id", null,
                "component_api_secret", user.apiSecret(), "message", "Welcome " + user.name());
    }

    /** True when the upload resource name and token belong to a logged-in user. */
    boolean mayUpload(String resourceName, String webdavToken) {
        return sessions.values().stream().anyMatch(
                s -> s.user().name().equals(resourceName) && s.webdavToken().equals(webdavToken));
    }

    /** Forgets every issued token, as if they all had expired. */
    void expireTokens() {
        sessions.clear();
    }

    Stream stream(int componentId) {
        return streams.computeIfAbsent(componentId, id -> new Stream());
    }

    /** The decoder output with this serial and output number, or null. */
    Decoder decoder(int serial, int outputNo) {
        for (Playout playout : playouts) {
            for (Decoder decoder : playout.decoders()) {
                if (playout.serial() == serial && decoder.outputNo == outputNo) {
                    return decoder;
                }
            }
        }
        return null;
    }

    /** The user streaming as this component, or null. */
    User userOfComponent(Integer componentId) {
        return users.values().stream().filter(u -> componentId != null && u.componentId() == componentId)
                .findFirst().orElse(null);
    }

    /**
     * The result of a JSON-RPC method, or null when there is no such method. Throws
     * IllegalArgumentException for a missing or non-numeric number parameter.
     */
    JsonElement call(String method, JsonObject params) {
        switch (method) {
            case "InitMobileStream": return initMobileStream(session(params));
            case "SetStatus": return setStatus(session(params), params.get("isstreaming").getAsBoolean());
            case "StopMobileStream": return stopMobileStream(session(params));
            case "GetPlayoutListForClient": return playoutList(session(params));
            case "MakeConnectionBySerialOutputno": return connect(params, true, true);
            case "disconnectConnectionBySerialOutputno": return connect(params, true, false);
            case "makeAudioretourConnectionBySerialOutputno": return connect(params, false, true);
            case "disconnectAudioretourConnectionBySerialOutputno": return connect(params, false, false);
            default: return null;
        }
    }

    /** The session of authtoken, or null when it is unknown, expired or not of componentid. */
    private Session session(JsonObject params) {
        JsonElement token = params.get("authtoken");
        Session session = token == null || token.isJsonNull() ? null : sessions.get(token.getAsString());
        return session != null && session.user().componentId() == intParam(params, "componentid") ? session : null;
    }

    private JsonObject initMobileStream(Session session) {
        if (session == null) {
            return json("announceurl", "", "audioretoururl", "", "bondingservers", List.of(),
                    "privateserverip", "", "clientid", "", "tokenexpired", true, "componentname", "",
                    "componentid", "0", "youtubestreamid", "", "youtubePlayUrl", "", "youtubeliveeventid", "");
        }
        User user = session.user();
        Stream stream = stream(user.componentId());
        stream.state = StreamState.INITIALIZED;
        stream.key = newToken();
        String clientId = "client" + user.componentId();
        if (listener != null) {
            listener.streamStarted(user.componentId(), user.componentName(), clientId, stream.key);
        }
        return json("announceurl", rtspUrl("live", user, stream), "audioretoururl", rtspUrl("ifb", user, stream),
                "bondingservers", List.of(bondingHost), "privateserverip", bondingHost, "clientid", clientId,
                "tokenexpired", false, "componentname", user.componentName(),
                "componentid", String.valueOf(user.componentId()),
                "youtubestreamid", "", "youtubePlayUrl", "", "youtubeliveeventid", "");
    }

    /** A heartbeat: streaming makes an initialised stream LIVE; not streaming takes it back to INITIALIZED. */
    private JsonObject setStatus(Session session, boolean streaming) {
        Stream stream = session == null ? null : stream(session.user().componentId());
        boolean open = stream != null && stream.open();
        if (open) {
            stream.state = streaming ? StreamState.LIVE : StreamState.INITIALIZED;
        }
        return json("bondingservers", session == null ? List.of() : List.of(bondingHost),
                "videoreturnurl", null,
                "audioretoururl", open ? rtspUrl("ifb", session.user(), stream) : null,
                "tokenexpired", session == null,
                "youtubeStreamStatus", null, "youtubeliveEventStatus", null);
    }

    /** success is true only when an initialised or live stream is now stopped. */
    private JsonObject stopMobileStream(Session session) {
        Stream stream = session == null ? null : stream(session.user().componentId());
        boolean stopped = stream != null && stream.open();
        if (stopped) {
            stream.state = StreamState.STOPPED;
            if (listener != null) {
                listener.streamStopped(session.user().componentId());
            }
        }
        return json("success", stopped);
    }

    /** All playouts as this client sees them; an empty list for a bad token. */
    private JsonObject playoutList(Session session) {
        JsonArray list = new JsonArray();
        for (Playout playout : session == null ? List.<Playout>of() : playouts) {
            JsonArray decoders = new JsonArray();
            for (Decoder decoder : playout.decoders()) {
                decoders.add(decoderJson(playout.serial(), decoder, session.user().componentId()));
            }
            list.add(json("Name", playout.name(), "Serial", String.valueOf(playout.serial()),
                    "IsOnline", 1, "Decoders", decoders));
        }
        return json("playoutlist", list);
    }

    private JsonObject decoderJson(int serial, Decoder decoder, Integer me) {
        User client = userOfComponent(decoder.videoClient);
        return json("IfbEnabled", decoder.ifbEnabled ? 1 : 0,
                "PlayoutEncoderId", decoder.encoderNumber,
                "IsIfbEnabledForThisClient", decoder.ifbClients.contains(me) ? 1 : 0,
                "IsConnectedToThisClient", me.equals(decoder.videoClient) ? 1 : 0,
                "EncoderNumber", decoder.encoderNumber,
                "IsConnectedToAClient", client != null ? 1 : 0,
                "PlayoutDecoderId", String.valueOf(serial * 100 + decoder.outputNo),
                "EncoderDescription", decoder.encoderDescription,
                "PlayoutOutputName", decoder.outputName,
                "PlayoutOutputNo", String.valueOf(decoder.outputNo),
                "AssociatedEncoderNo", decoder.encoderNumber,
                "SelectedModusConnectedClient", client == null ? null : client.componentName(),
                "IsLive", client != null && stream(client.componentId()).state == StreamState.LIVE,
                "FollowServer", 0);
    }

    /**
     * Connects or disconnects this client's video (video true) or audio return (video false) on
     * the output named by playoutserial and playoutoutputno, read as sent. A video connect takes
     * the output over from another client. False for a bad token, an unknown output, audio return
     * on an output without IFB, or a disconnect of something not connected.
     */
    private JsonElement connect(JsonObject params, boolean video, boolean on) {
        Session session = session(params);
        Decoder decoder = decoder(intParam(params, "playoutserial"), intParam(params, "playoutoutputno"));
        boolean done = false;
        if (session != null && decoder != null) {
            Integer me = session.user().componentId();
            if (video) {
                done = on || me.equals(decoder.videoClient);
                if (done) {
                    decoder.videoClient = on ? me : null;
                }
            } else if (decoder.ifbEnabled) {
                done = on || decoder.ifbClients.contains(me);
                if (on) {
                    decoder.ifbClients.add(me);
                } else {
                    decoder.ifbClients.remove(me);
                }
            }
        }
        return GSON.toJsonTree(done);
    }

    private String rtspUrl(String kind, User user, Stream stream) {
        return "rtsp://" + bondingHost + ":" + rtspPort + "/" + kind + "/" + user.componentName()
                + "?token=" + stream.key;
    }

    private static int intParam(JsonObject params, String name) {
        try {
            return params.get(name).getAsInt();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("missing or non-numeric parameter: " + name);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
