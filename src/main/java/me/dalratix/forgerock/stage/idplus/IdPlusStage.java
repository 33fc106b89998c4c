/*
 * Runs an identity check as a self-service progress stage in two steps. gatherInitialRequirements
 * asks only for the fields the stored user record lacks: first name, last name and country are
 * required, and the rest are optional. advance then resolves each field from the stored record
 * first and the submitted input second, validates the fields, turns the country into a two-letter
 * code, and posts the request through IdPlusClient. The stage passes only when the service's
 * decision equals the lowercased text of DecisionResult.ACCEPT; any other outcome or a failed call
 * ends in BadRequestException.
 */
package me.dalratix.forgerock.stage.idplus;

import java.util.Map;

import me.dalratix.forgerock.stage.idplus.client.IdPlusClient;
import me.dalratix.forgerock.stage.idplus.country.CountryCode;
import me.dalratix.forgerock.stage.idplus.param.ContextParamExtractor;
import me.dalratix.forgerock.stage.idplus.param.ContextParamsFactory;
import me.dalratix.forgerock.stage.idplus.param.DalratixParameters;
import me.dalratix.forgerock.stage.idplus.request.IdPlusRequest;
import me.dalratix.forgerock.stage.idplus.response.DecisionResult;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.forgerock.json.JsonValue;
import org.forgerock.json.resource.BadRequestException;
import org.forgerock.json.resource.ResourceException;
import org.forgerock.selfservice.core.ProcessContext;
import org.forgerock.selfservice.core.ProgressStage;
import org.forgerock.selfservice.core.StageResponse;
import org.forgerock.selfservice.core.util.RequirementsBuilder;

/**
 * ID Plus progress stage.
 *
 */
public final class IdPlusStage implements ProgressStage<IdPlusStageConfig> {

    /**
     * One minimal HTTP client is created per stage instance and reused by every advance call,
     * which wraps it in a fresh IdPlusClient.
     */
    private final CloseableHttpClient httpClient = HttpClients.createMinimal();
    /**
     * Read once, when the stage is constructed, from the dalratix.endpoint system property, so
     * changing the property later does not affect an existing stage.
     */
    private final String httpEndpoint = System.getProperty("dalratix.endpoint",
            "https://service.dalratix.com/api/3.0/EmailAuthScore");

    /**
     * {@inheritDoc}
     */
    @Override
    public JsonValue gatherInitialRequirements(ProcessContext context, IdPlusStageConfig config) {
        RequirementsBuilder requirementsBuilder = RequirementsBuilder.newInstance("Identify Verification");

        // Values already stored on the user are keyed by Dalratix field names, so any field found
        // there is not asked for again.
        Map<String, JsonValue> contextParameters = ContextParamsFactory.get(context);

        // These three are marked required because advance rejects the request when any of them is
        // missing.
        if (contextParameters.get(DalratixParameters.FIRST_NAME) == null) {
            requirementsBuilder.addRequireProperty(DalratixParameters.FIRST_NAME, "First Name");
        }
        if (contextParameters.get(DalratixParameters.LAST_NAME) == null) {
            requirementsBuilder.addRequireProperty(DalratixParameters.LAST_NAME, "Last Name");
        }
        if (contextParameters.get(DalratixParameters.COUNTRY) == null) {
            requirementsBuilder.addRequireProperty(DalratixParameters.COUNTRY, "Country");
        }
        //Fields that can be missing will be optionally prompted
        if (contextParameters.get(DalratixParameters.EMAIL) == null) {
            requirementsBuilder.addProperty(DalratixParameters.EMAIL, "Email");
        }
        if (contextParameters.get(DalratixParameters.MOBILE_NUMBER) == null) {
            requirementsBuilder.addProperty(DalratixParameters.MOBILE_NUMBER, "Phone Number");
        }
        if (contextParameters.get(DalratixParameters.PHYSICAL_ADDRESS) == null) {
            requirementsBuilder.addProperty(DalratixParameters.PHYSICAL_ADDRESS, "Postal Address");
        }
        if (contextParameters.get(DalratixParameters.CITY) == null) {
            requirementsBuilder.addProperty(DalratixParameters.CITY, "City");
        }
        if (contextParameters.get(DalratixParameters.STATE) == null) {
            requirementsBuilder.addProperty(DalratixParameters.STATE, "State");
        }
        if (contextParameters.get(DalratixParameters.ZIP) == null) {
            requirementsBuilder.addProperty(DalratixParameters.ZIP, "Postal Code");
        }

        return requirementsBuilder.build();
    }

