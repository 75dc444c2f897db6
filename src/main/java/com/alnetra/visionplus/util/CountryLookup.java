/*
 * Finds which country contains a latitude/longitude point by testing it against polygons from a
 * GeoJSON raw resource named countries. The constructor reads that resource, keeps its features
 * array, and builds a map from uppercase three-letter ISO country codes to Locales. findCountryAt
 * walks the features in order, tests each polygon's outer ring with containsPoint, and turns the
 * first matching feature's id into a two-letter code through that map. isEuCountry is a separate
 * static check of a two-letter code against a fixed list.
 */
package com.alnetra.visionplus.util;

import android.content.Context;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryLookup {
    /**
     * Checked with contains, so a match must be exact and is case-sensitive: "DE" is in the list
     * and "de" is not.
     */
    private static final List euCountryCodes =
            Arrays.asList(
                    "AL",
                    "AD",
                    "AT",
                    "BY",
                    "BE",
                    "BA",
                    "BG",
                    "HR",
                    "CY",
                    "CZ",
                    "DK",
                    "EE",
                    "FO",
                    "FI",
                    "FR",
                    "DE",
                    "GI",
                    "GR",
                    "HU",
                    "IS",
                    "IE",
                    "IM",
                    "IT",
                    "RS",
                    "LV",
                    "LI",
                    "LT",
                    "LU",
                    "MK",
                    "MT",
                    "MD",
                    "MC",
                    "ME",
                    "NL",
                    "NO",
                    "PL",
                    "PT",
                    "RO",
                    "SM",
                    "RS",
                    "SK",
                    "SI",
                    "ES",
                    "SE",
                    "CH",
                    "UA",
                    "GB",
                    "VA",
                    "RS");
    /**
     * Stays null if reading or parsing fails; findCountryAt then returns null for every position.
     */
    private JSONArray features = null;
    /**
     * Keyed by the uppercase ISO3 code, for example "DEU" maps to the Locale for "DE".
     */
    private Map countryByIso3 = null;

    public CountryLookup(Context context) {
        try {
            // If this throws one of the caught exceptions, loadCountryIndex never runs, and both
            // fields stay null.
            features = (new JSONObject(readCountriesJson(context))).getJSONArray("features");
            loadCountryIndex();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEuCountry(String isoCountry) {
        return euCountryCodes.contains(isoCountry);
    }

    /**
     * Returns null when the id is not a known ISO3 code. The id is looked up exactly as given,
     * while the keys were uppercased.
     */
    private String getCountryCodeFromIso3(String countryIso3) {
        Locale l = (Locale) countryByIso3.get(countryIso3);
        return l == null ? null : l.getCountry();
    }

    private void loadCountryIndex() {
        // getISOCountries gives two-letter codes; each one becomes a country-only Locale, whose
        // getISO3Country supplies the key.
        String[] countries = Locale.getISOCountries();
        countryByIso3 = new HashMap<>(countries.length);

        for (String countryCode : countries) {
            Locale loc = new Locale("", countryCode);
            countryByIso3.put(loc.getISO3Country().toUpperCase(), loc);
        }
    }

    /**
     * Even-odd ray test: a ray runs from the point toward increasing x, and each edge that
     * straddles the point's y and crosses the ray to its right flips c. An odd number of flips
     * means the point is inside. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5),
     * only the edge at x = 10 crosses to the right of 5, so c ends true.
     */
    private boolean containsPoint(JSONArray polygonPoints, PointF point) {
        int polygonSides = polygonPoints.length();
        double[] xPoly = new double[polygonSides];
        double[] yPoly = new double[polygonSides];

        // Get test point coordinates
        double x2 = point.y;
        double y2 = point.x;

        // Create arrays, one for polygon's x coordinates, one for y.
        for (int i = 0; i < polygonSides; i++) {
            try {
                // An entry that fails to parse leaves 0, 0 in its slot, and the test goes on.
                JSONArray coords = polygonPoints.getJSONArray(i);
                double x = coords.getDouble(0);
                double y = coords.getDouble(1);

                xPoly[i] = x;
                yPoly[i] = y;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        int i, j;
        boolean c = false;
        // j trails i by one and starts at the last vertex, so every edge, including the closing
        // one from the last vertex to the first, is tested once.
        for (i = 0, j = polygonSides - 1; i < polygonSides; j = i++) {
            // The straddle test runs first, so the division only happens when yPoly[i] and
            // yPoly[j] differ and the divisor is not zero.
            if ((yPoly[i] > y2) != (yPoly[j] > y2)
                    && (x2 < (xPoly[j] - xPoly[i]) * (y2 - yPoly[i]) / (yPoly[j] - yPoly[i])
                            + xPoly[i])) {
                c = !c;
            }
        }

        return c;
    }

    private String readCountriesJson(Context context) {
        String geoJson = null;

        try {
            int raw = context.getResources().getIdentifier("countries", "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(raw);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            geoJson = new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
        }

        return geoJson;
    }

    /**
     * Returns null for a null position, when the data failed to load, when no polygon contains the
     * point, or when the matching id has no ISO3 mapping. Features are tested in file order, and
     * the first match wins.
     */
    public String findCountryAt(LatLng position) {
        String isoCode = null;

        if (position == null || features == null) {
            return isoCode;
        }

        try {
            for (int i = 0; i < features.length(); i++) {
                JSONObject features_object = features.getJSONObject(i);
                JSONObject geometry_object = features_object.getJSONObject("geometry");
                String geometryType = geometry_object.getString("type");
                JSONArray geoArray = geometry_object.getJSONArray("coordinates");

                if (geometryType.equals("Polygon")) {
                    // Only ring 0, the outer boundary, is tested. Inner rings are not, so a point
                    // inside a hole still matches the feature.
                    JSONArray polygonPoints = geoArray.getJSONArray(0);
                    // Latitude and longitude are narrowed to float here before the test.
                    if (containsPoint(polygonPoints, new PointF((float) position.latitude, (float) position.longitude))) {
                        isoCode = features_object.getString("id");
                        break;
                    }
                } else if (geometryType.equals("MultiPolygon")) {
                    // Each polygon in the MultiPolygon has its outer ring tested. The inner break
                    // only leaves this loop, so the isoCode check below also stops the feature
                    // loop.
                    for (int j = 0; j < geoArray.length(); j++) {
                        JSONArray polygonPoints = geoArray.getJSONArray(j).getJSONArray(0);
                        if (containsPoint(polygonPoints, new PointF((float) position.latitude, (float) position.longitude))) {
                            isoCode = features_object.getString("id");
                            break;
                        }
                    }
                    if (isoCode != null) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the search; isoCode is only assigned right before a break, so it
            // is still null here.
            e.printStackTrace();
        }

        if (isoCode != null) {
            isoCode = getCountryCodeFromIso3(isoCode);
        }
        return isoCode;
    }
}
