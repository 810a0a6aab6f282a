/*
 * Each font option pairs a display name with a font file under the app's assets and a flag telling
 * whether it is locked behind payment. getTypeFace loads the file through the caller's Context
 * each time it is called, with no caching here. isFontAvailable decides whether a font may be
 * offered: fonts without the flag always pass, and flagged fonts depend on one shared preference.
 */
package com.echo.typesetter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public enum Fonts {
    ADEC("Adec", "adec.ttf", true),
    ADRIP("Adrip", "adrip.ttf", true),
    ASTONISH("Astonish", "astonish.ttf", true),
    BIFUR("Bifur", "bifur.ttf", true),
    BLACKOUT_SUNRISE("Blackout Sunrise", "blackout_sunrise.otf", true),
    CAMPUS_BLOCK("Campus Sans Block", "campus_sans_block.otf", true),
    ENGLISH("English", "english.ttf", true),
    ENGRAVERS("Engravers Old English", "engravers_old_english_normal.ttf", true),
    FALSE_3D("False 3D", "false_3d.ttf", true),
    FIGA("Figa", "figa.ttf", true),
    GOTA("Gota", "gota.otf", true),
    GOTA_LIGHT("Gota Light", "gota_light.otf", true),
    JOHANNA("Johanna", "johanna.ttf", true),
    HARABARA_HAND("Harabara Hand", "harabara_hand.ttf", true),
    LONG_TALL("Long Tall", "long_tall.ttf", true),
    SIERRA_MADRE("Sierra Madre", "sierra_madre.ttf", true),
    SILVERFAKE("SilverFake", "silverfake.otf", true),
    SKETCH_BLOCK("Sketch Block", "sketch_block.ttf", true),
    SNICKLES("Snickles", "snickles.ttf", true),
    SPRAY_ME("Spray Me", "sprayme.ttf", true),
    TALL_DARK("Tall Dark", "talldark.ttf", true),
    AMAZING_GRACE("Amazing Grace", "amazing_grace.ttf", true),
    WINDSONG("Wind Song", "windsong.ttf", true),
    AIRSTREAM("AirStream", "airstream.ttf", true),
    MINIMAL("Minimal", "minimal.otf", true),

    ML("400 ML","400ml.otf", false),
    WISDOM_SCRIPT("Wisdom Script","wisdom_script.otf", false),
    BLACKOUT_2AM("Blackout 2AM","blackout_2am.ttf", false),
    BLACKOUT_MIDNIGHT("Blackout Midight","blackout_midnight.ttf", false),
    COOLVETICA("Coolvetica","coolvetica.otf", false),
    DYMAXION("Dymaxion","dymaxion.ttf", false),
    IMPACT("Impact","impact.ttf", false),
    METROPOLIS("Metropolis 1920","metropolis_1920.otf", false),
    PACIFICO("Pacifico","pacifico.ttf", false),
    PAINTED("Painted","painted.ttf", false),
    RIESLING("Riesling", "riesling.ttf", true),
    PAINTED_MESSY("Painted Messy","painted_messy.ttf", false);



    /**
     * Shown to the user; it may differ from the constant name, as with ML.
     */
    String fontName;
    /**
     * Path relative to the assets root, as createFromAsset expects; both .ttf and .otf files are
     * used.
     */
    String fontPath;
    //false if font is free by default
    boolean requiresPayment;

    Fonts(String fontName, String fontPath, boolean requiresPayment) {
        this.fontName = fontName;
        this.fontPath = fontPath;
        this.requiresPayment = requiresPayment;
    }

    public String getFontName() {
        return fontName;
    }

    /**
     * A new Typeface is built from the asset on every call, so callers that reuse a font may want
     * to keep the result.
     */
    public Typeface getTypeFace(Context ctx) {
        return Typeface.createFromAsset(ctx.getAssets(), fontPath);
    }

    /**
     * Free fonts return true without touching preferences.
     */
    public boolean isFontAvailable(Context context) {
        if(!requiresPayment) {
            return true;
        }
        // Paid fonts read the app's default SharedPreferences.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // A single "fonts_1" flag unlocks every paid font at once; while the key is absent the
        // default of false keeps them locked.
        return settings.getBoolean("fonts_1", false);
    }
}
