package br.gov.miterio.receita.rfb.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Fontes gravadas em assets/fonts.
 */
public final class FontUtil {

    /**
     * Construtor privado. Essa classe não pode ser instanciada.
     */
    private FontUtil() {
        throw new AssertionError();
    }

    public static Typeface getLatoRegular(AssetManager assets) {
        return Typeface.createFromAsset(assets, "fonts/Lato-Regular.ttf");
    }
}
