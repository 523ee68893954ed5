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
     * Aplica o idioma guardado ao locale padrão e aos recursos do contexto informado, e retorna um
     * contexto sobre ele com esse idioma na configuração.
     */
    public Context setLocale(Context context) {
        Locale locale = Locale.forLanguageTag(prefs.getString(CHAVE_IDIOMA, IDIOMA_PADRAO));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
