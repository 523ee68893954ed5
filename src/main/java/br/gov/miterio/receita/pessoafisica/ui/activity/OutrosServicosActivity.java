/*
 * Lists the services of one screen, chosen by the "tela" extra, and launches the service the user
 * taps. onCreate sets up the toolbar and the ListView, reads tela, and lets carregaTela pick the
 * title and the Servico list. The click handler logs an analytics event and dispatches on
 * Servico.tipo to one of three targets: an internal activity, a Custom Tab, or another installed
 * app. Launching another app falls back to chamarAppPeloPackage. That method tries the package's
 * launch intent and, failing that, shows a permission alert or offers the Play Store, depending on
 * the error type passed in.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Servico;
import br.gov.miterio.receita.pessoafisica.ui.adapter.ServicoAdapter;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.ui.adapter.RFBBaseAdapter;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

/***
 * Classe para apresentar os servicos suportados pelo aplicativo
 */
public class OutrosServicosActivity extends AppCompatActivity {

    /**
     * Error kinds passed to chamarAppPeloPackage. They matter only when the package has no launch
     * intent or an unexpected exception occurs, and there they pick which fallback runs.
     */
    private final static int TYPE_ERROR_PERMISSION_DENIED = 1;
    private final static int TYPE_ERROR_NOT_INSTALLED_APP = 2;

