/*
 * Serialized as the request's decision object, e.g. {"withFraud":true}, through the isWithFraud
 * getter.
 */
package me.dalratix.forgerock.stage.idplus.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

@JsonAutoDetect
public class Decision {

    private final boolean withFraud;

    public Decision(boolean withFraud) {
        this.withFraud = withFraud;
    }

    public boolean isWithFraud() {
        return withFraud;
    }
}
