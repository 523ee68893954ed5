package br.gov.miterio.receita.rfb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Guarda o idioma do aplicativo nas preferências e o aplica aos contextos que o pedem.
 */
public class LocaleManager {

    private static final String PREFERENCIAS = "LocaleManager";

    private static final String CHAVE_IDIOMA = "idioma";

    // português do Brasil enquanto nenhum idioma tiver sido gravado
    private static final String IDIOMA_PADRAO = "pt-BR";

    private final SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }

    /**
     * Retorna um contexto sobre o informado, com o idioma guardado na configuração dos recursos.
     */
    public Context setLocale(Context context) {
        Locale locale = Locale.forLanguageTag(prefs.getString(CHAVE_IDIOMA, IDIOMA_PADRAO));
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
