/*
 * Supplies advance with one value per Dalratix field. get looks the field up in the map built by
 * ContextParamsFactory, which is keyed by Dalratix names, and falls back to the submitted input
 * under that same name, so a stored value wins over anything the user types.
 */
package me.dalratix.forgerock.stage.idplus.param;

import java.util.HashMap;
import java.util.Map;

import org.forgerock.json.JsonValue;
import org.forgerock.selfservice.core.ProcessContext;

/**
 * Resolves one Dalratix field, preferring the stored user value over the submitted input under the
 * same name.
 */
public class ContextParamExtractor {

    final ProcessContext context;
    final Map<String, JsonValue> existingParameters;
    /**
     * Dalratix field name to stored user attribute name, filled once by the constructor.
     */
    final Map<String, String> paramNameMapping = new HashMap<>();

    public ContextParamExtractor(ProcessContext context, Map<String, JsonValue> existingParameters) {
        this.existingParameters = existingParameters;
        this.context = context;
        buildParamMap();
    }

    private void buildParamMap() {
        paramNameMapping.put(DalratixParameters.FIRST_NAME, ContextParamsFactory.DEFAULT_FIRST_NAME);
        paramNameMapping.put(DalratixParameters.LAST_NAME, ContextParamsFactory.DEFAULT_LAST_NAME);
        paramNameMapping.put(DalratixParameters.COUNTRY, ContextParamsFactory.DEFAULT_COUNTRY);
        paramNameMapping.put(DalratixParameters.EMAIL, ContextParamsFactory.DEFAULT_EMAIL);
        paramNameMapping.put(DalratixParameters.MOBILE_NUMBER, ContextParamsFactory.DEFAULT_MOBILE_NUMBER);
        paramNameMapping.put(DalratixParameters.PHYSICAL_ADDRESS, ContextParamsFactory.DEFAULT_PHYSICAL_ADDRESS);
        paramNameMapping.put(DalratixParameters.CITY, ContextParamsFactory.DEFAULT_CITY);
        paramNameMapping.put(DalratixParameters.STATE, ContextParamsFactory.DEFAULT_STATE);
        paramNameMapping.put(DalratixParameters.ZIP, ContextParamsFactory.DEFAULT_ZIP);
    }

    /**
     * advance calls isNull on the result without a Java null check, so it depends on the input
     * lookup returning a JsonValue even for absent keys.
     */
    public JsonValue get(String param) {
        JsonValue existingParam = existingParameters.get(param);
        // Only an absent key falls through; ContextParamsFactory stores no null-valued entries, so
        // any stored entry holds a value.
        if (existingParam == null) {
            existingParam = context.getInput().get(param);
        }
        return existingParam;
    }
}
