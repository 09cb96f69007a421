/*
 * Tests of RestManager against two servers: the one at the app's server_url string, which knows
 * the demo account, and a short-lived HttpServer on the loopback address that echoes the raw query
 * back. Each test builds its own RestManager and checks one of three outcomes: the rows it
 * returns, an empty array for a refused call, or the RestManagerException it throws.
 */
package io.norterio.app;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpMethod;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import io.norterio.app.net.RestManager;
import io.norterio.app.net.RestManagerException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RestManagerTest extends AppTest {
    /**
     * Read from the app's string resources, so these tests call the same base URL the app does.
     * Paths such as login are appended directly, so the value must end with a slash.
     */
    static final String SERVER = RuntimeEnvironment.getApplication().getString(R.string.server_url);

    /**
     * Login params for the demo account; only the password differs between tests.
     */
    static HashMap<String, String> login(String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "demo@example.com");
        params.put("password", password);
        return params;
    }

    /**
     * The params go as a JSON body, the token as "Bearer <token>", and data.data comes back.
     */
    @Test
    public void postsJsonAndSendsTheToken() throws Exception {
        RestManager rest = new RestManager();
        // The login answer carries the token type and the access token in its first row.
        JSONArray token = rest.sendPostRequest(SERVER + "login", login("secret1"), false, null, null);
        assertEquals("Bearer", token.getJSONObject(0).getString("token_type"));
        JSONArray check = rest.sendRequest(SERVER, "check", HttpMethod.GET, new HashMap<String, String>(), true,
                "Bearer", token.getJSONObject(0).getString("access_token"));
        assertEquals("demo@example.com", check.getJSONObject(0).getString("email"));
    }

    /**
     * GET sends no body, so its params go in the query string; this server answers with it.
     */
    @Test
    public void getSendsItsParamsInTheQuery() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // Puts the raw query as the single row of data.data, quoted as a JSON string, so
            // getString(0) returns it unchanged.
            byte[] body = ("{\"response\": true, \"data\": {\"data\": [" + JSONObject.quote(exchange.getRequestURI().getRawQuery())
                    + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            HashMap<String, String> params = new HashMap<>();
            // The space and the ampersand must both be percent-encoded. A bare & would split the
            // value into a second parameter, and the space must become %20 rather than +.
            params.put("term", "a b&c");
            assertEquals("term=a%20b%26c", new RestManager().sendGetRequest("http://localhost:" + echo.getAddress().getPort() + "/tracks",
                    params, false, null, null).getString(0));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            echo.stop(0);
        }
    }

    @Test
    public void aFalseResponseIsEmptyAndErrorsThrow() throws Exception {
        RestManager rest = new RestManager();
        // A wrong password gives an empty array, not an exception.
        assertEquals(0, rest.sendPostRequest(SERVER + "login", login("wrong"), false, null, null).length());
        // An unknown bearer token makes the call throw, and the exception's message is Bad
        // credentials.
        assertEquals("Bad credentials", assertThrows(RestManagerException.class,
                () -> rest.sendGetRequest(SERVER + "check", new HashMap<String, String>(), true, "Bearer", "unknown")).getMessage());
        // A path that serves an image rather than JSON must also throw.
        assertThrows(RestManagerException.class,
                () -> rest.sendGetRequest(SERVER + "thumbs/t1.png", new HashMap<String, String>(), false, null, null));
    }
}
