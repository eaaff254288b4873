// Stand-in for the app's backend (the real one can't be had here).
// A small JSON-over-HTTP server that keeps everything in memory.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String[] PROFILE_KEYS = {
            "user_id", "name", "gender", "email_id", "father_name", "dob", "marital_status",
            "mobile", "job_count", "state", "city", "address", "p_address", "qualification",
            "subject_stream", "specializations", "graduation", "post_graduation", "other_degree",
            "type_of_job", "identity", "id_number", "current_status", "refer_code",
            "payment_status", "status", "end_date"
    };

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<String>> streams;

    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, String> userByMobile = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONArray> jobs = new HashMap<>();
    private final Map<String, JSONArray> chats = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> payments = new ArrayList<>();
    private final Map<String, JSONObject> lastBodies = new HashMap<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private int nextId = 1;

    /** Thrown by a handler to answer with a non-200 status. */
    private static class Failure extends Exception {
        final int status;
        final Object data;

        Failure(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private BackendServer(int port, Map<String, List<String>> streams) throws IOException {
        this.streams = streams;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/api/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        String path = System.getProperty("backend.streams", "stubs/backend/streams.txt");
        BackendServer backend = new BackendServer(port, loadStreams(path));
        backend.server.start();
        return backend;
    }

    private static Map<String, List<String>> loadStreams(String path) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            line = line.trim();
            int colon = line.indexOf(':');
            if (line.isEmpty() || line.startsWith("#") || colon < 0) {
                continue;
            }
            List<String> values = new ArrayList<>();
            for (String value : line.substring(colon + 1).split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
            map.put(line.substring(0, colon).trim(), values);
        }
        return map;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void reply(String userId, String text) {
        try {
            chatOf(userId).put(new JSONObject()
                    .put("user_id", userId).put("message", text).put("type", "2"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized JSONObject profile(String userId) {
        return copy(profiles.get(userId));
    }

    public synchronized JSONObject lastBody(String path) {
        return copy(lastBodies.get(path));
    }

    public synchronized int count(String path) {
        Integer n = counts.get(path);
        return n == null ? 0 : n;
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<JSONObject> payments() {
        return new ArrayList<>(payments);
    }

    public synchronized JSONArray jobs(String userId) {
        JSONArray list = jobs.get(userId);
        try {
            return list == null ? new JSONArray() : new JSONArray(list.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return object == null ? null : new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray chatOf(String userId) {
        JSONArray chat = chats.get(userId);
        if (chat == null) {
            chat = new JSONArray();
            chats.put(userId, chat);
        }
        return chat;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        int status = 200;
        String message = "OK";
        String data = "{}";
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            JSONObject body;
            try {
                body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            } catch (JSONException e) {
                throw new Failure(400, "Body is not a JSON object", new JSONObject());
            }
            synchronized (this) {
                counts.put(endpoint, count(endpoint) + 1);
                lastBodies.put(endpoint, body);
                data = dispatch(endpoint, body).toString();
            }
        } catch (Failure f) {
            status = f.status;
            message = f.getMessage();
            data = f.data.toString();
        } catch (Exception e) {
            status = 500;
            message = String.valueOf(e);
        }
        String info;
        try {
            info = new JSONObject().put("status", status).put("message", message).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // data is serialized inside the lock, so the answer is glued together as text.
        byte[] bytes = ("{\"info\":" + info + ",\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(String endpoint, JSONObject body) throws Failure, JSONException {
        String mode = body.optString("mode");
        switch (endpoint) {
            case "user_login":
                return userLogin(mode, body);
            case "user_profile":
                checkMode(mode, "0");
                JSONObject profile = userProfile(body.optString("user_id"));
                for (String key : PROFILE_KEYS) {
                    if (!key.equals("user_id") && body.has(key)) {
                        profile.put(key, body.optString(key));
                    }
                }
                return profile;
            case "subject_stream":
                checkMode(mode, "0", "1");
                String key = body.optString(mode.equals("0") ? "qualification" : "subject");
                List<String> values = streams.get(key);
                if (values == null) {
                    throw new Failure(404, "Nothing found for " + key, new JSONArray());
                }
                return new JSONArray(values);
            case "job_experience":
                checkMode(mode, "0");
                String userId = body.optString("user_id");
                JSONObject owner = userProfile(userId);
                JSONArray stored = jobs.get(userId);
                if (stored == null) {
                    stored = new JSONArray();
                    jobs.put(userId, stored);
                }
                JSONArray posted = body.optJSONArray("job");
                for (int i = 0; posted != null && i < posted.length(); i++) {
                    stored.put(posted.get(i));
                }
                owner.put("job_count", String.valueOf(stored.length()));
                return owner;
            case "chating_details":
                checkMode(mode, "0", "1");
                JSONArray chat = chatOf(body.optString("user_id"));
                if (mode.equals("0")) {
                    chat.put(new JSONObject().put("user_id", body.optString("user_id"))
                            .put("message", body.optString("message")).put("type", "1"));
                }
                return chat;
            case "feedback":
                if (body.optString("message").trim().isEmpty()) {
                    throw new Failure(400, "Message is required", new JSONObject());
                }
                feedback.add(body);
                return new JSONObject();
            case "payment_status":
                JSONObject payer = userProfile(body.optString("user_id"));
                payments.add(body);
                payer.put("payment_status", body.optString("payment_status"));
                return payer;
            default:
                throw new Failure(404, "Unknown endpoint " + endpoint, new JSONObject());
        }
    }

    private Object userLogin(String mode, JSONObject body) throws Failure, JSONException {
        checkMode(mode, "0", "1", "2");
        String mobile = body.optString("mobile");
        JSONObject mobileOnly = new JSONObject().put("mobile", mobile);
        if (mobile.isEmpty()) {
            throw new Failure(400, "Mobile is required", mobileOnly);
        }
        String userId = userByMobile.get(mobile);
        if (mode.equals("2")) {
            String code = codes.get(mobile);
            if (code == null || !code.equals(body.optString("otp"))) {
                throw new Failure(401, "Wrong code", mobileOnly);
            }
            codes.remove(mobile);
            return profiles.get(userId);
        }
        if (userId == null) {
            if (mode.equals("1")) {
                throw new Failure(404, "Unknown mobile number", mobileOnly);
            }
            userId = String.valueOf(nextId++);
            JSONObject profile = new JSONObject();
            for (String key : PROFILE_KEYS) {
                profile.put(key, "");
            }
            profile.put("user_id", userId).put("mobile", mobile).put("job_count", "0")
                    .put("payment_status", "0").put("status", "1")
                    .put("refer_code", "SV" + (1000 + Integer.parseInt(userId)));
            profiles.put(userId, profile);
            userByMobile.put(mobile, userId);
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
        return mobileOnly;
    }

    private JSONObject userProfile(String userId) throws Failure {
        JSONObject profile = profiles.get(userId);
        if (profile == null) {
            throw new Failure(404, "Unknown user " + userId, new JSONObject());
        }
        return profile;
    }

    private static void checkMode(String mode, String... allowed) throws Failure {
        for (String m : allowed) {
            if (m.equals(mode)) {
                return;
            }
        }
        throw new Failure(400, "Unknown mode " + mode, new JSONObject());
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on " + backend.baseUrl());
        BufferedReader in = new BufferedReader(
                new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) {
                backend.reply(parts[0], parts[1]);
            }
        }
    }
}
