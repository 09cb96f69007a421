package io.norterio.app;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpClientErrorException;

import java.util.HashMap;

import io.norterio.app.net.RestManager;
import io.norterio.app.net.RestManagerException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RestManagerTest extends AppTest {
    static final String SERVER = RuntimeEnvironment.getApplication().getString(R.string.server_url);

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
        JSONArray token = rest.sendPostRequest(SERVER + "login", login("secret1"), false, null, null);
        assertEquals("Bearer", token.getJSONObject(0).getString("token_type"));
        JSONArray check = rest.sendRequest(SERVER, "check", HttpMethod.GET, new HashMap<String, String>(), true,
                "Bearer", token.getJSONObject(0).getString("access_token"));
        assertEquals("demo@example.com", check.getJSONObject(0).getString("email"));
    }

    @Test
    public void aFalseResponseIsEmptyAndErrorsThrow() throws Exception {
        RestManager rest = new RestManager();
        assertEquals(0, rest.sendPostRequest(SERVER + "login", login("wrong"), false, null, null).length());
        assertThrows(HttpClientErrorException.class,
                () -> rest.sendGetRequest(SERVER + "check", new HashMap<String, String>(), true, "Bearer", "unknown"));
        assertThrows(RestManagerException.class,
                () -> rest.sendGetRequest(SERVER + "thumbs/t1.png", new HashMap<String, String>(), false, null, null));
    }
}
