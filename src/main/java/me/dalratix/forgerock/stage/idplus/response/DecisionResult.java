package me.dalratix.forgerock.stage.idplus.response;

/**
 * Decisions of the ID+ service. Compared in lower case with the answer's decision.response, so
 * ACCEPT stands for "accept".
 */
public enum DecisionResult {
    /**
     * Its lower-cased name "accept" is matched against decision.response.
     */
    ACCEPT;
}
