// Stand-in for the BCM management library's constants, written from QW's calls.
package vmis.base;

import java.util.Map;

/**
 * CONST holds the BCM's fixed tables.
 */
public class CONST {

    /**
     * The default time zone of each region that the store's Country node offers.
     */
    private static final Map<String, String> DEFAULT_TIME_ZONES = Map.of(
        "North America",  "America/New_York",
        "United Kingdom", "Europe/London",
        "Germany",        "Europe/Berlin",
        "France",         "Europe/Paris",
        "Australia",      "Australia/Sydney",
        "Brazil",         "America/Sao_Paulo" );

    public static String getDefaultTimeZone(String region) {
        return DEFAULT_TIME_ZONES.get(region);
    }
}
