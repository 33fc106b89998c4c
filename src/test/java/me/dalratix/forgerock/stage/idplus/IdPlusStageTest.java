/*
 * Runs the stage against a loopback JDK HttpServer that answers each request at PATH with whatever
 * JSON is in answer, and records the Authorization header and body it received. The server's URL
 * is published in the dalratix.endpoint system property before any test runs and cleared
 * afterwards. The tests share the static answer and received fields, so each test sets answer
 * before advancing and reads what was sent right after that call. Refusals are checked by the
 * BadRequestException message.
 */
package me.dalratix.forgerock.stage.idplus;

import static org.forgerock.json.JsonValue.field;
import static org.forgerock.json.JsonValue.json;
import static org.forgerock.json.JsonValue.object;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.forgerock.json.JsonValue;
import org.forgerock.json.resource.BadRequestException;
import org.forgerock.selfservice.core.StageResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives IdPlusStage as the host does, against an ID+ service played by a JDK HTTP server.
 */
class IdPlusStageTest {

    private static final String API_KEY = "test-key";
    private static final String PATH = "/api/3.0/EmailAuthScore";
    private static final String ACCEPT = "{\"decision\":{\"response\":\"accept\"}}";

    private static HttpServer server;
    /**
     * Written by the server's handler thread and read by the test thread, hence volatile.
     */
    private static volatile String answer;
    private static volatile String receivedBody;
    private static volatile String receivedAuthorization;

    @BeforeAll
    static void startService() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default; the
        // loopback address keeps the service local.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            receivedAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            receivedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A test must set answer before the stage sends its request, since the handler sends
            // it back as is.
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The fixed length is sent with the headers, which must come before the body is
            // written.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The real port is read back from the bound address because port 0 was requested.
        System.setProperty("dalratix.endpoint", "http://127.0.0.1:" + server.getAddress().getPort() + PATH);
    }

    @AfterAll
    static void stopService() {
        server.stop(0);
        // Cleared so that code run later in the same JVM does not reach the stopped server.
        System.clearProperty("dalratix.endpoint");
    }

    private static StageResponse advance(JsonValue user, JsonValue input) throws Exception {
        IdPlusStageConfig config = new IdPlusStageConfig().setApiKey(API_KEY);
        // Each call builds a fresh stage by reflection, as the example does, with the same config.
        return IdPlusStageExample.newStage(config).advance(new JsonProcessContext(user, input), config);
    }

    private static String refusal(JsonValue input) {
        // The stored user is empty here, so every field must come from the input.
        return assertThrows(BadRequestException.class, () -> advance(json(object()), input)).getMessage();
    }

    private static JsonNode sentBody() throws Exception {
        return new ObjectMapper().readTree(receivedBody);
    }

    @Test
    void requirementsAskOnlyForWhatTheStoredUserLacks() throws Exception {
        IdPlusStageConfig config = new IdPlusStageConfig().setApiKey(API_KEY);
        JsonValue user = json(object(field("givenName", "Ada"), field("sn", "Lovelace"), field("mail", "ada@example.com")));
        JsonValue requirements = IdPlusStageExample.newStage(config).gatherInitialRequirements(
                new JsonProcessContext(user, json(object())), config);

        // The stored user already has givenName, sn and mail, so only country is still required,
        // while all six fields stay listed as properties.
        assertEquals(List.of("country"), requirements.get("required").asList(String.class));
        assertEquals(Set.of("country", "mobileNumber", "physicalAddress", "city", "state", "zip"),
                requirements.get("properties").keys());
    }

    @Test
    void acceptedDecisionCompletesTheStage() throws Exception {
        answer = ACCEPT;
        // The stored givenName and sn are expected under firstName and surName, and the alpha-3
        // input "USA" is expected to go out as alpha-2 "US".
        StageResponse response = advance(json(object(field("givenName", "Ada"), field("sn", "Lovelace"))),
                json(object(field("country", "USA"), field("email", "ada@example.com"))));

        assertFalse(response.hasRequirements());
        assertEquals("DalratixApiKey " + API_KEY, receivedAuthorization);
        JsonNode body = sentBody();
        assertEquals("Ada", body.get("firstName").asText());
        assertEquals("Lovelace", body.get("surName").asText());
        assertEquals("US", body.get("country").asText());
        assertEquals("ada@example.com", body.get("email").asText());
        // No mobile number was given, so the key must be left out of the body entirely.
        assertFalse(body.has("mobileNumber"));
        assertEquals("[\"fraud\",\"decision\"]", body.get("modules").toString());
        assertEquals("{\"withFraud\":true}", body.get("decision").toString());

        // A non-ASCII surname checks that the body survives the handler's UTF-8 decoding.
        advance(json(object(field("givenName", "Jan"), field("sn", "\u0141ukasiewicz"))),
                json(object(field("country", "PL"), field("email", "jan@example.com"))));
        assertEquals("\u0141ukasiewicz", sentBody().get("surName").asText());
    }

    @Test
    void otherAnswersAreRefused() throws Exception {
        JsonValue input = json(object(field("firstName", "Ada"), field("surName", "Lovelace"), field("country", "US"),
                field("email", "ada@example.com")));
        // A decision other than accept and an answer without any decision each give their own
        // message.
        answer = "{\"decision\":{\"response\":\"reject\"}}";
        assertEquals("Failed identity verification", refusal(input));
        answer = "{\"message\":\"forbidden\"}";
        assertEquals("Account does not have the decision permission", refusal(input));

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that was free and now has no
        // listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        String endpoint = System.getProperty("dalratix.endpoint");
        System.setProperty("dalratix.endpoint", "http://127.0.0.1:" + closedPort + PATH);
        try {
            assertEquals("Unable to contact identity verification service", refusal(input));
        } finally {
            // Restored in finally so that later tests still reach the server when the assertion
            // fails.
            System.setProperty("dalratix.endpoint", endpoint);
        }
    }

    @Test
    void inputRulesNameWhatIsMissing() throws Exception {
        answer = ACCEPT;
        assertEquals("First Name is missing", refusal(json(object(field("surName", "L"), field("country", "US")))));
        assertEquals("Last Name is missing", refusal(json(object(field("firstName", "A"), field("country", "US")))));
        assertEquals("Country is missing", refusal(json(object(field("firstName", "A"), field("surName", "L")))));
        // An address with a city but no zip is refused as incomplete, whereas below, the same
        // address with a zip and no email completes.
        assertEquals("Missing one or more of the required parameters", refusal(json(object(field("firstName", "A"),
                field("surName", "L"), field("country", "US"), field("physicalAddress", "1 Main St"),
                field("city", "Springfield")))));

        StageResponse response = advance(json(object()), json(object(field("firstName", "A"), field("surName", "L"),
                field("country", "US"), field("physicalAddress", "1 Main St"), field("zip", "12345"))));
        assertFalse(response.hasRequirements());
    }

    @Test
    void countryIsSentAsAlpha2WhenKnown() throws Exception {
        answer = ACCEPT;
        // Pairs of submitted and expected sent value: an English name matches in any case, an
        // alpha-2 code passes through, and an unknown code is sent unchanged.
        String[][] sent = {{"Germany", "DE"}, {"united kingdom", "GB"}, {"DE", "DE"}, {"XYZ", "XYZ"}};
        for (String[] country : sent) {
            advance(json(object()), json(object(field("firstName", "A"), field("surName", "L"),
                    field("country", country[0]), field("email", "a@example.com"))));
            // The submitted value is the assertion message, so a failure names its case.
            assertEquals(country[1], sentBody().get("country").asText(), country[0]);
        }
    }
}
