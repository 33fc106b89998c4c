package me.dalratix.forgerock.stage.idplus.param;

import java.util.HashMap;
import java.util.Map;

import org.forgerock.json.JsonValue;
import org.forgerock.selfservice.core.ProcessContext;

/**
 * Reads the "user" object from the process state and renames its stored attributes to Dalratix field
 * names.
 */
public class ContextParamsFactory {

    /**
     * Stored user attribute names. Package-private so ContextParamExtractor can use them. For
     * example, givenName is returned as firstName and sn as surName.
     */
    final static String DEFAULT_FIRST_NAME = "givenName";
    final static String DEFAULT_LAST_NAME = "sn";
    final static String DEFAULT_COUNTRY = "country";
    final static String DEFAULT_EMAIL = "mail";
    final static String DEFAULT_MOBILE_NUMBER = "telephoneNumber";
    final static String DEFAULT_PHYSICAL_ADDRESS = "postalAddress";
    final static String DEFAULT_CITY = "city";
    final static String DEFAULT_STATE = "stateProvince";
    final static String DEFAULT_ZIP = "postalCode";


    /**
     * Generates a list of context parameters by NOT applying Dalratix request parameters (eg {@link DalratixParameters})
     * instead using ForgeRock persistence layer's end result actual attribute
     * @param context of the ForgeRock auth tree
     * @return a map of Dalratix request field name to existing persisted values
     */
    public static Map<String, JsonValue> get(ProcessContext context)  {
        // Only non-null attributes are added, so a key absent from this map means the value must
        // come from user input and gatherInitialRequirements will prompt for it.
        Map<String, JsonValue> foundContextParams = new HashMap<>();

        JsonValue user = context.getState("user");
        if (user.get(DEFAULT_FIRST_NAME).isNotNull()) {
            foundContextParams.put(DalratixParameters.FIRST_NAME, user.get(DEFAULT_FIRST_NAME));
        }
        if (user.get(DEFAULT_LAST_NAME).isNotNull()) {
            foundContextParams.put(DalratixParameters.LAST_NAME, user.get(DEFAULT_LAST_NAME));
        }
        if (user.get(DEFAULT_COUNTRY).isNotNull()) {
            foundContextParams.put(DalratixParameters.COUNTRY, user.get(DEFAULT_COUNTRY));
        }
        if (user.get(DEFAULT_EMAIL).isNotNull()) {
            foundContextParams.put(DalratixParameters.EMAIL, user.get(DEFAULT_EMAIL));
        }
        if (user.get(DEFAULT_MOBILE_NUMBER).isNotNull()) {
            foundContextParams.put(DalratixParameters.MOBILE_NUMBER, user.get(DEFAULT_MOBILE_NUMBER));
        }
        if (user.get(DEFAULT_PHYSICAL_ADDRESS).isNotNull()) {
            foundContextParams.put(DalratixParameters.PHYSICAL_ADDRESS, user.get(DEFAULT_PHYSICAL_ADDRESS));
        }
        if (user.get(DEFAULT_CITY).isNotNull()) {
            foundContextParams.put(DalratixParameters.CITY, user.get(DEFAULT_CITY));
        }
        if (user.get(DEFAULT_STATE).isNotNull()) {
            foundContextParams.put(DalratixParameters.STATE, user.get(DEFAULT_STATE));
        }
        if (user.get(DEFAULT_ZIP).isNotNull()) {
            foundContextParams.put(DalratixParameters.ZIP, user.get(DEFAULT_ZIP));
        }

        return foundContextParams;
    }

}
