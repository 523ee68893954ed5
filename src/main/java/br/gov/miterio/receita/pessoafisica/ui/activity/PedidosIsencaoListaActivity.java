/*
 * Shows a list of Requerimento objects passed in through the launching intent, with a header taken
 * from the first entry's niRequerenteFormatado and nomeRequerente. onCreate looks up views, reads
 * the list, builds the adapter and attaches the click handler, in that order. Each onResume then
 * refreshes the follow-up fields of every loaded entry on a background thread and tells the
 * adapter to redraw. Tapping a row opens PedidosIsencaoDetalheActivity for that entry, and the
 * static tratarExcecao turns known exception types into an alert message.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.model.parametros.TransporteRequerimentos;
import br.gov.miterio.receita.pessoafisica.ui.adapter.RequerimentoAdapter;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

import java.util.List;

public class PedidosIsencaoListaActivity extends AppCompatActivity {

    protected Toolbar toolBar;
    private ImageButton imageStar;
    private ImageButton imageStarMark;
    /**
     * Stays null when the intent carries no "requerimentos" extra. When set, the onResume
     * background task changes its entries in place.
     */
    private List<Requerimento> listRequerimentos;
    private TextView textViewCPF;
    private TextView textViewNome;
    private ListView listViewProtocolos;
    private RequerimentoAdapter listAdapter;
    /**
     * Created in initLayout and handed to the adapter. It is dismissed in onDestroy so it does not
     * outlive the activity.
     */
    protected ProgressDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these calls matters: initLayout writes into views found by
        // loadScreenObjects, and initListView needs both listRequerimentos and dialog, which
        // initLayout sets up.
        setContentView(R.layout.activity_lista_pedidos_isencao);
        initToolBar();
        loadScreenObjects();
        initLayout();
        initListView();
        initListeners();
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onResume() {
        super.onResume();

        // onResume also runs after onCreate, so this refresh happens on first display as well as
        // on every return from the detail screen.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (listRequerimentos != null) {
                    for (Requerimento requerimentoAtual : listRequerimentos) {
                        // Looks up the stored follow-up record for each entry. When none is found,
                        // the fields are reset to 0 and null, so changes made elsewhere are undone
                        // on screen.
                        Requerimento r = Requerimento.obterAcompanhado(requerimentoAtual);
                        if (r != null) {
                            requerimentoAtual.favorito = r.favorito;
                            requerimentoAtual.acompanhamento = r.acompanhamento;
                            requerimentoAtual.naoLido = r.naoLido;
                            requerimentoAtual._id = r._id;
                        } else {
                            requerimentoAtual.favorito = 0;
                            requerimentoAtual.acompanhamento = 0;
                            requerimentoAtual.naoLido = 0;
                            requerimentoAtual._id = null;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the loop finishes. It only redraws when
                // initListView actually built an adapter.
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != dialog) dialog.dismiss();
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void loadScreenObjects() {
        imageStar = findViewById(R.id.image_star);
        imageStarMark = findViewById(R.id.image_star_mark);
        textViewCPF = findViewById(R.id.tv_cabecalho_cpf);
        textViewNome = findViewById(R.id.tv_cabecalho_nome);
        listViewProtocolos = findViewById(R.id.listview_protocolos);
    }

    private void initLayout() {
        // Creates the progress dialog with show and hides it at once. This leaves a ready instance
        // the adapter can display later without building a new one.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle), "Processando...", true);
        dialog.hide();

        if (getIntent().getExtras() != null) {
            TransporteRequerimentos requerimentos = (TransporteRequerimentos) getIntent().getExtras().getSerializable("requerimentos");

            if (requerimentos != null) {
                listRequerimentos = requerimentos.list;

                // Assumes the transported list has at least one entry, because get(0) on an empty
                // list throws.
                textViewCPF.setText(listRequerimentos.get(0).niRequerenteFormatado);
                textViewNome.setText(listRequerimentos.get(0).nomeRequerente);
            }
        }

        // Both star buttons are hidden whether or not a list was received.
        imageStar.setVisibility(View.GONE);
        imageStarMark.setVisibility(View.GONE);
    }

    private void initListeners() {
        // The row position is resolved through the adapter, so the Requerimento that opens is the
        // one the adapter shows at that index.
        listViewProtocolos.setOnItemClickListener((parent, view, position, id) -> detalharRequerimento(listAdapter.getItem(position)));
    }

    private void detalharRequerimento(Requerimento requerimento) {
        Intent intent = new Intent(this, PedidosIsencaoDetalheActivity.class);
        intent.putExtra("requerimento", requerimento);
        startActivity(intent);
    }

    private void initListView() {
        // With no list there is no adapter, so the ListView stays empty and row clicks never fire.
        if (listRequerimentos != null) {
            listAdapter = new RequerimentoAdapter(this, listRequerimentos, dialog);
            listAdapter.notifyDataSetChanged();
            listViewProtocolos.setAdapter(listAdapter);
        }
    }

    /**
     * Static so that other screens can reuse it with their own Context, which must be able to show
     * a dialog. The instanceof checks run in order and the first match picks the message.
     * ErroGenericoServidorException shows the exception's own text, and any other type falls back
     * to erroNaoPrevisto.
     */
    public static void tratarExcecao(Context context, Exception e) {
        AlertDialog.Builder aviso = new AlertDialog.Builder(context);
        aviso.setTitle(context.getString(R.string.alertDialogTitle));
        aviso.setPositiveButton(context.getString(R.string.alertDialogButtonPositive), (dialog, which) -> dialog.dismiss());

        if (e instanceof AmbienteIndisponivelException) {
            aviso.setMessage(context.getString(R.string.Erro99));
        } else if (e instanceof ParametrosInformadosNaoInformadosException) {
            aviso.setMessage(context.getString(R.string.Erro01));
        } else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
            aviso.setMessage(context.getString(R.string.Erro02));
        } else if (e instanceof NoNetworkException) {
            aviso.setMessage(context.getString(R.string.erroSemConexao));
        } else if (e instanceof TimeoutException) {
            aviso.setMessage(context.getString(R.string.erroTimeout));
        } else if (e instanceof ErroGenericoServidorException) {
            aviso.setMessage(e.getMessage());
        } else {
            aviso.setMessage(context.getString(R.string.erroNaoPrevisto));
        }

        aviso.create().show();
    }
}
