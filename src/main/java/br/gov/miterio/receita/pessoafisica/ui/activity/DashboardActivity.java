/*
 * Hosts the dashboard: DashboardFragment reports taps through OnDashboardOptionClickedListener,
 * and this activity maps each tapped button's view id to a destination. Three options open a
 * screen directly. The CPF, IRPF and other-services options store a screen key in TELA and open
 * OutrosServicosActivity with it as the "tela" extra. The base context is wrapped by the
 * application's locale manager, and tapping the toolbar opens AboutActivity.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.fragment.DashboardFragment;
import br.gov.miterio.receita.pessoafisica.util.Constantes;

public class DashboardActivity extends AppCompatActivity implements DashboardFragment.OnDashboardOptionClickedListener {

    protected Toolbar toolBar;
    /**
     * Screen key read by exibeListaServicos; only onDashboardOptionClicked assigns it.
     */
    private String TELA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        initToolBar();
    }

    private void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);

        // The whole toolbar, not a menu item, is the tap target that opens AboutActivity.
        toolBar.setOnClickListener((View v) -> startActivity(new Intent(DashboardActivity.this, AboutActivity.class)));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_versao_homologacao, menu);
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources this activity loads later resolve through the context
        // returned by setLocale.
        super.attachBaseContext(RestituicaoApplication.localeManager.setLocale(base));
    }

    @Override
    public void onDashboardOptionClicked(int option) {

        // option is a view id, so it must name a Button in this activity's view hierarchy.
        Button buttonView = findViewById(option);
        buttonView.setBackgroundResource(R.drawable.background_border_light_transparent);

        // Cleared on every tap, so a key from an earlier tap can't carry over to the next list
        // screen.
        TELA = null;

        switch (option) {
            case R.id.dashboard_restituicao:
                startActivity(new Intent(this, HistoricoRestituicaoActivity.class));
                break;
            case R.id.dashboard_cpf:
                TELA = Constantes.TELA_CPF;
                exibeListaServicos();
                break;
            case R.id.dashboard_consulta_cpf:
                startActivity(new Intent(this, HistoricoCPFActivity.class));
                break;

            case R.id.dashboard_irpf:
                TELA = Constantes.TELA_IRPF;
                exibeListaServicos();
                break;

            case R.id.dashboard_avaliacao:
                startActivity(new Intent(this, AvaliacaoActivity.class));
                break;

            case R.id.dashboard_outros_servicos:
                TELA = Constantes.TELA_OUTROS_SERVICOS;
                exibeListaServicos();
                break;

            // An unrecognised id only gets the background change made above.
            default:
                break;
        }
    }

    public void exibeListaServicos() {
        Intent it = new Intent(this, OutrosServicosActivity.class);
        // When called from the switch, TELA has just been set; a direct call from elsewhere passes
        // whatever TELA last held, including null.
        it.putExtra("tela", TELA);
        startActivity(it);    }
}
