/*
 * Sends an HTTP request through Spring's RestTemplate and returns a JSON array taken from the
 * reply. The GET and POST helpers and the three-argument-URL overload all pass down to the full
 * sendRequest, which turns the params map into a JSON body (and, for GET, a query string) and adds
 * an Authorization header when asked. A 200 reply must have the shape {"response": bool, "data":
 * {"data": [...]}}. Other statuses and JSON parse errors all surface as RestManagerException.
 */
package io.norterio.app.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestManager {
    
    public JSONArray sendGetRequest(String request, HashMap<String, String> params,
            Boolean auth, String tokenType, String accessToken) throws RestManagerException {
        return this.sendRequest(request, HttpMethod.GET, params, auth, tokenType, accessToken);
    }
    
    public JSONArray sendPostRequest(String request, HashMap<String, String> params,
            Boolean auth, String tokenType, String accessToken) throws RestManagerException {
        return this.sendRequest(request, HttpMethod.POST, params, auth, tokenType, accessToken);
    }
    
    public JSONArray sendRequest(String request, HttpMethod method, HashMap<String, String> params,
            Boolean auth, String tokenType, String accessToken) throws RestManagerException {
        String serverUrl = "";
        // With an empty server URL, request must already be a complete URL, since the two are only
        // concatenated.
        return this.sendRequest(serverUrl, request, method, params, auth, tokenType, accessToken);
        
    }
    
    public JSONArray sendRequest(String serverUrl, String request, HttpMethod method,
            HashMap<String, String> params, Boolean auth, String tokenType, String accessToken) 
            throws RestManagerException {
        // No slash is added between the parts, so base "/api" plus request "/items" gives
        // "/api/items", while "items" would give "/apiitems".
        String postUrl = serverUrl + request;
        try {
            JSONObject requestParams = new JSONObject();
            UriComponentsBuilder url = UriComponentsBuilder.fromUriString(postUrl);
            // Every param becomes a string-valued field of one JSON object; no params give the
            // body "{}". GET sends no body, so there the params go in the query string.
            for (Map.Entry<String, String> element : params.entrySet()){
                requestParams.put(element.getKey(), element.getValue());
                if (method == HttpMethod.GET)
                    url.queryParam(element.getKey(), element.getValue());
            }
            
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.parseMediaType("application/json;charset=utf-8"));
            headers.set("Accept", "application/json");
            
            // auth is unboxed here, so a null Boolean throws NullPointerException rather than
            // skipping the header.
            if (auth) {
                // Token type and token are joined by one space, so "Bearer" and "abc" give "Bearer
                // abc".
                headers.set("Authorization", tokenType + " " + accessToken);
            }
            HttpEntity<String> entity = new HttpEntity<>(requestParams.toString(), headers);
            
            // A new template is built on each call, so calls share no client state.
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
            // An error status is no exception for the template, so the branches below handle it.
            restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
                @Override
                protected boolean hasError(HttpStatus statusCode) {
                    return false;
                }
            });
            // encode() percent-encodes the query parameters added for GET before the request is
            // sent.
            ResponseEntity<String> restResponse = restTemplate.exchange(url.build().encode().toUri(), method, entity, String.class);
            if (restResponse.getStatusCode() == HttpStatus.OK) {
                JSONObject response = new JSONObject(restResponse.getBody());
        
                // A missing or non-boolean "response" key throws JSONException, which the catch
                // below rethrows as RestManagerException.
                boolean status = response.getBoolean("response");
                // A false "response" flag yields an empty result instead of an error
                if (status) {
                    // The array sits two levels deep, under data and then data again.
                    return response.getJSONObject("data").getJSONArray("data");
                } else {
                    return new JSONArray();
                }
                
            } else if (restResponse.getStatusCode() == HttpStatus.UNAUTHORIZED){
                // Only 401 gets this message; other failures fall to the generic branch.
                throw new RestManagerException("Bad credentials");
            } else {    
                // Any status other than 200 or 401 lands here, including other 2xx codes such as
                // 201.
                throw new RestManagerException("HTTP error. Status code: "
                        +restResponse.getStatusCode());
            }
        } catch (JSONException e) {
            // Carries the JSONException's message and its cause, not the JSONException itself.
            throw new RestManagerException(e.getMessage(), e.getCause());
        }
    }
}
