/*
 * Shows a list of guidance items for exemption requests and opens the link of the tapped item in a
 * Custom Tab. onCreate inflates the layout, wires the toolbar back arrow, binds the ListView, then
 * fills it from Orientacao.obterOrientacoesPedidosIsencao through OrientacoesAdapter. Each tap
 * also sends an analytics event whose label depends on the row position.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Orientacao;
import br.gov.miterio.receita.pessoafisica.ui.adapter.OrientacoesAdapter;
import br.gov.miterio.receita.pessoafisica.util.Analytics;

import java.util.List;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class OrientacoesListaActivity extends AppCompatActivity {

    protected Toolbar toolBar;
    private ListView listaOrientacoes;
    private List<Orientacao> orientacoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientacoes_lista);
        initToolBar();
        loadScreenObjects();

        // The listener reads orientacoes, which is only assigned a few lines below; this works
        // because no click can be delivered before onCreate returns. Position 0 logs the
        // taxi-driver label and every other position logs the disability label.
        listaOrientacoes.setOnItemClickListener((parent, view, position, id) -> {
            openLink(orientacoes.get(position).link);

            if ( position == 0) {
                Analytics.startGoogleAnalytics(this, "Acionou Orientações Taxistas");
            } else {
                Analytics.startGoogleAnalytics(this, "Acionou Orientações Pessoas com Deficiência");
            }
        });

        // The same list instance goes to the adapter and is read by the click listener, so a row
        // position is also an index into this list.
        orientacoes = Orientacao.obterOrientacoesPedidosIsencao();
        OrientacoesAdapter adapter = new OrientacoesAdapter(this, orientacoes);
        listaOrientacoes.setAdapter(adapter);
    }

    protected void initToolBar(){
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void loadScreenObjects(){
        listaOrientacoes = findViewById(R.id.listview_orientacoes);
    }

    /**
     * Builds a Custom Tab that uses the app's primary colours and shows the page title, and hands
     * openCustomTab a WebviewFallback as the alternative way to open url.
     */
    public void openLink(String url) {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        //Cor Toolbar
        intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));

        //Cor da toolbar secundária
        intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));

        //Mostrar o título da página
        intentBuilder.setShowTitle(true);

        CustomTabActivityHelper.openCustomTab(this, intentBuilder.build(), url, new WebviewFallback());

    }


}
