package com.beldezo;

import com.beldezo.applocker.AppLockerManager;
import com.beldezo.database.DatabaseManager;
import com.beldezo.themes_combined.ThemesStorageHelper;

import java.lang.reflect.Field;

/**
 * All tests share one Robolectric sandbox, so the app's process-wide singletons outlive a test and keep the
 * previous test's application (its data dir, preferences and database). Tests of the features area drop them first.
 */
public final class FeatureSandbox {
    private FeatureSandbox() {
    }

    public static void reset() throws Exception {
        clear(AppLockerManager.class, "appLockerManagerInstance");
        clear(DatabaseManager.class, "dbInstance");
        clear(ThemesStorageHelper.class, "themesDirPath");
        clear(ThemesStorageHelper.class, "activeTheme");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