    protected Toolbar toolBar;
    private String tela;
    private ListView listView;
    private List<Servico> listData;
    /**
     * Typed as RFBBaseAdapter so the click handler can call getItem. It stays unset when
     * carregaTela matches no screen, and in that case the list has no rows to click.
     */
    private RFBBaseAdapter<Servico> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outros_servicos);

        initToolBar();
        loadScreenObjects();

        // The screen key comes from the launching intent's "tela" extra. It has to be read here,
        // before carregaTela switches on it.
        if(getIntent().getExtras() != null){
            tela = getIntent().getExtras().getString("tela");
        }

        carregaTela();

        // A null item is ignored. A tipo that matches none of the three cases launches nothing,
        // although the analytics event has already been sent.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Servico tempServico = adapter.getItem(position);
            if(tempServico != null) {

                Analytics.startGoogleAnalytics(this, "Acionou " + tempServico.nome);

                switch (tempServico.tipo) {
                    case Servico.APP:
                        chamaServicoApp(tempServico);
                        break;
                    case Servico.WEB:
                        chamaServicoWeb(tempServico.link);
                        break;
                    case Servico.OUTRO_APP:
                        chamaServicoOutroApp(tempServico);
                        break;
                }
            }
        });

    }

    /**
     * Opens an activity of this app given by servico.cls in a new task. An extra is added only
     * when extraField is non-empty, with extraValue stored under that key.
     */
    private void chamaServicoApp(Servico servico){
        //Intent para chamar activitys internas
        Intent intent = new Intent(this, servico.cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (servico.extraField != null && !servico.extraField.isEmpty()) {
            intent.putExtra(servico.extraField, servico.extraValue);
        }

        startActivity(intent);
    }

    /**
     * A null url does not open anything; an alert with the nenhumLink message is shown instead.
     */
    private void chamaServicoWeb(String url) {
        if(url != null) {
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

            //Cor Toolbar
            intentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));

            //Cor da toolbar secundária
            intentBuilder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));

            //Mostrar o título da página
            intentBuilder.setShowTitle(true);

            CustomTabActivityHelper.openCustomTab(this, intentBuilder.build(), url, new WebviewFallback());
        } else {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
                    getString(R.string.alertDialogButtonPositive), this, getString(R.string.nenhumLink));
        }

    }

    private void chamaServicoOutroApp(Servico servico){

        // A null or empty activityApp skips the explicit launch and goes straight to the
        // launch-intent route, marked as not installed.
        if(servico.activityApp != null && !servico.activityApp.equals("")) {
            String packageApp = servico.packageApp;
            // activityApp is taken as relative to the package: packageApp "a.b" with activityApp
            // "Main" gives the class name "a.b.Main".
            String classApp = servico.packageApp + "." + servico.activityApp;

            if(!"pro".equals("pro")){
                packageApp = packageApp + ".pro";
            }

            //Intent para chamar outras activities
            Intent intent = new Intent(Intent.ACTION_MAIN);

            // An explicit ComponentName makes the ACTION_MAIN intent target exactly that activity
            // in that package.
            ComponentName cName = new ComponentName(packageApp, classApp);
            intent.setComponent(cName);

            if (servico.extraField != null && !servico.extraField.isEmpty()) {
                intent.putExtra(servico.extraField, servico.extraValue);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // A SecurityException is mapped to the permission-denied type and an
            // ActivityNotFoundException to the not-installed type; both then retry through
            // servico.packageApp's launch intent. Any other exception only shows the generic
            // unexpected-error alert.
            try {

                startActivity(intent);

            } catch(SecurityException se) {
                chamarAppPeloPackage(servico.packageApp, TYPE_ERROR_PERMISSION_DENIED);
            } catch(android.content.ActivityNotFoundException anfe) {
                chamarAppPeloPackage(servico.packageApp, TYPE_ERROR_NOT_INSTALLED_APP);
            } catch(Exception e) {
                Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
                        getString(R.string.alertDialogButtonPositive), this, getString(R.string.erroInesperado));
                e.printStackTrace();
            }

        } else {
            chamarAppPeloPackage(servico.packageApp, TYPE_ERROR_NOT_INSTALLED_APP);
        }

    }

    private void chamarAppPeloPackage(String packageApp, int typeError){
        try{
            // Asks PackageManager for the package's default launch intent. A null result means
            // nothing can be launched, so typeError decides between the permission alert and the
            // Play Store offer.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageApp);

            if(intent != null){
                startActivity(intent);
            } else {
                if(typeError == TYPE_ERROR_PERMISSION_DENIED){
                    permissaoNegada();
                } else if(typeError == TYPE_ERROR_NOT_INSTALLED_APP){
                    chamarPlayStore(packageApp);
                }
            }
        } catch(SecurityException se){
            permissaoNegada();
        } catch(android.content.ActivityNotFoundException anfe){
            chamarPlayStore(packageApp);
        } catch(Exception e){
            if(typeError == TYPE_ERROR_PERMISSION_DENIED){
                permissaoNegada();
            } else if(typeError == TYPE_ERROR_NOT_INSTALLED_APP){
                chamarPlayStore(packageApp);
            }
        }
    }

    private void permissaoNegada(){
        Utils.mensagemDeAlerta(
                getString(R.string.permissaoNegada),
                getString(R.string.alertDialogButtonPositive),
                this,
                getString(R.string.aplicativoSemPermissao));
    }

    /**
     * Método para chamar a Play Store
     */
    private void chamarPlayStore(final String packageApp){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.alertDialogTitle));
        // The install button first tries the market: URI. If no activity handles it, it opens the
        // Play Store web page for the same package id.
        builder.setPositiveButton(getString(R.string.alertDialogButtonInstalar),
                (dialog, which) -> {
                    try {
                        //Chama a play store solicitando a instalacao do aplicativo
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageApp)));
                    } catch (android.content.ActivityNotFoundException anfe) {

                        //Caso nao exista a play store, chama via site
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageApp)));
                    }

                });

        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(getString(R.string.alertDialogButtonNegative), null);
        builder.setMessage(getString(R.string.aplicativoNaoInstalado));
        builder.create().show();
    }

    /**
     * Inicializa a interface da ToolBar
     * */
    protected void initToolBar(){

        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());

    }

    private void loadScreenObjects(){
        listView = findViewById(R.id.listview_servicos);
    }

    /**
     * Each known screen key sets both the title and the service list. An unknown key leaves
     * listData null, so no adapter is attached and the title is not changed.
     */
    private void carregaTela(){
        switch(tela){
            case Constantes.TELA_CPF:
                setTitle(getString(R.string.actionbar_title_cpf));
                listData = Servico.obterServicosCPF();
                break;
            case Constantes.TELA_IRPF:
                setTitle(getString(R.string.actionbar_title_irpf));
                listData = Servico.obterServicosIRPF();
                break;
            case Constantes.TELA_OUTROS_SERVICOS:
                setTitle(getString(R.string.actionbar_title_outrosservicos));
                listData = Servico.obterServicosOutros();
                break;
            case Constantes.TELA_UNIDADES_RFB:
                setTitle(getString(R.string.actionbar_title_unidades_rfb));
                listData = Servico.obterServicosUnidadesRFB();
                break;
            default:
                listData = null;
                break;
        }

        if(listData != null) {
            adapter = new ServicoAdapter(this, listData);

            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

}
