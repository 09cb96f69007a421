/*
 * One shared instance, made by SplashActivity through createInstance, holds the session and the
 * last answer of every server call in public fields that the screens read and set. signIn and
 * checkToken manage access_token and user_authenticated, and Yalp_login saves the token with
 * PrefUtils for the next start. Every request goes through call, which hands RestManager the
 * server_url, the path, the parameters and the current token_type and access_token. A screen
 * should read a result field only once its broadcast has arrived, since a later call replaces it.
 */
package io.norterio.app;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;

import java.util.ArrayList;
import java.util.HashMap;

import io.norterio.app.net.RestManager;

/**
 * The app's state and its calls to the REST server at the server_url setting. Each Yalp_ call
 * runs on the calling thread, keeps its result in a field and tells the screens with a local
 * broadcast; a failed call sends the same broadcast with an "error" extra.
 */
public class controller {
    /**
     * Replaced by each createInstance, which drops all earlier state; the tests rely on this for a
     * fresh start.
     */
    private static controller instance;

    public boolean user_authenticated = false;
    public boolean startup_video_search = false;
    public boolean force_registration = false;
    public String force_login_text = "";
    public boolean search_locking_overlay_visible = false;
    public boolean playlist_locking_overlay_visible = false;
    public boolean profile_locking_overlay_visible = false;
    public JSONArray search_results;
    /**
     * The size of the last page fetched, not of all results; 0 after a failed search.
     */
    public int last_page_result = 0;
    public JSONArray playlist;
    /**
     * Position in playlist of the song open in play-all mode; Elaboration's Next increments it.
     */
    public int playlist_index = 0;
    public boolean play_all_mode = false;
    public JSONArray countries;
    public JSONObject elaboration;
    /**
     * Overwritten by the token_type the server returns on login.
     */
    public String token_type = "Bearer";
    public String access_token;

    private Context context;
    private String server_url;
    private RestManager rest_manager = new RestManager();

    private controller(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
        server_url = context.getString(R.string.server_url);
    }

    /**
     * Null until the launch activity calls createInstance.
     */
    public static controller getInstance() {
        return instance;
    }

    public static controller createInstance(Context context) {
        instance = new controller(context);
        return instance;
    }

    private JSONArray call(HttpMethod method, String request, HashMap<String, String> params, boolean auth) throws Exception {
        // auth is passed through with the token fields on every request.
        return rest_manager.sendRequest(server_url, request, method, params, auth, token_type, access_token);
    }

    /**
     * Takes alternating keys and values: params("term", "x", "page", "1") gives {term=x, page=1}.
     * params() gives an empty map, and an odd count throws on the last key.
     */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * RestManagerException, also for a 401 or another error status, or RestTemplate's
     * RestClientException for a refused connection.
     */
    private void sendError(Intent intent, Exception e) {
        // The tests look for this prefix.
        intent.putExtra("error", "Something went wrong: " + e.getMessage());
        send(intent);
    }

