/*
 * Builds activity contexts whose resources follow the language number kept in storage. getLang
 * turns that number into a locale tag, and wrap applies the tag to a copy of the base
 * configuration, so callers pass getLang's result to wrap.
 */
package com.pelnotra.online.offline.bestquality;

import android.content.Context;
import android.content.res.Configuration;

import com.pelnotra.online.offline.bestquality.utils.StorageUtil;

import java.util.Locale;

/**
 * Gives an activity a context in the app's chosen language.
 */
public class ContextWrapper extends android.content.ContextWrapper {
    /**
     * Indexed by the stored language number; 0 and any number outside the array give the empty
     * tag.
     */
    private static final String[] LANGUAGES = {"", "en"};

    private ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        // With no tag, the base context is wrapped unchanged, so its resources keep the device
        // locale.
        if (language == null || language.isEmpty()) {
            return new ContextWrapper(context);
        }
        // Copying the configuration leaves the base context's own configuration untouched by
        // setLocale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }

    public static String getLang(Context context) {
        int language = new StorageUtil(context).getLanguage();
        return language > 0 && language < LANGUAGES.length ? LANGUAGES[language] : "";
    }
}
