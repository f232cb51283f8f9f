/*
 * Stores visual themes (colors, background image Uri, thumbnail) as one file per theme and tracks
 * which theme is active. saveThemeIntoFile writes each ThemeModel as theme_id_<id> inside
 * filesDir/appThemes. The active theme is kept in two places: as that file's absolute path in the
 * default SharedPreferences, and as a model cached in a static field. getListOfThemes compares the
 * number of files in the directory with a stored total; when they differ it reruns
 * initPreInstalledThemes. That method rewrites the custom slot (id 0) and 32 built-in themes,
 * makes id 5 active and stores the total 33. When no readable file is found, getActiveTheme and
 * getCustomTheme fall back to a freshly built default custom model.
 */
package com.beldezo.themes_combined;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.beldezo.util.LockerUtil;
import com.dalrotia.misiglock.utils.IOUtil;
import com.dalrotia.mydevicelock.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Every member is static. The cached File and ThemeModel therefore last for the whole process. A
 * theme file rewritten on disk after it was loaded is not seen by getActiveTheme until
 * setActiveTheme replaces the cached model.
 */
public class ThemesStorageHelper {

    /**
     * The stored value is an absolute file path, not a theme id. Code reading this key gets a path
     * such as <filesDir>/appThemes/theme_id_5, and isThemeActive matches ids against the end of
     * that path.
     */
    public static final String PREF_ACTIVE_THEME_FILE_PATH = "filePathForActiveTheme";

    /**
     * Reads as 0 when absent. It is written only at the very end of initPreInstalledThemes, after
     * every theme file has been saved.
     */
    private static final String PREF_NUMBER_OF_THEMES_TOTAL = "numberOfThemesTotal";
    /**
     * Files here are named "theme_id_" plus the theme id. getListOfThemes tries to load every
     * entry it finds, so any other file placed here changes the file count and becomes a load
     * attempt.
     */
    private static final String THEMES_DIR_NAME = "appThemes";
    /**
     * Kept apart from the themes directory, so clearThemesDir and the file count in
     * getListOfThemes never touch the custom background image.
     */
    private static final String CUSTOM_BG_IMAGE_DIR = "customThemeBg";
    /**
     * Set lazily on the first getThemesDirPath call. It caches only the File object; whether the
     * directory exists is checked again on every call.
     */
    private static File themesDirPath = null;
    /**
     * Stays null until getActiveTheme loads a theme file or setActiveTheme assigns one. The
     * default model from the fallback path is never stored here.
     */
    private static ThemeModel activeTheme = null;

    /**
     * Both branches end the same way: make sure the directory exists, then return the cached File.
     * The only difference is that the first call builds the File from context.getFilesDir().
     */
    private static File getThemesDirPath(Context context) {
        if (themesDirPath == null) {
            themesDirPath = new File(context.getFilesDir(), THEMES_DIR_NAME);
            if (!themesDirPath.exists()) {
                // The boolean from mkdirs is ignored here. initPreInstalledThemes calls exists()
                // afterwards to find out whether creation failed.
                themesDirPath.mkdirs();
            }
            return themesDirPath;
        } else {
            // The cached File only names a path. If the directory has been removed since the first
            // call, it is created again here before callers list or write into it.
            if (!themesDirPath.exists()) {
                themesDirPath.mkdirs();
            }
            return themesDirPath;
        }
    }

    /**
     * Returns filesDir/customThemeBg/theme_bg.jpg, creating the folder and an empty file when they
     * are missing, or null on any failure. Callers must check for null before opening the file.
     */
    public static File getCustomBgImagePath(Context context) {
        File customBgImagePath = null;
        try {
            File customBgRootDir = new File(context.getFilesDir(), CUSTOM_BG_IMAGE_DIR);
            if (!customBgRootDir.exists()) {
                customBgRootDir.mkdirs();
            }
            // The file name is fixed, so every call returns the same path. Writing a new image
            // there replaces the previous one.
            customBgImagePath = new File(customBgRootDir.getAbsolutePath() + File.separator + "theme_bg.jpg");
            // createNewFile creates the file only when it is absent. If the file already exists it
            // returns false without throwing, so an image saved earlier keeps its content. The
            // file can only be created because the parent folder was made just above.
            customBgImagePath.createNewFile();

        } catch (Exception e) {
            // Any exception, I/O or otherwise, is printed and turned into a null return instead of
            // being passed to the caller.
            e.printStackTrace();
            customBgImagePath = null;
        }
        return customBgImagePath;
    }

