package locale

import android.content.Context
import android.content.res.Configuration
import com.alnetra.visionplus.manager.PreferenceStore
import java.util.Locale

/** Gives a screen the language chosen in the app's settings ("locale-v3", e.g. "pt_BR"), if any. */
object LocaleContextWrapper {
    @JvmStatic
    fun wrap(context: Context): Context {
        val chosen = PreferenceStore.getString2(context, "locale-v3", "")
        if (chosen.isNullOrEmpty()) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(chosen.substringBefore('_'), chosen.substringAfter('_', "")))
        return context.createConfigurationContext(config)
    }

    /** The first locale of the configuration: the one the app's texts are shown in. */
    @JvmStatic
    fun getLocale(config: Configuration): Locale = config.locales.get(0)

}
