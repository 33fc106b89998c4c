/*
 * Reads the service's reply and pulls out the decision text. The single eager instance holds no
 * state, so callers share it through getInstance.
 */
package me.dalratix.forgerock.stage.idplus.request;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.forgerock.json.resource.BadRequestException;

public class IdPlusResponseParser {

    private static final String NEW_LINE = "\n";

    private static IdPlusResponseParser ourInstance = new IdPlusResponseParser();

    private static final String MISSING_DECISION_NODE =
            "Account does not have the decision permission";

    public static IdPlusResponseParser getInstance() {
        return ourInstance;
    }

    private IdPlusResponseParser() {
    }

    /**
     * Gets the decision result and returns the string value of "response"
     * @param jsonResponseStream
     * @return string value of the result
     * @throws IOException
     * @throws BadRequestException when the node is missing
     */
    public String parseResponse(InputStream jsonResponseStream) throws IOException {
        // Reads the whole body into memory and rejoins its lines with newlines; the reader uses
        // the platform default charset.
        String result = new BufferedReader(new InputStreamReader(jsonResponseStream)).lines().collect(Collectors.joining(NEW_LINE));

        ObjectMapper mapper = new ObjectMapper();
        // Malformed JSON throws an IOException here, which IdPlusClient turns into its contact
        // error.
        JsonNode actualObj = mapper.readTree(result);

        JsonNode decisionResult = actualObj.get("decision");
        if (decisionResult == null) {
            throw new BadRequestException(MISSING_DECISION_NODE);
        }
        // For a body like {"decision":{"response":"x"}} this returns "x"; a non-text response such
        // as 1 comes back as "1".
        return decisionResult.get("response").asText();
    }
}