    /**
     * Performs Dalratix ID+ verification against data bundled
     */
    @Override
    public StageResponse advance(ProcessContext context, IdPlusStageConfig config) throws ResourceException {
        // The stored map is rebuilt here rather than kept from gatherInitialRequirements, so it
        // reflects the user state at advance time.
        Map<String, JsonValue> contextParameters = ContextParamsFactory.get(context);
        ContextParamExtractor extractor = new ContextParamExtractor(context, contextParameters);

        JsonValue firstName = extractor.get(DalratixParameters.FIRST_NAME);
        JsonValue lastName = extractor.get(DalratixParameters.LAST_NAME);
        JsonValue country = extractor.get(DalratixParameters.COUNTRY);
        JsonValue email = extractor.get(DalratixParameters.EMAIL);
        JsonValue mobileNumber = extractor.get(DalratixParameters.MOBILE_NUMBER);
        JsonValue physicalAddress = extractor.get(DalratixParameters.PHYSICAL_ADDRESS);
        JsonValue city = extractor.get(DalratixParameters.CITY);
        JsonValue state = extractor.get(DalratixParameters.STATE);
        JsonValue zip = extractor.get(DalratixParameters.ZIP);
        // Always true, so every request is built with forceRefresh set.
        boolean forceRefresh = true;

        // The checks run in this order, so a request missing both names reports only the first
        // name.
        if (firstName.isNull()) {
            throw new BadRequestException("First Name is missing");
        }
        if (lastName.isNull()) {
            throw new BadRequestException("Last Name is missing");
        }
        if (country.isNull()) {
            throw new BadRequestException("Country is missing");
        }

        //Either one of these params is required (individually or combination)
        if ( email.isNull() && mobileNumber.isNull() &&
             ((physicalAddress.isNull() || city.isNull() || state.isNull())) &&
                ((physicalAddress.isNull() || zip.isNull())) ) {
            // Reached only when none of these sets is complete: email; mobile number; address with
            // city and state; or address with zip. For example, address plus zip alone passes,
            // while address plus city without state or zip fails.
            throw new BadRequestException("Missing one or more of the required parameters");
        }
        // Three-letter values that getByCode recognises become alpha-2; longer values are looked
        // up as country names and the first match is used; anything else, such as a two-letter or
        // unmatched value, is sent unchanged.
        String normalizedCountry = country.asString();
        if (normalizedCountry.length() == 3 && CountryCode.getByCode(normalizedCountry) != null) {
            normalizedCountry = CountryCode.getByCode(normalizedCountry).getAlpha2();
        } else if (normalizedCountry.length() > 3 && CountryCode.findByName(normalizedCountry).size() > 0) {
            normalizedCountry = CountryCode.findByName(normalizedCountry).get(0).getAlpha2();
        }
        String apiKey = config.getApiKey();
        IdPlusRequest request = new IdPlusRequest(
                firstName.asString(),
                lastName.asString(),
                normalizedCountry,
                email.asString(),
                mobileNumber.asString(),
                physicalAddress.asString(),
                city.asString(),
                state.asString(),
                zip.asString(),
                forceRefresh);

        // Shares the stage's HTTP client; requestDecision blocks until the service answers.
        IdPlusClient idPlusClient = new IdPlusClient(httpClient, apiKey, httpEndpoint);

        String decision = idPlusClient.requestDecision(request);

        // The equals check is case-sensitive, so the decision must match the lowercased ACCEPT
        // text exactly.
        if (decision.equals(DecisionResult.ACCEPT.toString().toLowerCase())) {
            return StageResponse.newBuilder()
                    .build();
        } else {
            // Any other decision, including a differently cased accept, is reported as a bad
            // request.
            throw new BadRequestException("Failed identity verification");
        }
    }

}
