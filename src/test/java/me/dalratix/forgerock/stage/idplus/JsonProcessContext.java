package me.dalratix.forgerock.stage.idplus;

import static org.forgerock.json.JsonValue.field;
import static org.forgerock.json.JsonValue.json;
import static org.forgerock.json.JsonValue.object;

import org.forgerock.json.JsonValue;
import org.forgerock.json.resource.Request;
import org.forgerock.selfservice.core.ProcessContext;
import org.forgerock.services.context.Context;

/**
 * The host's part of a process context, as small as the stage needs: a state that holds the stored
 * "user", and the input the person submitted.
 */
public final class JsonProcessContext implements ProcessContext {

    private final JsonValue state;
    private final JsonValue input;

    /**
     * Creates a context whose state holds the stored user.
     *
     * @param user
     *         stored user attributes, e.g. {"givenName": ...}
     * @param input
     *         submitted fields under the Dalratix names
     */
    public JsonProcessContext(JsonValue user, JsonValue input) {
        // The user is stored under "user" as a plain object, so getState("user") returns it.
        this.state = json(object(field("user", user.getObject())));
        this.input = input;
    }

    @Override
    public Context getRequestContext() {
        // These return null, so a stage that needs them fails here.
        return null;
    }

    @Override
    public Request getRequest() {
        return null;
    }

    @Override
    public String getStageTag() {
        return null;
    }

    @Override
    public JsonValue getInput() {
        return input;
    }

    @Override
    public boolean containsState(String key) {
        return state.isDefined(key);
    }

    @Override
    public JsonValue getState(String key) {
        return state.get(key);
    }

    @Override
    public void putState(String key, Object value) {
        // Later getState and containsState calls see what is put here.
        state.put(key, value);
    }

    @Override
    public void putSuccessAddition(String key, Object value) {
        // Throws so that a stage calling it fails the test instead of the value being dropped.
        throw new UnsupportedOperationException("no success additions in this context");
    }
}
