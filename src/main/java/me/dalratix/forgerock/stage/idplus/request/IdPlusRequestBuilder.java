/*
 * Turns an IdPlusRequest into a ready-to-send POST to the configured endpoint, carrying the API
 * key in the Authorization header and the request as a UTF-8 JSON body.
 */
package me.dalratix.forgerock.stage.idplus.request;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class IdPlusRequestBuilder {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * The trailing space separates the scheme from the key, giving "DalratixApiKey <key>".
     */
    private static final String DALRATIX_KEY_HEADER = "DalratixApiKey ";
    /**
     * Shared by every builder instance and used only to serialize.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private String apiKey;
    private String endpoint;

    public IdPlusRequestBuilder(String endpoint, String apiKey) {
        this.apiKey = apiKey;
        this.endpoint = endpoint;
    }

    public HttpPost build(IdPlusRequest request) throws IOException {
        HttpPost postRequest = new HttpPost(endpoint);
        // A null key yields the header text "DalratixApiKey null".
        postRequest.addHeader(AUTHORIZATION_HEADER, DALRATIX_KEY_HEADER + apiKey);
        // Set on the request because StringEntity would otherwise label the body
        // text/plain.
        postRequest.setHeader("Content-Type", "application/json");

        // Serialization errors are IOExceptions, which IdPlusClient reports as an inability to
        // contact the service.
        String jsonBody = OBJECT_MAPPER.writeValueAsString(request);
        HttpEntity entity = new StringEntity(jsonBody, StandardCharsets.UTF_8);
        postRequest.setEntity(entity);

        return postRequest;
    }


}
