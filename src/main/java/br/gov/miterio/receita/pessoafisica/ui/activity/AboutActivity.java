/*
 * Shows the app's about screen on top of RFBAboutActivity. onCreate fills in the icon, the name,
 * the fixed version "7.1.2" and Constantes.VERSAO, and links open in a Chrome Custom Tab styled
 * with the app colours.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.ui.activity.RFBAboutActivity;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

/**
 * Classe para exibição das informações sobre o aplicativo
 */
public class AboutActivity extends RFBAboutActivity {

    /**
     * Builds a Custom Tab with the ColorPrimary toolbar, the ColorPrimaryDark secondary toolbar
     * and the page title shown. WebviewFallback is passed to CustomTabActivityHelper for when no
     * Custom Tab can be opened.
     */
    @Override
    public void openLink(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));
        builder.setShowTitle(true);
        CustomTabActivityHelper.openCustomTab(this, builder.build(), url, new WebviewFallback());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These inherited fields are assigned after super.onCreate and before preencherTela runs.
        this.icon = R.drawable.ic_launcher;
        this.name = getString(R.string.app_name);
        this.version = "7.1.2";
        this.versionSO = Constantes.VERSAO;
        preencherTela();
    }
}
