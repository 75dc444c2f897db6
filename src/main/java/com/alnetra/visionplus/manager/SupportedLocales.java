/*
 * Builds a shared list of 31 locales once, when the class loads, and sorts it by each locale's
 * display name in Litchi.appLocale.
 */
package com.alnetra.visionplus.manager;

import com.alnetra.visionplus.Litchi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public abstract class SupportedLocales
{
    /**
     * Declared as a raw ArrayList, so callers get elements as Object and must cast them to Locale.
     */
    public static ArrayList locales = new ArrayList<Locale>();

    static
    {
        locales.add(new Locale("de"));
        locales.add(new Locale("ru"));
        locales.add(new Locale("fr"));
        locales.add(new Locale("es"));
        locales.add(new Locale("pt", "BR"));
        locales.add(new Locale("pt", "PT"));
        locales.add(new Locale("nl"));
        locales.add(new Locale("it"));
        locales.add(new Locale("sv"));
        locales.add(new Locale("no", "NO"));
        locales.add(new Locale("da"));
        locales.add(new Locale("iw"));
        locales.add(new Locale("cs"));
        locales.add(new Locale("af"));
        locales.add(new Locale("ar"));
        locales.add(new Locale("ca"));
        locales.add(new Locale("zh", "CN"));
        locales.add(new Locale("zh", "TW"));
        locales.add(new Locale("fi"));
        locales.add(new Locale("el"));
        locales.add(new Locale("hu"));
        locales.add(new Locale("ja"));
        locales.add(new Locale("ko"));
        locales.add(new Locale("ro"));
        locales.add(new Locale("sr"));
        locales.add(new Locale("tr"));
        locales.add(new Locale("uk"));
        locales.add(new Locale("vi"));

        locales.add(new Locale("en"));

        locales.add(new Locale("sl"));

        locales.add(new Locale("pl"));

        // sort by display name in the app's locale
        Collections.sort(locales, new Comparator<Locale>() {
            @Override public int compare(Locale o1, Locale o2) {
                // Sorting happens only in the static block, so the order matches appLocale as it
                // stood at class load. String.compareTo compares code units, so uppercase sorts
                // before lowercase, and a name starting with an accented letter sorts after every
                // name starting with a plain ASCII letter.
                return o1.getDisplayName(Litchi.appLocale).compareTo(o2.getDisplayName(Litchi.appLocale));
            }
        });
    }
}
