package me.dalratix.forgerock.stage.idplus.country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ISO 3166 country, read from the JDK's own tables.
 */
public final class CountryCode {

    /**
     * Every country the JDK knows, in the order of Locale.getISOCountries.
     */
    private static final List<CountryCode> COUNTRIES = new ArrayList<>();

    static {
        // Filled once at class load, in the order of Locale.getISOCountries; lookups return the
        // first match in this order.
        for (String alpha2 : Locale.getISOCountries()) {
            COUNTRIES.add(new CountryCode(alpha2));
        }
    }

    private final String alpha2;
    private final String alpha3;
    private final String name;

    private CountryCode(String alpha2) {
        // A locale with only a country part, so the codes and name come from the JDK tables, e.g.
        // "US" gives "USA".
        Locale locale = new Locale("", alpha2);
        this.alpha2 = alpha2;
        this.alpha3 = locale.getISO3Country();
        // The name is always English, whatever the default locale, so findByName needs English
        // input.
        this.name = locale.getDisplayCountry(Locale.ENGLISH);
    }

    /**
     * Finds a country by its alpha-3 code.
     *
     * @param code
     *         alpha-3 code, e.g. "USA"
     * @return the country, or null when no country has that code
     */
    public static CountryCode getByCode(String code) {
        for (CountryCode country : COUNTRIES) {
            // Case-sensitive, so "usa" finds nothing, and a null code never matches.
            if (country.alpha3.equals(code)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Finds the countries whose English name is the given name, ignoring case.
     *
     * @param name
     *         whole English name, e.g. "Germany"
     * @return the matching countries, empty when there is none
     */
    public static List<CountryCode> findByName(String name) {
        List<CountryCode> found = new ArrayList<>();
        for (CountryCode country : COUNTRIES) {
            // Whole-name match, not prefix; a null name matches nothing and yields an empty list.
            if (country.name.equalsIgnoreCase(name)) {
                found.add(country);
            }
        }
        return found;
    }

    /**
     * Gets the ISO 3166-1 alpha-2 code.
     *
     * @return the alpha-2 code, e.g. "US"
     */
    public String getAlpha2() {
        return alpha2;
    }
}
