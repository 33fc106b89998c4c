/*
 * Carries the JSON body posted to the service. Jackson writes it through the getters plus the
 * annotated decision field, and NON_NULL drops any field left null, so absent optional fields are
 * omitted rather than sent as null.
 */
package me.dalratix.forgerock.stage.idplus.request;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IdPlusRequest {

    private String firstName;

    private String surName;

    private String country;

    private String email;

    private String mobileNumber;

    private String physicalAddress;

    private String city;

    private String state;

    private String zip;

    /**
     * A primitive, so forceRefresh is always written, true or false.
     */
    private boolean forceRefresh;

    /**
     * Filled by the constructor with the lowercased names of FRAUD and DECISION, giving
     * ["fraud","decision"]; the initial capacity of 1 simply grows.
     */
    private List<String> modules = new ArrayList<>(1);

    /**
     * No getter exists, so this annotation is what puts decision, always with withFraud true, in
     * the body.
     */
    @JsonProperty("decision")
    private Decision decision = new Decision(true);

    public IdPlusRequest(String firstName, String surName, String country, String email, String mobileNumber, String physicalAddress, String city, String state, String zip, boolean forceRefresh) {
        this.firstName = firstName;
        this.surName = surName;
        this.country = country;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.physicalAddress = physicalAddress;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.forceRefresh = forceRefresh;

        // The order of these adds sets the order of the serialized list.
        modules.add(Modules.FRAUD.toString().toLowerCase());
        modules.add(Modules.DECISION.toString().toLowerCase());
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSurName() {
        return surName;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPhysicalAddress() {
        return physicalAddress;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public List<String> getModules() {
        return modules;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }
}
