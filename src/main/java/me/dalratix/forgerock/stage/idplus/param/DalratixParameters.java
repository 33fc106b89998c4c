package me.dalratix.forgerock.stage.idplus.param;

/**
 * JSON field names sent to Dalratix, also used as requirement property names and input keys.
 */
public final class DalratixParameters {

    public static final String FIRST_NAME = "firstName";
    /**
     * Must match IdPlusRequest's getSurName so the stored value and the request body share the
     * name "surName".
     */
    public static final String LAST_NAME = "surName";
    public static final String COUNTRY = "country";
    public static final String EMAIL = "email";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String PHYSICAL_ADDRESS = "physicalAddress";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String ZIP = "zip";

}
