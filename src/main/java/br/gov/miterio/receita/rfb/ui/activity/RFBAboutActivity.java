package br.gov.miterio.receita.rfb.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.rfb.R;

/**
 * Tela "Sobre": ícone, nome e versão do aplicativo e versão do Android. A subclasse preenche os
 * campos abaixo, chama preencherTela() e decide como os links são abertos.
 */
public abstract class RFBAboutActivity extends AppCompatActivity {

    protected int icon;
    protected String name;
    protected String version;
    protected String versionSO;

    protected Toolbar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initToolBar();
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(getString(R.string.actionbar_title_sobre));
    }

    /**
     * Mostra os campos na tela; deve ser chamado depois de atribuí-los.
     */
    protected void preencherTela() {
        ((ImageView) findViewById(R.id.about_icone)).setImageResource(icon);
        ((TextView) findViewById(R.id.about_nome)).setText(name);
        ((TextView) findViewById(R.id.about_versao)).setText(getString(R.string.about_versao, version));
        ((TextView) findViewById(R.id.about_versao_so)).setText(getString(R.string.about_versao_so, versionSO));
        findViewById(R.id.about_link).setOnClickListener(v -> openLink(getString(R.string.about_link_url)));
    }

    public abstract void openLink(String url);
}
