package me.dalratix.forgerock.stage.idplus;

import org.forgerock.selfservice.core.config.StageConfig;

/**
 * Dalratix ID+ configuration.
 */
public final class IdPlusStageConfig implements StageConfig {

    /**
     * Fixed name this stage is reported under by getName.
     */
    private static final String NAME = "IdPlusStage";
    /**
     * No default; stays null until setApiKey is called, and is sent in the Authorization header of
     * every request.
     */
    private String apiKey;

    /**
     * Gets the Dalratix API key from config
     */
    public String getApiKey() {
        return apiKey;
    }

    /**
     * Sets the Dalratix API key in config.
     *
     * @param apiKey
     *         API key provided by Dalratix
     * @return this instance
     */
    public IdPlusStageConfig setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getProgressStageClassName() {
        // Links this configuration to IdPlusStage by fully qualified class name.
        return IdPlusStage.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return NAME;
    }

}
