package me.dalratix.forgerock.stage.idplus;

import static org.forgerock.json.JsonValue.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.Map;

import org.forgerock.json.JsonValue;
import org.forgerock.json.resource.BadRequestException;
import org.forgerock.selfservice.core.ProcessContext;
import org.forgerock.selfservice.core.ProgressStage;

/**
 * Does the host's part for one try of the stage, and no more. Arguments: the API key, and a JSON
 * file {"user": {stored attributes}, "input": {submitted fields under the Dalratix names}}. Prints
 * the requirements, then whether the stage completed or the BadRequestException's message.
 */
public final class IdPlusStageExample {

    /**
     * Not instantiable; only static entry points.
     */
    private IdPlusStageExample() {
    }

    /**
     * Creates the stage from its config's class name, as the host does.
     *
     * @param config
     *         the stage configuration
     * @return a new stage
     * @throws ReflectiveOperationException
     *         when the class cannot be created
     */
    @SuppressWarnings("unchecked")
    static ProgressStage<IdPlusStageConfig> newStage(IdPlusStageConfig config) throws ReflectiveOperationException {
        // Loads whatever class the config names, so it needs a no-argument constructor. Only the
        // raw cast is checked at run time; the type argument is not.
        return (ProgressStage<IdPlusStageConfig>) Class.forName(config.getProgressStageClassName())
                .getDeclaredConstructor().newInstance();
    }

    /**
     * Runs the stage once.
     *
     * @param args
     *         API key and the JSON file's path
     * @throws Exception
     *         when the file cannot be read or the stage fails other than by a bad request
     */
    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // A missing argument ends the run with an index error.
        IdPlusStageConfig config = new IdPlusStageConfig().setApiKey(args[0]);
        ProgressStage<IdPlusStageConfig> stage = newStage(config);

        // The file's top level must be a JSON object to read as a Map.
        JsonValue file = json(mapper.readValue(new File(args[1]), Map.class));
        ProcessContext context = new JsonProcessContext(file.get("user"), file.get("input"));

        // Requirements are printed before advance, and both calls share one context.
        System.out.println(mapper.writerWithDefaultPrettyPrinter()
                .writeValueAsString(stage.gatherInitialRequirements(context, config).getObject()));
        try {
            stage.advance(context, config);
            System.out.println("Stage completed");
        } catch (BadRequestException e) {
            System.out.println(e.getMessage());
        }
    }
}