    /**
     * Lookup order: the in-memory cache first, then the file whose path is stored in preferences,
     * and finally a new default custom model.
     */
    @NonNull
    public static ThemeModel getActiveTheme(Context context) {
        if (activeTheme != null) {
            return activeTheme;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the path is "" and new File("").exists() is false. A fresh install
        // therefore goes straight to the default model.
        String pathToActiveTheme = defaultSharedPreferences.getString(PREF_ACTIVE_THEME_FILE_PATH, "");
        File activeThemeFile = new File(pathToActiveTheme);
        if (activeThemeFile.exists()) {
            try {
                ThemeModel activeThemeObj = (ThemeModel) IOUtil.loadObject(activeThemeFile);
                // The cache is assigned before the null check. If loadObject returns null, the
                // cache stays null and the next call reads preferences again.
                activeTheme = activeThemeObj;
                if (activeThemeObj != null) return activeTheme;
            } catch (ClassNotFoundException | IOException e) {
                // Only ClassNotFoundException and IOException are caught here. After either one,
                // the cache stays null and the method falls through to the default model.
                e.printStackTrace();
            }
        }
        // The default is neither cached nor saved. Each call on this path builds a new model with
        // id 0, so two calls return different objects.
        return createDefaultCustomThemeModel(context);
    }

    /**
     * Only records which theme is active; it does not write the theme file. The model should
     * already have been saved with saveThemeIntoFile. Otherwise, after the process restarts,
     * getActiveTheme finds no file at the stored path and returns the default instead.
     */
    public static void setActiveTheme(Context context, ThemeModel activeTheme) {
        // The path is built the same way as in saveThemeIntoFile. Calling getThemesDirPath also
        // re-creates the directory if it is missing.
        String pathToActiveTheme = new File(getThemesDirPath(context), "theme_id_" + activeTheme.getThemeId()).getAbsolutePath();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the new path is on disk before this method returns. Its
        // boolean result is ignored.
        defaultSharedPreferences.edit().putString(PREF_ACTIVE_THEME_FILE_PATH, pathToActiveTheme).commit();
        // The cache holds the caller's own object. Later getActiveTheme calls return that same
        // instance, and any change the caller makes to it afterwards is visible through them.
        ThemesStorageHelper.activeTheme = activeTheme;
    }

    /**
     * Reads the fixed id-0 slot from disk on every call; this model is not cached. Returns the
     * default custom model when the file is missing, unreadable or loads as null.
     */
    @NonNull
    public static ThemeModel getCustomTheme(Context context) {
        File customThemeFile = new File(getThemesDirPath(context), "theme_id_" + 0);
        if (customThemeFile.exists()) {
            try {
                ThemeModel obj = (ThemeModel) IOUtil.loadObject(customThemeFile);
                if (obj != null) return obj;
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
        // This default has the same id 0 as the file slot. Saving it with saveThemeIntoFile would
        // therefore create theme_id_0.
        return createDefaultCustomThemeModel(context);
    }

    /**
     * Loads every file in the themes directory. It reinstalls the built-in set first when the file
     * count differs from the stored total.
     */
    public static ArrayList<ThemeModel> getListOfThemes(Context context) {
        File[] themeFiles = getThemesDirPath(context).listFiles();

        ArrayList<ThemeModel> listOfThemes = new ArrayList<>();
        // Example: 33 files with a stored total of 33 skips reinstalling. 32 files against 33
        // reinstalls. An empty directory with no stored total compares 0 with 0, so nothing is
        // installed and an empty list is returned. A reinstall also resets theme_id_0 and makes id
        // 5 active.
        if (themeFiles.length != getNumberOfThemesTotal(context)) {
            initPreInstalledThemes(context);
            // The directory is listed again so that the loop reads the files just written by the
            // reinstall.
            themeFiles = getThemesDirPath(context).listFiles();
        }
        // File.listFiles gives no guaranteed order, so the returned list is not sorted by theme
        // id.
        for (File themeFile : themeFiles) {
            try {
                ThemeModel themeObj = (ThemeModel) IOUtil.loadObject(themeFile);
                // Whatever loadObject returns is added as-is. Files that fail with the caught
                // exceptions are skipped, so the list can be shorter than the number of files.
                listOfThemes.add(themeObj);
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
        return listOfThemes;
    }

    /**
     * Returns 0 when the total has never been written. getListOfThemes relies on that value for
     * its reinstall check.
     */
    protected static int getNumberOfThemesTotal(Context context) {
        SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(context);
        return defaultSP.getInt(PREF_NUMBER_OF_THEMES_TOTAL, 0);
    }

    /**
     * The file name comes only from the theme id. Saving two models with the same id leaves just
     * the last one on disk.
     */
    public static void saveThemeIntoFile(ThemeModel themeObj, Context context) {
        File themeFile = new File(getThemesDirPath(context), "theme_id_" + themeObj.getThemeId());
        try {
            IOUtil.saveObject(themeObj, themeFile);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first. Both
            // branches only print the trace, and the caller is not told that the save failed.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files directly inside the themes directory and reports success by listing it
     * again. It does not touch the stored total, the active-theme path or the cached model. The
     * next getListOfThemes call then sees 0 files against the stored total and reinstalls.
     */
    public static boolean clearThemesDir(Context context) {
        boolean cleared = true;
        File[] themeFiles = getThemesDirPath(context).listFiles();
        // With an already empty directory the method returns true without deleting or listing a
        // second time.
        if (themeFiles.length != 0) {
            for (File file : themeFiles) {
                // delete results are ignored; the second listing decides the outcome. File.delete
                // fails on a non-empty subdirectory, for example, and any remaining entry makes
                // the method return false.
                file.delete();
            }
            if (getThemesDirPath(context).listFiles().length != 0) {
                cleared = false;
            }
        }
        return cleared;

    }

    /**
     * Compares against the stored path, not the cached model. Example: the stored path ends in
     * theme_id_5. Then themeId 5 matches, but 15 does not, because "theme_id_15" is longer than
     * the stored ending. With no stored path, the "" default matches nothing.
     */
    public static boolean isThemeActive(Context context, int themeId) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentThemePathActive = defaultSharedPreferences.getString(PREF_ACTIVE_THEME_FILE_PATH, "");
        return currentThemePathActive.endsWith("theme_id_" + themeId);
    }

    /**
     * Writes the custom slot and 32 built-in themes in a fixed order. It makes the id-5 theme
     * active partway through and stores the final count last. Because themes are saved by id,
     * running it again overwrites the same files.
     */
    public static void initPreInstalledThemes(Context context) {
        // getThemesDirPath has just tried mkdirs, so this is false only when the directory could
        // not be created.
        if (!getThemesDirPath(context).exists()) {
            // The exception is created only to print a stack trace. Nothing is thrown, no file is
            // written and the stored total stays as it was.
            new Exception("Can't create folder for theme files!").printStackTrace();
        } else {
            // The counter serves both as the next theme id and as the total written at the end.
            int themesCount = 0;

            ThemeModel themeCustom = createDefaultCustomThemeModel(context);
            // Replaces any saved custom theme in theme_id_0 with the default custom model.
            saveThemeIntoFile(themeCustom, context);
            // The counter is now 1 although the custom theme's id is 0. The next block adds 1
            // before assigning, so the first built-in id is 2 and id 1 is never used.
            themesCount += 1;

            //-------default themes start
            // --------2 -----

            ThemeModel theme2 = new ThemeModel();
            themesCount += 1;
            // Each block numbers its theme with the counter, and the numbered block comments match
            // these ids; the variable names do not. For example, theme10 gets id 5 and theme11
            // gets id 10.
            theme2.setThemeId(themesCount);
            theme2.setThemeName("Blue canvas");
            try {
                // The Uri comes from LockerUtil.getUriToResource. If the drawable lookup throws
                // Resources.NotFoundException, the theme is still saved, only with a null
                // background image.
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_blue_canvas);
                theme2.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme2.setBgImage(null);
            }
            // Color ints are ARGB with alpha in the top byte. 0xff4e4e4e is opaque, 0x00000000 is
            // fully transparent, and 0x80ffffff is white at alpha 0x80 (128 of 255), roughly half
            // opacity.
            theme2.setBgColor(0xff4e4e4e);
            theme2.setCtrlButtonBgColor(0x00000000);
            theme2.setCtrlButtonBgPressedColor(0x80ffffff);
            theme2.setCtrlBorderColor(0x77ffffff);
            theme2.setCtrlIconColor(0xffffffff);
            // Every theme in this method, and the default custom model, passes null here. Number
            // buttons are then styled only by the color values set next to this call.
            theme2.setNumericButtonDrawable(null);
            theme2.setNumericButtonBgColor(0x20ffffff);
            theme2.setNumericButtonBgPressedColor(0x80ffffff);
            theme2.setNumericBorderColor(0x77ffffff);
            theme2.setTextColor(0xffffffff);
            theme2.setDotColor(0xffffffff);
            theme2.setLineColor(0xffffffff);
            theme2.setSignatureLineColor(0xffffffff);
            theme2.setThumbnailId(R.drawable.preview_blue_canvas_w140dp);
            // Written as theme_id_2; an existing file with that name is overwritten.
            saveThemeIntoFile(theme2, context);

            // --------3 -----
            ThemeModel theme3 = new ThemeModel();
            themesCount += 1;
            theme3.setThemeId(themesCount);
            theme3.setThemeName("Bear");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_bear);
                theme3.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme3.setBgImage(null);
            }
            theme3.setBgColor(0xff4e4e4e);
            theme3.setCtrlButtonBgColor(0x00000000);
            // In this block, as in most others, the pressed color for control buttons equals the
            // pressed color for number buttons (here 0x54ffdbab).
            theme3.setCtrlButtonBgPressedColor(0x54ffdbab);
            // Alpha byte 0x00: this border is invisible whatever its RGB part.
            theme3.setCtrlBorderColor(0x00000000);
            theme3.setCtrlIconColor(0xfffae4b8);
            theme3.setNumericButtonDrawable(null);
            theme3.setNumericButtonBgColor(0x20ffeaaf);
            theme3.setNumericButtonBgPressedColor(0x54ffdbab);
            theme3.setNumericBorderColor(0x77ffe7af);
            theme3.setTextColor(0xfffae4b8);
            theme3.setDotColor(0xfffae4b8);
            theme3.setLineColor(0xfffae4b8);
            theme3.setSignatureLineColor(0xfffae4b8);
            theme3.setThumbnailId(R.drawable.preview_bear_w140dp);
            saveThemeIntoFile(theme3, context);

            // --------4 -----
            ThemeModel theme4 = new ThemeModel();
            themesCount += 1;
            theme4.setThemeId(themesCount);
            theme4.setThemeName("Blue line curly");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_blue_line_curly);
                theme4.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme4.setBgImage(null);
            }
            theme4.setBgColor(0xff4e4e4e);
            theme4.setCtrlButtonBgColor(0x00000000);
            theme4.setCtrlButtonBgPressedColor(0x39ffffff);
            theme4.setCtrlBorderColor(0x14ffffff);
            theme4.setCtrlIconColor(0xffffffff);
            theme4.setNumericButtonDrawable(null);
            theme4.setNumericButtonBgColor(0x11ffffff);
            theme4.setNumericButtonBgPressedColor(0x39ffffff);
            // 0x00ffffff has white RGB but alpha 0, so it draws as fully transparent, just like
            // 0x00000000.
            theme4.setNumericBorderColor(0x00ffffff);
            theme4.setTextColor(0xffffffff);
            theme4.setDotColor(0xffffffff);
            theme4.setLineColor(0xffffffff);
            theme4.setSignatureLineColor(0xffffffff);
            theme4.setThumbnailId(R.drawable.preview_blue_line_curly);
            saveThemeIntoFile(theme4, context);

            // --------5 -----
            ThemeModel theme10 = new ThemeModel();
            themesCount += 1;
            // This theme ends up with id 5, and it is the one made active at the end of this
            // block.
            theme10.setThemeId(themesCount);
            theme10.setThemeName("Pre installed Theme Four");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_four);
                theme10.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme10.setBgImage(null);
            }
            // Color.parseColor reads "#RRGGBB" as opaque, so "#2D2D2D" becomes 0xff2D2D2D. An
            // eight-digit "#AARRGGBB" keeps its own alpha, as in "#9932B7D7" below with alpha
            // 0x99.
            theme10.setBgColor(Color.parseColor("#2D2D2D"));
            theme10.setCtrlButtonBgColor(Color.parseColor("#32B7D7"));
            theme10.setCtrlButtonBgPressedColor(Color.parseColor("#FF8FC9D7"));
            theme10.setCtrlIconColor(Color.WHITE);
            theme10.setCtrlBorderColor(Color.parseColor("#32B7D7"));
            theme10.setNumericButtonDrawable(null);
            theme10.setNumericButtonBgColor(Color.parseColor("#00000000"));
            theme10.setNumericButtonBgPressedColor(Color.parseColor("#32B7D7"));
            theme10.setNumericBorderColor(Color.parseColor("#32B7D7"));
            theme10.setTextColor(Color.WHITE);
            theme10.setDotColor(Color.parseColor("#32B7D7"));
            theme10.setLineColor(Color.parseColor("#9932B7D7"));
            theme10.setSignatureLineColor(Color.parseColor("#32B7D7"));
            theme10.setThumbnailId(R.drawable.preview_old_theme_4_w140dp);
            saveThemeIntoFile(theme10, context);
            // The theme is saved first and then made active, so the stored path points at a file
            // that exists. This call runs on every pass through this method. It replaces the
            // active path and the cached model, so a reinstall from getListOfThemes resets the
            // active theme to id 5.
            setActiveTheme(context, theme10);

            // --------6 -----
            ThemeModel theme6 = new ThemeModel();
            themesCount += 1;
            theme6.setThemeId(themesCount);
            theme6.setThemeName("Blue mountains");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_blue_mountains);
                theme6.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme6.setBgImage(null);
            }
            // 0xff000000 is opaque black. This theme's background color differs from the
            // 0xff4e4e4e used by most blocks.
            theme6.setBgColor(0xff000000);
            theme6.setCtrlButtonBgColor(0x24ffffff);
            theme6.setCtrlButtonBgPressedColor(0x6cc5d4ff);
            theme6.setCtrlBorderColor(0x1dffffff);
            theme6.setCtrlIconColor(0xffd3e1ff);
            theme6.setNumericButtonDrawable(null);
            theme6.setNumericButtonBgColor(0x24ffffff);
            theme6.setNumericButtonBgPressedColor(0x6cc5d4ff);
            theme6.setNumericBorderColor(0x1dffffff);
            theme6.setTextColor(0xffd3e1ff);
            theme6.setDotColor(0xffd3e1ff);
            theme6.setLineColor(0xffd3e1ff);
            theme6.setSignatureLineColor(0xffd3e1ff);
            theme6.setThumbnailId(R.drawable.preview_blue_mountains);
            saveThemeIntoFile(theme6, context);

            // --------7 -----
            ThemeModel theme7 = new ThemeModel();
            themesCount += 1;
            theme7.setThemeId(themesCount);
            theme7.setThemeName("Color splash");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_color_splash);
                theme7.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme7.setBgImage(null);
            }
            theme7.setBgColor(0xff4e4e4e);
            // Alpha 0x57 (87 of 255) gives translucent control buttons. The same value is reused
            // for number buttons below.
            theme7.setCtrlButtonBgColor(0x57d9a6ff);
            theme7.setCtrlButtonBgPressedColor(0x586f4a82);
            theme7.setCtrlBorderColor(0x6dffffff);
            theme7.setCtrlIconColor(0xffffffff);
            theme7.setNumericButtonDrawable(null);
            theme7.setNumericButtonBgColor(0x57d9a6ff);
            theme7.setNumericButtonBgPressedColor(0x586f4a82);
            theme7.setNumericBorderColor(0x6dffffff);
            theme7.setTextColor(0xffffffff);
            theme7.setDotColor(0xffffffff);
            theme7.setLineColor(0xffffffff);
            theme7.setSignatureLineColor(0xffffffff);
            theme7.setThumbnailId(R.drawable.preview_color_splash);
            saveThemeIntoFile(theme7, context);

            // --------8 -----
            ThemeModel theme8 = new ThemeModel();
            themesCount += 1;
            theme8.setThemeId(themesCount);
            theme8.setThemeName("Dark Black");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_dark_black);
                theme8.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme8.setBgImage(null);
            }
            theme8.setBgColor(0xff292e34);
            // The literal has only six hex digits, so its top byte is 0x00. As an ARGB int,
            // 0x177361 therefore has alpha 0, and the same holds for the other six-digit literals
            // in this block.
            theme8.setCtrlButtonBgColor(0x177361);
            theme8.setCtrlButtonBgPressedColor(0x1e617487);
            theme8.setCtrlBorderColor(0x177361);
            theme8.setCtrlIconColor(0xff2e394b);
            theme8.setNumericButtonDrawable(null);
            theme8.setNumericButtonBgColor(0x177361);
            theme8.setNumericButtonBgPressedColor(0x1e617487);
            theme8.setNumericBorderColor(0xffffff);
            theme8.setTextColor(0xff486179);
            theme8.setDotColor(0xe6586475);
            theme8.setLineColor(0xe6586475);
            theme8.setSignatureLineColor(0xe6586475);
            theme8.setThumbnailId(R.drawable.preview_dark_black_w140dp);
            saveThemeIntoFile(theme8, context);

            // --------9 -----
            ThemeModel theme9 = new ThemeModel();
            themesCount += 1;
            theme9.setThemeId(themesCount);
            theme9.setThemeName("Desert");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_desert2);
                theme9.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme9.setBgImage(null);
            }
            theme9.setBgColor(0xff4e4e4e);
            theme9.setCtrlButtonBgColor(0x00000000);
            // The pressed colors here have alpha 0x39 (57 of 255), while the icon and text color
            // 0xff257aa2 is opaque.
            theme9.setCtrlButtonBgPressedColor(0x3963ccff);
            theme9.setCtrlBorderColor(0x00000000);
            theme9.setCtrlIconColor(0xff257aa2);
            theme9.setNumericButtonDrawable(null);
            theme9.setNumericButtonBgColor(0x21ffffff);
            theme9.setNumericButtonBgPressedColor(0x3963ccff);
            theme9.setNumericBorderColor(0x45296b94);
            theme9.setTextColor(0xff257aa2);
            theme9.setDotColor(0xff257aa2);
            theme9.setLineColor(0xff257aa2);
            theme9.setSignatureLineColor(0xff257aa2);
            theme9.setThumbnailId(R.drawable.preview_desert2);
            saveThemeIntoFile(theme9, context);

            // --------10 -----
            ThemeModel theme11 = new ThemeModel();
            themesCount += 1;
            // Ten increments after the custom slot, so this theme, held in the variable theme11,
            // gets id 10 and the file theme_id_10.
            theme11.setThemeId(themesCount);
            theme11.setThemeName("Earth");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_earth);
                theme11.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme11.setBgImage(null);
            }
            theme11.setBgColor(0xff151833);
            theme11.setCtrlButtonBgColor(0x00000000);
            theme11.setCtrlButtonBgPressedColor(0x2e6fd0ff);
            theme11.setCtrlBorderColor(0x00000000);
            theme11.setCtrlIconColor(0xffadebff);
            theme11.setNumericButtonDrawable(null);
            theme11.setNumericButtonBgColor(0x00ffffff);
            theme11.setNumericButtonBgPressedColor(0x2e6fd0ff);
            theme11.setNumericBorderColor(0x779fe7ff);
            theme11.setTextColor(0xffadebff);
            theme11.setDotColor(0xffadebff);
            theme11.setLineColor(0xffadebff);
            theme11.setSignatureLineColor(0xffadebff);
            theme11.setThumbnailId(R.drawable.preview_earth);
            saveThemeIntoFile(theme11, context);

            // --------11 -----
            ThemeModel theme12 = new ThemeModel();
            themesCount += 1;
            theme12.setThemeId(themesCount);
            theme12.setThemeName("Grass");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_grass);
                theme12.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme12.setBgImage(null);
            }
            // The same background color as the previous theme (0xff151833). Each block sets its
            // own value; nothing is shared between blocks.
            theme12.setBgColor(0xff151833);
            theme12.setCtrlButtonBgColor(0x00000000);
            theme12.setCtrlButtonBgPressedColor(0x59ffffff);
            theme12.setCtrlBorderColor(0xa8ffffff);
            theme12.setCtrlIconColor(0xffffffff);
            theme12.setNumericButtonDrawable(null);
            theme12.setNumericButtonBgColor(0x20ffffff);
            theme12.setNumericButtonBgPressedColor(0x59ffffff);
            theme12.setNumericBorderColor(0xa8ffffff);
            theme12.setTextColor(0xffffffff);
            theme12.setDotColor(0xffffffff);
            theme12.setLineColor(0xffffffff);
            theme12.setSignatureLineColor(0xffffffff);
            theme12.setThumbnailId(R.drawable.preview_grass);
            saveThemeIntoFile(theme12, context);

            // --------12 -----
            ThemeModel theme13 = new ThemeModel();
            themesCount += 1;
            theme13.setThemeId(themesCount);
            theme13.setThemeName("Grey strips");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_grey_strips);
                theme13.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme13.setBgImage(null);
            }
            theme13.setBgColor(0xff151833);
            theme13.setCtrlButtonBgColor(0x00000000);
            theme13.setCtrlButtonBgPressedColor(0x53ffffff);
            theme13.setCtrlBorderColor(0x00000000);
            theme13.setCtrlIconColor(0xffffffff);
            theme13.setNumericButtonDrawable(null);
            theme13.setNumericButtonBgColor(0x16ffffff);
            theme13.setNumericButtonBgPressedColor(0x53ffffff);
            // 0xffffff is a six-digit literal, so its alpha byte is 0x00 and the border is
            // transparent.
            theme13.setNumericBorderColor(0xffffff);
            theme13.setTextColor(0xffffffff);
            theme13.setDotColor(0xffffffff);
            theme13.setLineColor(0xffffffff);
            theme13.setSignatureLineColor(0xffffffff);
            theme13.setThumbnailId(R.drawable.preview_grey_strips);
            saveThemeIntoFile(theme13, context);

            // --------13 -----
            ThemeModel theme14 = new ThemeModel();
            themesCount += 1;
            theme14.setThemeId(themesCount);
            theme14.setThemeName("Hot air balloon");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_hot_air_balloons);
                theme14.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme14.setBgImage(null);
            }
            // Alpha 0xd1 (209 of 255): unlike most blocks, the background color itself is slightly
            // translucent, and the same value is used for the dots and lines.
            theme14.setBgColor(0xd1231800);
            theme14.setCtrlButtonBgColor(0x00000000);
            theme14.setCtrlButtonBgPressedColor(0x91573600);
            // Six-digit literal, so alpha is 0x00 and this control border is transparent.
            theme14.setCtrlBorderColor(0x372100);
            theme14.setCtrlIconColor(0xff201700);
            theme14.setNumericButtonDrawable(null);
            theme14.setNumericButtonBgColor(0x18ffd381);
            theme14.setNumericButtonBgPressedColor(0x91573600);
            theme14.setNumericBorderColor(0xd1231800);
            theme14.setTextColor(0xff201700);
            theme14.setDotColor(0xd1231800);
            theme14.setLineColor(0xd1231800);
            theme14.setSignatureLineColor(0xd1231800);
            theme14.setThumbnailId(R.drawable.preview_balloon_w140dp);
            saveThemeIntoFile(theme14, context);

            // --------14 -----
            ThemeModel theme15 = new ThemeModel();
            themesCount += 1;
            theme15.setThemeId(themesCount);
            theme15.setThemeName("Italy");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_italy);
                theme15.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme15.setBgImage(null);
            }
            theme15.setBgColor(0xff4e4e4e);
            // Alpha 0x35 on black: the buttons darken the background image rather than lighten it.
            theme15.setCtrlButtonBgColor(0x35000000);
            theme15.setCtrlButtonBgPressedColor(0x48000000);
            theme15.setCtrlBorderColor(0x77ffffff);
            theme15.setCtrlIconColor(0xffffffff);
            theme15.setNumericButtonDrawable(null);
            theme15.setNumericButtonBgColor(0x35000000);
            theme15.setNumericButtonBgPressedColor(0x48000000);
            theme15.setNumericBorderColor(0x77ffffff);
            theme15.setTextColor(0xffffffff);
            theme15.setDotColor(0xffffffff);
            theme15.setLineColor(0xffffffff);
            theme15.setSignatureLineColor(0xffffffff);
            theme15.setThumbnailId(R.drawable.preview_italy);
            saveThemeIntoFile(theme15, context);

            // --------15 -----
            ThemeModel theme16 = new ThemeModel();
            themesCount += 1;
            theme16.setThemeId(themesCount);
            theme16.setThemeName("The Matrix");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_matrix);
                theme16.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme16.setBgImage(null);
            }
            theme16.setBgColor(0xff4e4e4e);
            theme16.setCtrlButtonBgColor(0x00000000);
            theme16.setCtrlButtonBgPressedColor(0xad000000);
            theme16.setCtrlBorderColor(0x00000000);
            // Alpha 0xf7 (247 of 255): the icon, text, dots and lines in this block are nearly
            // opaque.
            theme16.setCtrlIconColor(0xf734ff00);
            theme16.setNumericButtonDrawable(null);
            theme16.setNumericButtonBgColor(0x00000000);
            theme16.setNumericButtonBgPressedColor(0xad000000);
            theme16.setNumericBorderColor(0x00000000);
            theme16.setTextColor(0xf734ff00);
            theme16.setDotColor(0xf734ff00);
            theme16.setLineColor(0xf734ff00);
            theme16.setSignatureLineColor(0xf734ff00);
            theme16.setThumbnailId(R.drawable.preview_matrix);
            saveThemeIntoFile(theme16, context);

            // --------16 -----
            ThemeModel theme17 = new ThemeModel();
            themesCount += 1;
            theme17.setThemeId(themesCount);
            theme17.setThemeName("Metal Plate");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_metal_plate);
                theme17.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme17.setBgImage(null);
            }
            theme17.setBgColor(0xff4e4e4e);
            // 0x4b0f101e and 0x4e000000 are both dark colors at about 30% alpha, one for idle
            // buttons and one for pressed buttons.
            theme17.setCtrlButtonBgColor(0x4b0f101e);
            theme17.setCtrlButtonBgPressedColor(0x4e000000);
            theme17.setCtrlBorderColor(0x28000000);
            theme17.setCtrlIconColor(0xffffffff);
            theme17.setNumericButtonDrawable(null);
            theme17.setNumericButtonBgColor(0x4b0f101e);
            theme17.setNumericButtonBgPressedColor(0x4e000000);
            theme17.setNumericBorderColor(0x28000000);
            theme17.setTextColor(0xffffffff);
            theme17.setDotColor(0xffffffff);
            theme17.setLineColor(0xffffffff);
            theme17.setSignatureLineColor(0xffffffff);
            theme17.setThumbnailId(R.drawable.preview_metal_plate);
            saveThemeIntoFile(theme17, context);

            // --------17 -----
            ThemeModel theme18 = new ThemeModel();
            themesCount += 1;
            theme18.setThemeId(themesCount);
            theme18.setThemeName("NYC");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_nyc);
                theme18.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme18.setBgImage(null);
            }
            // Every color in this block equals the corresponding color in the id-2 block; only the
            // name, image and thumbnail differ.
            theme18.setBgColor(0xff4e4e4e);
            theme18.setCtrlButtonBgColor(0x00000000);
            theme18.setCtrlButtonBgPressedColor(0x80ffffff);
            theme18.setCtrlBorderColor(0x77ffffff);
            theme18.setCtrlIconColor(0xffffffff);
            theme18.setNumericButtonDrawable(null);
            theme18.setNumericButtonBgColor(0x20ffffff);
            theme18.setNumericButtonBgPressedColor(0x80ffffff);
            theme18.setNumericBorderColor(0x77ffffff);
            theme18.setTextColor(0xffffffff);
            theme18.setDotColor(0xffffffff);
            theme18.setLineColor(0xffffffff);
            theme18.setSignatureLineColor(0xffffffff);
            theme18.setThumbnailId(R.drawable.preview_nyc);
            saveThemeIntoFile(theme18, context);

            // --------18 -----
            ThemeModel theme19 = new ThemeModel();
            themesCount += 1;
            theme19.setThemeId(themesCount);
            theme19.setThemeName("Orange green polygons");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_orange_green_polygons);
                theme19.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme19.setBgImage(null);
            }
            theme19.setBgColor(0xff4e4e4e);
            theme19.setCtrlButtonBgColor(0x00000000);
            // The pressed color has alpha 0x80, about half opacity, while the icon color
            // 0xff920038 is opaque.
            theme19.setCtrlButtonBgPressedColor(0x80cdff93);
            theme19.setCtrlBorderColor(0x00ffffff);
            theme19.setCtrlIconColor(0xff920038);
            theme19.setNumericButtonDrawable(null);
            theme19.setNumericButtonBgColor(0x1ea0ff93);
            theme19.setNumericButtonBgPressedColor(0x80cdff93);
            theme19.setNumericBorderColor(0x77ff4c94);
            theme19.setTextColor(0xff920038);
            theme19.setDotColor(0xff920038);
            theme19.setLineColor(0xff920038);
            theme19.setSignatureLineColor(0xff920038);
            theme19.setThumbnailId(R.drawable.preview_orange_green_polygons);
            saveThemeIntoFile(theme19, context);

            // --------19 -----
            ThemeModel theme20 = new ThemeModel();
            themesCount += 1;
            theme20.setThemeId(themesCount);
            theme20.setThemeName("Pink flower");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_pink_flower);
                theme20.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme20.setBgImage(null);
            }
            theme20.setBgColor(0xff4e4e4e);
            theme20.setCtrlButtonBgColor(0x00000000);
            // The pressed color 0x77ff8bbe is shared by control and number buttons, and both
            // borders differ between the two kinds of button.
            theme20.setCtrlButtonBgPressedColor(0x77ff8bbe);
            theme20.setCtrlBorderColor(0x00000000);
            theme20.setCtrlIconColor(0xffe6ffed);
            theme20.setNumericButtonDrawable(null);
            theme20.setNumericButtonBgColor(0x33d8ffe1);
            theme20.setNumericButtonBgPressedColor(0x77ff8bbe);
            theme20.setNumericBorderColor(0x77dcffe1);
            theme20.setTextColor(0xffe6ffed);
            theme20.setDotColor(0xffe6ffed);
            theme20.setLineColor(0xffe6ffed);
            theme20.setSignatureLineColor(0xffe6ffed);
            theme20.setThumbnailId(R.drawable.preview_pink_flower);
            saveThemeIntoFile(theme20, context);

            // --------20 -----
            ThemeModel theme21 = new ThemeModel();
            themesCount += 1;
            theme21.setThemeId(themesCount);
            theme21.setThemeName("Puppy");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_puppy);
                theme21.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme21.setBgImage(null);
            }
            theme21.setBgColor(0xff426b00);
            theme21.setCtrlButtonBgColor(0x00000000);
            theme21.setCtrlButtonBgPressedColor(0x547a4100);
            theme21.setCtrlBorderColor(0x00000000);
            theme21.setCtrlIconColor(0xffd6ff7c);
            theme21.setNumericButtonDrawable(null);
            theme21.setNumericButtonBgColor(0x46383129);
            theme21.setNumericButtonBgPressedColor(0x547a4100);
            // 0xffffff here has alpha 0x00, so number buttons in this theme have no visible
            // border.
            theme21.setNumericBorderColor(0xffffff);
            theme21.setTextColor(0xffd6ff7c);
            theme21.setDotColor(0xffd6ff7c);
            theme21.setLineColor(0xffd6ff7c);
            theme21.setSignatureLineColor(0xffd6ff7c);
            theme21.setThumbnailId(R.drawable.preview_puppy_w140dp);
            saveThemeIntoFile(theme21, context);

            // --------21 -----
            ThemeModel theme22 = new ThemeModel();
            themesCount += 1;
            theme22.setThemeId(themesCount);
            theme22.setThemeName("Blue rect");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_blue_rect);
                theme22.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme22.setBgImage(null);
            }
            theme22.setBgColor(0xff4e4e4e);
            theme22.setCtrlButtonBgColor(0x00000000);
            // Alpha 0x67 (103 of 255) for the pressed state; idle control buttons stay fully
            // transparent.
            theme22.setCtrlButtonBgPressedColor(0x670f5cff);
            theme22.setCtrlBorderColor(0x00000000);
            theme22.setCtrlIconColor(0xff85bcff);
            theme22.setNumericButtonDrawable(null);
            theme22.setNumericButtonBgColor(0x2c07092b);
            theme22.setNumericButtonBgPressedColor(0x670f5cff);
            theme22.setNumericBorderColor(0x9351b4ff);
            theme22.setTextColor(0xff85bcff);
            theme22.setDotColor(0xff85bcff);
            theme22.setLineColor(0xff85bcff);
            theme22.setSignatureLineColor(0xff85bcff);
            theme22.setThumbnailId(R.drawable.preview_blue_rect);
            saveThemeIntoFile(theme22, context);

            // --------22 -----
            ThemeModel theme23 = new ThemeModel();
            themesCount += 1;
            theme23.setThemeId(themesCount);
            theme23.setThemeName("Raspberries");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_raspberries);
                theme23.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme23.setBgImage(null);
            }
            theme23.setBgColor(0xff4e4e4e);
            theme23.setCtrlButtonBgColor(0x00000000);
            // This block's number border 0x63ff87bc is the only color with alpha 0x63 in it.
            theme23.setCtrlButtonBgPressedColor(0x6eff1a6b);
            theme23.setCtrlBorderColor(0x00000000);
            theme23.setCtrlIconColor(0xffffffff);
            theme23.setNumericButtonDrawable(null);
            theme23.setNumericButtonBgColor(0x538d002f);
            theme23.setNumericButtonBgPressedColor(0x6eff1a6b);
            theme23.setNumericBorderColor(0x63ff87bc);
            theme23.setTextColor(0xffffffff);
            theme23.setDotColor(0xffffffff);
            theme23.setLineColor(0xffffffff);
            theme23.setSignatureLineColor(0xffffffff);
            theme23.setThumbnailId(R.drawable.preview_raspberries);
            saveThemeIntoFile(theme23, context);

            // --------23 -----
            ThemeModel theme24 = new ThemeModel();
            themesCount += 1;
            theme24.setThemeId(themesCount);
            theme24.setThemeName("Tree");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_tree);
                theme24.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme24.setBgImage(null);
            }
            // These colors are the same as those in createDefaultCustomThemeModel, which also uses
            // this block's background image; only the name, id and thumbnail differ.
            theme24.setBgColor(0xff26403b);
            theme24.setCtrlButtonBgColor(0x00000000);
            theme24.setCtrlButtonBgPressedColor(0x67272727);
            theme24.setCtrlBorderColor(0x00000000);
            theme24.setCtrlIconColor(0xffededed);
            theme24.setNumericButtonDrawable(null);
            theme24.setNumericButtonBgColor(0x2c282828);
            theme24.setNumericButtonBgPressedColor(0x67272727);
            theme24.setNumericBorderColor(0x93d1d1d1);
            theme24.setTextColor(0xffededed);
            theme24.setDotColor(0xffededed);
            theme24.setLineColor(0xffededed);
            theme24.setSignatureLineColor(0xffededed);
            theme24.setThumbnailId(R.drawable.preview_tree_w140dp);
            saveThemeIntoFile(theme24, context);

            // --------24 -----
            ThemeModel theme25 = new ThemeModel();
            themesCount += 1;
            theme25.setThemeId(themesCount);
            theme25.setThemeName("Venice");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_venice);
                theme25.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme25.setBgImage(null);
            }
            theme25.setBgColor(0xff4e4e4e);
            theme25.setCtrlButtonBgColor(0x00000000);
            theme25.setCtrlButtonBgPressedColor(0x80ff6f9d);
            // Alpha 0xc4 (196 of 255): borders in this theme are mostly opaque.
            theme25.setCtrlBorderColor(0xc4ffe5ed);
            theme25.setCtrlIconColor(0xffffffff);
            theme25.setNumericButtonDrawable(null);
            theme25.setNumericButtonBgColor(0x220d0a0c);
            theme25.setNumericButtonBgPressedColor(0x80ff6f9d);
            theme25.setNumericBorderColor(0xc4ffe5ed);
            theme25.setTextColor(0xffffffff);
            theme25.setDotColor(0xffffffff);
            theme25.setLineColor(0xffffffff);
            theme25.setSignatureLineColor(0xffffffff);
            theme25.setThumbnailId(R.drawable.preview_venice);
            saveThemeIntoFile(theme25, context);

            // --------25 -----
            ThemeModel theme26 = new ThemeModel();
            themesCount += 1;
            theme26.setThemeId(themesCount);
            theme26.setThemeName("Woolfy");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_woolfy);
                theme26.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme26.setBgImage(null);
            }
            theme26.setBgColor(0xff4e4e4e);
            theme26.setCtrlButtonBgColor(0x00000000);
            theme26.setCtrlButtonBgPressedColor(0x51ffffff);
            theme26.setCtrlBorderColor(0x00000000);
            theme26.setCtrlIconColor(0xff232d43);
            theme26.setNumericButtonDrawable(null);
            // Alpha 0x00 makes idle number buttons invisible; only the pressed state 0x51ffffff
            // shows.
            theme26.setNumericButtonBgColor(0x00ffffff);
            theme26.setNumericButtonBgPressedColor(0x51ffffff);
            theme26.setNumericBorderColor(0x77273447);
            theme26.setTextColor(0xff232d43);
            theme26.setDotColor(0xff232d43);
            theme26.setLineColor(0xff232d43);
            theme26.setSignatureLineColor(0xff232d43);
            theme26.setThumbnailId(R.drawable.preview_woolfy);
            saveThemeIntoFile(theme26, context);

            // --------26 -----
            ThemeModel theme27 = new ThemeModel();
            themesCount += 1;
            theme27.setThemeId(themesCount);
            theme27.setThemeName("Polygon Green");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_green_polygons);
                theme27.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme27.setBgImage(null);
            }
            theme27.setBgColor(0xff4aaf9e);
            theme27.setCtrlButtonBgColor(0x15c0eeff);
            // The idle button color 0x15c0eeff is at alpha 0x15 (21 of 255), close to transparent.
            theme27.setCtrlButtonBgPressedColor(0x270079b5);
            theme27.setCtrlBorderColor(0x36beff9a);
            theme27.setCtrlIconColor(0xffd8ffe2);
            theme27.setNumericButtonDrawable(null);
            theme27.setNumericButtonBgColor(0x15c0eeff);
            theme27.setNumericButtonBgPressedColor(0x270079b5);
            theme27.setNumericBorderColor(0x36beff9a);
            theme27.setTextColor(0xfff4fff7);
            theme27.setDotColor(0xffd8ffe2);
            theme27.setLineColor(0xffd8ffe2);
            theme27.setSignatureLineColor(0xffd8ffe2);
            theme27.setThumbnailId(R.drawable.preview_green_polygons);
            saveThemeIntoFile(theme27, context);

            // --------27 -----
            ThemeModel theme28 = new ThemeModel();
            themesCount += 1;
            theme28.setThemeId(themesCount);
            theme28.setThemeName("Polygon Blue");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_blue_polygons);
                theme28.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme28.setBgImage(null);
            }
            theme28.setBgColor(0xff4e4e4e);
            theme28.setCtrlButtonBgColor(0x15c0eeff);
            // Same idle button color as the previous block, with different pressed and border
            // colors.
            theme28.setCtrlButtonBgPressedColor(0x271500b5);
            theme28.setCtrlBorderColor(0x399aabff);
            theme28.setCtrlIconColor(0xffd8e9ff);
            theme28.setNumericButtonDrawable(null);
            theme28.setNumericButtonBgColor(0x15c0eeff);
            theme28.setNumericButtonBgPressedColor(0x271500b5);
            theme28.setNumericBorderColor(0x399aabff);
            theme28.setTextColor(0xffd8e9ff);
            theme28.setDotColor(0xffd8e9ff);
            theme28.setLineColor(0xffd8e9ff);
            theme28.setSignatureLineColor(0xffd8e9ff);
            theme28.setThumbnailId(R.drawable.preview_blue_polygons);
            saveThemeIntoFile(theme28, context);

            // --------28 -----
            ThemeModel theme29 = new ThemeModel();
            themesCount += 1;
            theme29.setThemeId(themesCount);
            theme29.setThemeName("Polygon Purple");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_purple_polygons);
                theme29.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme29.setBgImage(null);
            }
            theme29.setBgColor(0xff4e4e4e);
            theme29.setCtrlButtonBgColor(0x00000000);
            theme29.setCtrlButtonBgPressedColor(0x27370021);
            // 0x00beff9a has alpha 0x00, so this border is transparent despite its non-zero RGB.
            theme29.setCtrlBorderColor(0x00beff9a);
            theme29.setCtrlIconColor(0xfff8e6ff);
            theme29.setNumericButtonDrawable(null);
            theme29.setNumericButtonBgColor(0x00000000);
            theme29.setNumericButtonBgPressedColor(0x27370021);
            theme29.setNumericBorderColor(0x00beff9a);
            theme29.setTextColor(0xfff8e6ff);
            theme29.setDotColor(0xfff8e6ff);
            theme29.setLineColor(0xfff8e6ff);
            theme29.setSignatureLineColor(0xfff8e6ff);
            theme29.setThumbnailId(R.drawable.preview_purple_polygons);
            saveThemeIntoFile(theme29, context);

            ThemeModel theme30 = new ThemeModel();
            themesCount += 1;
            // Id 29, the first of five themes added after the numbered blocks. Their ids 29 to 33
            // follow on from the counter, not from the number in their names.
            theme30.setThemeId(themesCount);
            theme30.setThemeName("Pre installed Theme One");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_one);
                theme30.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme30.setBgImage(null);
            }
            theme30.setBgColor(Color.parseColor("#a75c58"));
            theme30.setCtrlButtonBgColor(Color.parseColor("#131940"));
            // "#FF070918" gives its alpha explicitly as 0xFF, so it is opaque, the same result as
            // the six-digit form.
            theme30.setCtrlButtonBgPressedColor(Color.parseColor("#FF070918"));
            theme30.setCtrlIconColor(Color.WHITE);
            theme30.setCtrlBorderColor(Color.parseColor("#131940"));
            theme30.setNumericButtonDrawable(null);
            // "#99131940" is the control color "#131940" at alpha 0x99, used for idle number
            // buttons.
            theme30.setNumericButtonBgColor(Color.parseColor("#99131940"));
            theme30.setNumericButtonBgPressedColor(Color.parseColor("#131940"));
            theme30.setNumericBorderColor(Color.parseColor("#131940"));
            theme30.setTextColor(Color.WHITE);
            theme30.setDotColor(Color.parseColor("#131940"));
            theme30.setLineColor(Color.parseColor("#99131940"));
            theme30.setSignatureLineColor(Color.parseColor("#131940"));
            theme30.setThumbnailId(R.drawable.preview_old_theme_1_w140dp);
            saveThemeIntoFile(theme30, context);

            ThemeModel theme110 = new ThemeModel();
            themesCount += 1;
            theme110.setThemeId(themesCount);
            theme110.setThemeName("Pre installed Theme Two");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_two);
                theme110.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme110.setBgImage(null);
            }
            theme110.setBgColor(Color.parseColor("#C49563"));
            // Color.TRANSPARENT is 0, so it is interchangeable with the 0x00000000 literals used
            // elsewhere.
            theme110.setCtrlButtonBgColor(Color.TRANSPARENT);
            theme110.setCtrlButtonBgPressedColor(Color.parseColor("#42567F"));
            theme110.setCtrlIconColor(Color.WHITE);
            theme110.setCtrlBorderColor(Color.TRANSPARENT);
            theme110.setNumericButtonDrawable(null);
            theme110.setNumericButtonBgColor(Color.parseColor("#42567F"));
            // Hex literals and Color.parseColor both yield plain ARGB ints, so this block mixes
            // them freely.
            theme110.setNumericButtonBgPressedColor(0xa4a2cbff);
            theme110.setNumericBorderColor(Color.parseColor("#2E3D5D"));
            theme110.setTextColor(Color.WHITE);
            theme110.setDotColor(Color.WHITE);
            theme110.setLineColor(Color.WHITE);
            theme110.setSignatureLineColor(Color.parseColor("#6F84BA"));
            theme110.setThumbnailId(R.drawable.preview_old_theme_2_w140dp);
            saveThemeIntoFile(theme110, context);

            ThemeModel theme120 = new ThemeModel();
            themesCount += 1;
            theme120.setThemeId(themesCount);
            theme120.setThemeName("Pre installed Theme Three");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_three);
                theme120.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme120.setBgImage(null);
            }
            theme120.setBgColor(Color.parseColor("#1B2833"));
            // Color.WHITE is 0xffffffff, opaque white, used here as the control button fill.
            theme120.setCtrlButtonBgColor(Color.WHITE);
            theme120.setCtrlButtonBgPressedColor(Color.parseColor("#80424242"));
            theme120.setCtrlIconColor(Color.parseColor("#FF1E1E1E"));
            theme120.setCtrlBorderColor(Color.WHITE);
            theme120.setNumericButtonDrawable(null);
            theme120.setNumericButtonBgColor(Color.parseColor("#80424242"));
            theme120.setNumericButtonBgPressedColor(0x94878787);
            theme120.setNumericBorderColor(Color.WHITE);
            theme120.setTextColor(Color.WHITE);
            theme120.setDotColor(Color.WHITE);
            theme120.setLineColor(Color.parseColor("#99ffffff"));
            theme120.setSignatureLineColor(Color.WHITE);
            theme120.setThumbnailId(R.drawable.preview_old_theme_3_w140dp);
            saveThemeIntoFile(theme120, context);

            ThemeModel theme130 = new ThemeModel();
            themesCount += 1;
            theme130.setThemeId(themesCount);
            theme130.setThemeName("Pre installed Theme Five");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_five);
                theme130.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme130.setBgImage(null);
            }
            theme130.setBgColor(Color.parseColor("#5C215A"));
            theme130.setCtrlButtonBgColor(Color.WHITE);
            // The same 0x67420041 value is used for the pressed state of both control and number
            // buttons.
            theme130.setCtrlButtonBgPressedColor(0x67420041);
            theme130.setCtrlIconColor(Color.parseColor("#7b0f63"));
            theme130.setCtrlBorderColor(Color.WHITE);
            theme130.setNumericButtonDrawable(null);
            theme130.setNumericButtonBgColor(Color.parseColor("#4dffffff"));
            theme130.setNumericButtonBgPressedColor(0x67420041);
            theme130.setNumericBorderColor(Color.WHITE);
            theme130.setTextColor(Color.WHITE);
            theme130.setDotColor(Color.WHITE);
            theme130.setLineColor(Color.parseColor("#99ffffff"));
            theme130.setSignatureLineColor(Color.WHITE);
            theme130.setThumbnailId(R.drawable.preview_old_theme_5_w140dp);
            saveThemeIntoFile(theme130, context);

            ThemeModel theme140 = new ThemeModel();
            themesCount += 1;
            // Last increment: this theme gets id 33, and the counter now holds 33, the number of
            // files written (ids 0 and 2 to 33).
            theme140.setThemeId(themesCount);
            theme140.setThemeName("Pre installed Theme Six");
            try {
                Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.featured_them_back_six);
                theme140.setBgImage(bgImageUri);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                theme140.setBgImage(null);
            }
            theme140.setBgColor(Color.parseColor("#133746"));
            theme140.setCtrlButtonBgColor(Color.TRANSPARENT);
            theme140.setCtrlButtonBgPressedColor(Color.parseColor("#C62898D1"));
            theme140.setCtrlIconColor(Color.WHITE);
            theme140.setCtrlBorderColor(Color.TRANSPARENT);
            theme140.setNumericButtonDrawable(null);
            theme140.setNumericButtonBgColor(Color.TRANSPARENT);
            // Alpha 0x52 on the pressed color, while idle number buttons are Color.TRANSPARENT.
            theme140.setNumericButtonBgPressedColor(0x52269bd1);
            theme140.setNumericBorderColor(Color.TRANSPARENT);
            theme140.setTextColor(Color.WHITE);
            theme140.setDotColor(Color.WHITE);
            theme140.setLineColor(Color.parseColor("#99ffffff"));
            theme140.setSignatureLineColor(Color.WHITE);
            theme140.setThumbnailId(R.drawable.preview_old_theme_6_w140dp);
            saveThemeIntoFile(theme140, context);

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The total is stored only after every file has been saved. If the method stops
            // earlier, the old total remains and the next getListOfThemes will most likely find a
            // mismatch and reinstall again.
            defaultSharedPreferences.edit().putInt(PREF_NUMBER_OF_THEMES_TOTAL, themesCount).commit();

            //-------default themes end
        }
    }

    /**
     * Builds the id-0 custom theme in memory without saving it. getActiveTheme and getCustomTheme
     * return it as their fallback, and initPreInstalledThemes writes it into theme_id_0. Its
     * colors and background image match the id-23 block, but it has its own name and thumbnail.
     */
    @NonNull
    private static ThemeModel createDefaultCustomThemeModel(Context context) {
        ThemeModel themeCustom = new ThemeModel();
        themeCustom.setThemeId(0);
        themeCustom.setThemeName("Custom theme v. 2");
        try {
            Uri bgImageUri = LockerUtil.getUriToResource(context, R.drawable.bg_tree);
            themeCustom.setBgImage(bgImageUri);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // As in the built-in blocks, a missing drawable leaves the background image null
            // instead of failing.
            themeCustom.setBgImage(null);
        }
        themeCustom.setBgColor(0xff26403b);
        themeCustom.setCtrlButtonBgColor(0x00000000);
        themeCustom.setCtrlButtonBgPressedColor(0x67272727);
        themeCustom.setCtrlBorderColor(0x00000000);
        themeCustom.setCtrlIconColor(0xffededed);
        themeCustom.setNumericButtonDrawable(null);
        themeCustom.setNumericButtonBgColor(0x2c282828);
        themeCustom.setNumericButtonBgPressedColor(0x67272727);
        themeCustom.setNumericBorderColor(0x93d1d1d1);
        themeCustom.setTextColor(0xffededed);
        themeCustom.setDotColor(0xffededed);
        themeCustom.setLineColor(0xffededed);
        themeCustom.setSignatureLineColor(0xffededed);
        // The thumbnail differs from the id-23 block even though the colors and background image
        // are the same.
        themeCustom.setThumbnailId(R.drawable.ic_palette_theme_140wdp);
        return themeCustom;
    }

}
