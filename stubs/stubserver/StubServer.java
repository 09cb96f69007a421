// Stand-in for the app's own REST server, which can't be had here: a small working server on
// localhost that keeps users, tokens, playlists and profiles in memory, loaded from the JSON files
// beside this file. Every answer is HTTP 200 {"response": true|false, "data": {"data": [rows]}},
// or 401 for a call that needs a known "Authorization: Bearer <token>" and lacks it.
// The transcription of a new video is not rebuilt: its chords and waveform come from videos.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    private static final List<String> AUTH = Arrays.asList("GET check", "GET playlist", "POST playlist",
            "GET profile", "POST profile");

    private final File dataDir;
    private final JSONArray tracks;
    private final JSONArray videos;
    private final JSONArray countries;
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private HttpServer server;

    public StubServer(String dataDir) throws IOException, JSONException {
        this.dataDir = new File(dataDir);
        tracks = new JSONArray(read("tracks.json"));
        videos = new JSONArray(read("videos.json"));
        countries = new JSONArray(read("countries.json"));
        JSONArray seeded = new JSONArray(read("users.json"));
        for (int i = 0; i < seeded.length(); i++) {
            users.put(seeded.getJSONObject(i).getString("email"), seeded.getJSONObject(i));
        }
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * java stubserver.StubServer [port] [data folder]
     */
    public static void main(String[] args) throws Exception {
        new StubServer(args.length > 1 ? args[1] : "stubs/stubserver").start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stub server listening");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("thumbs/")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, Files.readAllBytes(new File(dataDir, "thumb.png").toPath()));
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject params = new JSONObject(body.isEmpty() ? "{}" : body);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = authorization == null ? null : sessions.get(authorization.replaceFirst("^Bearer ", ""));
            String call = exchange.getRequestMethod() + " " + path;
            if (AUTH.contains(call) && user == null) {
                send(exchange, 401, "{\"error\": \"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONArray rows = answer(call, params, user, base);
            JSONObject response = new JSONObject().put("response", rows != null)
                    .put("data", new JSONObject().put("data", rows == null ? new JSONArray() : rows));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The rows of an answer, or null for "response": false.
     */
    private JSONArray answer(String call, JSONObject params, JSONObject user, String base) throws JSONException {
        switch (call) {
            case "POST login": {
                JSONObject known = users.get(params.optString("email"));
                if (known == null || !known.getString("password").equals(params.optString("password")))
                    return null;
                return signIn(known);
            }
            case "POST register": {
                String email = params.optString("email");
                if (email.isEmpty() || users.containsKey(email) || params.optString("password").length() < 6)
                    return null;
                JSONObject created = new JSONObject().put("email", email).put("password", params.getString("password"))
                        .put("firstname", JSONObject.NULL).put("lastname", JSONObject.NULL)
                        .put("country_id", JSONObject.NULL).put("playlist", new JSONArray());
                users.put(email, created);
                return signIn(created);
            }
            case "GET check":
                return new JSONArray().put(new JSONObject().put("email", user.getString("email")));
            case "GET tracks/random": {
                List<Object> all = list(tracks);
                Collections.shuffle(all);
                JSONArray rows = new JSONArray();
                for (Object track : all.subList(0, Math.min(10, all.size()))) {
                    rows.put(row((JSONObject) track, base));
                }
                return rows;
            }
            case "POST tracks/search": {
                String term = params.optString("term").trim().toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (Object item : list(tracks)) {
                    JSONObject track = (JSONObject) item;
                    if ((track.getString("title") + "\n" + track.getString("author")).toLowerCase().contains(term))
                        found.add(row(track, base));
                }
                for (Object item : list(videos)) {
                    JSONObject video = (JSONObject) item;
                    if (video.getString("title").toLowerCase().contains(term))
                        found.add(new JSONObject().put("type", "youtube").put("video_id", video.getString("video_id"))
                                .put("title", video.getString("title")).put("thumbnail", base + "thumbs/" + video.getString("video_id") + ".png"));
                }
                int page = Math.max(1, params.optInt("page", 1));
                return new JSONArray(found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10)));
            }
            case "GET playlist": {
                JSONArray rows = new JSONArray();
                JSONArray tokens = user.getJSONArray("playlist");
                for (int i = 0; i < tokens.length(); i++) {
                    rows.put(row(track(tokens.getString(i)), base));
                }
                return rows;
            }
            case "POST playlist": {
                String joined = params.optString("tokens");
                JSONArray tokens = new JSONArray();
                for (String token : joined.isEmpty() ? new String[0] : joined.split(",")) {
                    if (track(token) == null)
                        return null;
                    tokens.put(token);
                }
                user.put("playlist", tokens);
                return new JSONArray().put(new JSONObject().put("tokens", joined));
            }
            case "GET profile":
                return new JSONArray().put(profile(user));
            case "POST profile":
                return saveProfile(params, user);
            case "GET countries":
                return countries;
            case "POST elaboration": {
                JSONObject track = "NEW_VIDEO".equals(params.optString("token"))
                        ? elaborate(params.optString("video_id")) : track(params.optString("token"));
                if (track == null)
                    return null;
                return new JSONArray().put(new JSONObject().put("token", track.getString("token"))
                        .put("title", track.getString("title")).put("chords", track.getString("chords"))
                        .put("waveform", track.getJSONArray("waveform")));
            }
            default:
                return null;
        }
    }

    private JSONArray signIn(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return new JSONArray().put(new JSONObject().put("token_type", "Bearer").put("access_token", token));
    }

    private static List<Object> list(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.get(i));
        }
        return list;
    }

    private JSONObject track(String token) throws JSONException {
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getString("token").equals(token))
                return tracks.getJSONObject(i);
        }
        return null;
    }

    /**
     * A track as the lists show it, with its thumbnail served here.
     */
    private static JSONObject row(JSONObject track, String base) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"token", "title", "author", "youtube_url", "chords_preview", "difficulty"}) {
            row.put(key, track.get(key));
        }
        return row.put("thumbnail", base + "thumbs/" + track.getString("token") + ".png");
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"firstname", "lastname", "email", "country_id"}) {
            profile.put(key, user.get(key));
        }
        return profile;
    }

    /**
     * A password change needs the right old password, and a new one of 6 or more characters that
     * equals its confirmation.
     */
    private JSONArray saveProfile(JSONObject params, JSONObject user) throws JSONException {
        String old_password = params.optString("old_password");
        String new_password = params.optString("new_password");
        if (!(old_password + new_password + params.optString("confirm_password")).isEmpty()) {
            if (!old_password.equals(user.getString("password")) || new_password.length() < 6
                    || !new_password.equals(params.optString("confirm_password")))
                return null;
            user.put("password", new_password);
        }
        String email = params.optString("email");
        if (email.isEmpty() || (!email.equals(user.getString("email")) && users.containsKey(email)))
            return null;
        users.remove(user.getString("email"));
        users.put(email, user);
        String country_id = params.optString("country_id");
        user.put("firstname", params.optString("firstname")).put("lastname", params.optString("lastname"))
                .put("email", email).put("country_id", country_id.isEmpty() ? JSONObject.NULL : Integer.valueOf(country_id));
        return new JSONArray().put(profile(user));
    }

    /**
     * Adds a listed video as a new track, with the chords and waveform that videos.json gives it.
     */
    private JSONObject elaborate(String video_id) throws JSONException {
        for (int i = 0; i < videos.length(); i++) {
            JSONObject video = videos.getJSONObject(i);
            if (video.getString("video_id").equals(video_id)) {
                String chords = video.getString("chords");
                JSONObject track = new JSONObject().put("token", "yt-" + video_id).put("title", video.getString("title"))
                        .put("author", "").put("youtube_url", "https://www.youtube.com/watch?v=" + video_id)
                        .put("chords_preview", chords.substring(0, Math.min(40, chords.length())))
                        .put("difficulty", video.getInt("difficulty")).put("chords", chords)
                        .put("waveform", video.getJSONArray("waveform"));
                tracks.put(track);
                videos.remove(i);
                return track;
            }
        }
        return null;
    }
}