    /**
     * Adds the rows to the end of `to` in place, so any screen holding that same JSONArray sees
     * them.
     */
    private static void append(JSONArray to, JSONArray rows) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            to.put(rows.get(i));
        }
    }

    /**
     * True for a guest; for a signed-in user, true while the server accepts the token.
     */
    public boolean checkToken() {
        // A guest has no token to check.
        if (!user_authenticated)
            return true;
        try {
            // An empty answer or any exception counts as a rejected token; SplashActivity then
            // deletes the saved one.
            return call(HttpMethod.GET, "check", params(), true).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only sets the fields; nothing is sent to the server here.
     */
    public void signIn(String token) {
        access_token = token;
        user_authenticated = true;
    }

    /**
     * Logs in, or creates the account, and keeps the token under "__TOKEN__".
     */
    public void Yalp_login(String email, String password, boolean create_account) {
        Intent intent = new Intent("login-event");
        try {
            JSONArray res = call(HttpMethod.POST, create_account ? "register" : "login",
                    params("email", email, "password", password), false);
            // An empty answer means refusal. The error goes out on the same action, and the
            // earlier token and sign-in state are left as they were.
            if (res.length() == 0) {
                intent.putExtra("error", create_account
                        ? "The account was not created: the email may be taken, and the password needs 6 characters or more."
                        : "Login refused: wrong email or password.");
            } else {
                // Both values come from the first row. token_type is set before signIn so the two
                // always match.
                token_type = res.getJSONObject(0).getString("token_type");
                signIn(res.getJSONObject(0).getString("access_token"));
                // Saved so that the next start of SplashActivity signs in with it.
                PrefUtils.saveToken(context, "__TOKEN__", access_token);
            }
            send(intent);
        } catch (Exception e) {
            sendError(intent, e);
        }
    }

    public void Yalp_get_random_tracks(boolean more) {
        Intent intent = new Intent("get-random-tracks-event");
        try {
            JSONArray tracks = call(HttpMethod.GET, "tracks/random", params(), false);
            // With more, the new tracks are appended, so 10 shown plus 10 fetched gives 20.
            // Otherwise, or with no earlier results, they replace the old ones.
            if (more && search_results != null)
                append(search_results, tracks);
            else
                search_results = tracks;
            send(intent);
        } catch (Exception e) {
            // A failure empties the results, so lists show nothing rather than stale rows.
            search_results = new JSONArray();
            sendError(intent, e);
        }
    }

    public void Yalp_search_track(String term) {
        Yalp_search_track_page(term, "1");
    }

    /**
     * Page 1 replaces search_results and a later page is appended to it.
     */
    public void Yalp_search_track_page(String term, String page) {
        Intent intent = new Intent("search-track-event");
        try {
            JSONArray rows = call(HttpMethod.POST, "tracks/search", params("term", term, "page", page), false);
            // Counted before merging: a page 2 of 7 rows gives 7 even when search_results then
            // holds 27.
            last_page_result = rows.length();
            // The page is compared as text, so only exactly "1" starts over.
            if (page.equals("1") || search_results == null)
                search_results = rows;
            else
                append(search_results, rows);
            send(intent);
        } catch (Exception e) {
            search_results = new JSONArray();
            last_page_result = 0;
            sendError(intent, e);
        }
    }

    public void Yalp_get_playlist() {
        Intent intent = new Intent("get-playlist-event");
        try {
            playlist = call(HttpMethod.GET, "playlist", params(), true);
            send(intent);
        } catch (Exception e) {
            // A failed reload keeps the playlist already shown; only a failure before any load
            // leaves it empty.
            if (playlist == null)
                playlist = new JSONArray();
            sendError(intent, e);
        }
    }

    /**
     * Sends the tokens of playlist in its order.
     */
    public void Yalp_update_playlist() {
        // Starts as the fail action and switches to ok only when the server answers with a row; an
        // exception sends the fail action with an error.
        Intent intent = new Intent("update-playlist-fail-event");
        try {
            ArrayList<String> tokens = new ArrayList<>();
            // Rows t5, t22, t1 are sent as "t5,t22,t1". A null playlist throws here and is
            // reported as an error.
            for (int i = 0; i < playlist.length(); i++) {
                tokens.add(playlist.getJSONObject(i).getString("token"));
            }
            if (call(HttpMethod.POST, "playlist", params("tokens", TextUtils.join(",", tokens)), true).length() > 0)
                intent.setAction("update-playlist-ok-event");
            send(intent);
        } catch (Exception e) {
            sendError(intent, e);
        }
    }

    /**
     * "profile-datas" holds first name, last name, email and country id, "null" where unset.
     */
    public void Yalp_get_user_profile() {
        Intent intent = new Intent("get-profile-event");
        try {
            // An empty answer throws on the first row and is reported as an error.
            JSONObject profile = call(HttpMethod.GET, "profile", params(), true).getJSONObject(0);
            ArrayList<String> datas = new ArrayList<>();
            for (String key : new String[]{"firstname", "lastname", "email", "country_id"}) {
                datas.add(profile.getString(key));
            }
            intent.putStringArrayListExtra("profile-datas", datas);
            send(intent);
        } catch (Exception e) {
            sendError(intent, e);
        }
    }

    public void Yalp_get_countries() {
        Intent intent = new Intent("get-countries-event");
        try {
            countries = call(HttpMethod.GET, "countries", params(), false);
            send(intent);
        } catch (Exception e) {
            if (countries == null)
                countries = new JSONArray();
            sendError(intent, e);
        }
    }

    public void Yalp_save_user_profile(String firstname, String lastname, String email, String country_id,
                                       String old_password, String new_password, String confirm_password) {
        Intent intent = new Intent("set-profile-event");
        String message;
        try {
            // A non-empty answer counts as saved, an empty one as refused with no error extra.
            message = call(HttpMethod.POST, "profile", params("firstname", firstname, "lastname", lastname,
                    "email", email, "country_id", country_id, "old_password", old_password,
                    "new_password", new_password, "confirm_password", confirm_password), true).length() > 0
                    ? "Your profile has been saved."
                    : "Your profile was not saved: please check your data and your old password.";
        } catch (Exception e) {
            message = "Your profile was not saved: " + e.getMessage();
            // On an exception both extras carry the same text, so a screen reading only
            // set-profile-message still shows it.
            intent.putExtra("error", message);
        }
        intent.putExtra("set-profile-message", message);
        send(intent);
    }

    /**
     * Asks for a song's chords and waveform; for the token NEW_VIDEO the server elaborates the
     * video first.
     */
    public void Yalp_get_elaboration(String token, String video_id) {
        Intent intent = new Intent("elaboration-event");
        try {
            // The song is the first row of the answer.
            elaboration = call(HttpMethod.POST, "elaboration", params("token", token, "video_id", video_id), false).getJSONObject(0);
            send(intent);
        } catch (Exception e) {
            // Cleared so no earlier song lingers; Elaboration's receiver stops at the error extra
            // before reading it.
            elaboration = null;
            sendError(intent, e);
        }
    }
}
