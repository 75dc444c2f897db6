package locale;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The app's language as the resources see it.
 */
public class LocaleContextWrapper {
    /** The first locale of the configuration: the one the app's texts are shown in. */
    public static Locale getLocale(Configuration config) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }
}
