package me.dalratix.forgerock.stage.idplus.client;

import java.io.IOException;

import me.dalratix.forgerock.stage.idplus.request.IdPlusRequest;
import me.dalratix.forgerock.stage.idplus.request.IdPlusRequestBuilder;
import me.dalratix.forgerock.stage.idplus.request.IdPlusResponseParser;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.forgerock.json.resource.BadRequestException;

/**
 *
 * Client for making requests to Dalratix ID Plus
 */
public class IdPlusClient {

    private CloseableHttpClient client;
    private String apiKey;
    private String endpoint;

    /**
     * The HTTP client is shared and owned by the caller.
     */
    public IdPlusClient(CloseableHttpClient client, String apiKey, String endpoint) {
        this.client = client;
        this.apiKey = apiKey;
        this.endpoint = endpoint;
    }

    /**
     * Makes a call to Dalratix ID Plus endpoint, blocking until the response is received
     * @param request
     * @throws BadRequestException for IOException
     * @return the decision response value
     */
    public String requestDecision(IdPlusRequest request) throws BadRequestException {

        IdPlusRequestBuilder builder = new IdPlusRequestBuilder(endpoint, apiKey);
        try {
            HttpPost apiRequest = builder.build(request);

            // Blocks until the service answers; any status code reaches the parser, which rejects
            // a body without a decision node.
            try (CloseableHttpResponse apiResponse = client.execute(apiRequest)) {
                return IdPlusResponseParser.getInstance().parseResponse(apiResponse.getEntity().getContent());
            }

        } catch(BadRequestException badRequest) {
            // The parser's own BadRequestException is an IOException too; it passes through unchanged.
            throw badRequest;
        } catch(IOException io) {
            // Connection failures and unreadable JSON both surface as this one error.
            throw new BadRequestException("Unable to contact identity verification service", io);
        }


    }


}
