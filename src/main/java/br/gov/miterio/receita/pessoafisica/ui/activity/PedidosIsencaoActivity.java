/*
 * Looks up exemption requests either by protocol number or by CPF. onCreate wires the toolbar,
 * finds the views, prepares a hidden progress dialog, and installs input masks plus watchers that
 * keep only one of the two fields filled. pesquisar picks a task by which field has text. Each
 * task shows the dialog before running; afterwards it either maps the exception it stored through
 * tratarExcecao, or opens a detail screen for one result or a list screen for several. The
 * dashboard callback opens the favorites or guidance screens.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.exception.ErroInternoGrandePorteException;
import br.gov.miterio.receita.pessoafisica.exception.NumeroProtocoloNaoInformadoException;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.model.parametros.TransporteRequerimentos;
import br.gov.miterio.receita.pessoafisica.ui.fragment.PedidosIsencaoFragment;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRequerimentoPorNiTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRequerimentoPorProtocoloTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.CPFInvalidoException;
import br.gov.miterio.receita.rfb.exception.CPFNaoInformadoException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.CpfCnpjMask;
import br.gov.miterio.receita.rfb.util.Mask;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.util.List;

public class PedidosIsencaoActivity extends AppCompatActivity implements PedidosIsencaoFragment.OnDashboardOptionClickedListener {

    protected Toolbar toolBar;
    /**
     * Created once in initLayout and shared by both tasks through show and hide; it is dismissed
     * in onDestroy.
     */
    protected ProgressDialog dialog;
    protected ProgressBar progressBar;
    private TextView textViewMensagem;
    private EditText editTextNumeroProtocolo;
    private EditText editTextCPF;
    private Button buttonPesquisar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedidos_isencao);
        initToolBar();
        loadScreenObjects();
        initLayout();
        initListeners();

        Analytics.startGoogleAnalytics(this, "Acionou Consulta Sisen");

    }

    protected void initToolBar(){

        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void loadScreenObjects(){
        progressBar = findViewById(R.id.progress);
        textViewMensagem =  findViewById(R.id.tv_mensagem);
        editTextNumeroProtocolo = findViewById(R.id.et_numero_protocolo);
        editTextCPF = findViewById(R.id.et_ni);
        buttonPesquisar = findViewById(R.id.bt_pesquisar);
    }

    private void initLayout(){
        // The dialog is created shown and then hidden at once, so the tasks only need show and
        // hide. initLayout therefore has to run before any search can start.
        dialog = ProgressDialog.show(this, getString(R.string.alertDialogTitle),  "Processando...", true);
        dialog.hide();
    }

    private void initListeners(){

        // The CPF field gets the mask watcher first and the clearing watcher second.
        editTextCPF.addTextChangedListener(CpfCnpjMask.insert(editTextCPF));

        editTextCPF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a CPF clears the protocol field. That setText("") fires the protocol
                // field's watcher, but the length is then 0, so it does not clear the CPF back and
                // the two watchers do not loop.
                if(s.length() != 0) {
                    editTextNumeroProtocolo.setText("");
                }
            }
        });

        // Each # is a digit slot, so the mask holds 17 digits (5+6+4+2) separated by the fixed
        // punctuation.
        editTextNumeroProtocolo.addTextChangedListener(Mask.insert( "#####.######/####-##" ,
                editTextNumeroProtocolo));

        editTextNumeroProtocolo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() != 0) {
                    editTextCPF.setText("");
                }
            }
        });

        buttonPesquisar.setOnClickListener((View v) ->{
            pesquisar();
        });

        // The keyboard search action on either field runs the same search and returns true to
        // consume it; other actions return false and fall through to default handling.
        TextView.OnEditorActionListener listener = (TextView textView, int actionId, KeyEvent keyevent) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                pesquisar();
                return true;
            }
            return false;
        };
        editTextCPF.setOnEditorActionListener(listener);
        editTextNumeroProtocolo.setOnEditorActionListener(listener);

    }

    private void pesquisar() {
        // When both fields have text, the protocol number wins; the watchers normally keep only
        // one of them filled.
        if (Strings.isNotEmpty(editTextNumeroProtocolo.getText().toString())) {

            Analytics.startGoogleAnalytics(this, "Pedido de Consulta Sisen por Número do Requerimento");
            ConsultaRequerimentoPorProtocoloTask consultaRequerimentoPorProtocoloTask = consultaRequerimentoPorProtocoloTask();
            consultaRequerimentoPorProtocoloTask.setNumeroProtocolo(editTextNumeroProtocolo.getText().toString());
            consultaRequerimentoPorProtocoloTask.execute();

        } else if (Strings.isNotEmpty(editTextCPF.getText().toString())) {

            Analytics.startGoogleAnalytics(this, "Pedido de Consulta Sisen por CPF");
            ConsultaRequerimentoPorNiTask consultaRequerimentoPorNiTask = consultaRequerimentoPorNiTask();
            consultaRequerimentoPorNiTask.setNiRequerente(editTextCPF.getText().toString());
            consultaRequerimentoPorNiTask.execute();

        } else {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
                    getString(R.string.alertDialogButtonPositive), this, getString(R.string.msg_erro_filtro_invalido));
        }
    }

    /**
     * An anonymous subclass bound to this activity, so its callbacks can reach dialog and the
     * navigation helpers. SuppressLint silences the lint warning about an inner task keeping the
     * activity reachable.
     */
    @SuppressLint("StaticFieldLeak")
    private ConsultaRequerimentoPorNiTask consultaRequerimentoPorNiTask(){

        return new ConsultaRequerimentoPorNiTask(this) {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(List<Requerimento> requerimentos) {
                // An exception stored by the task takes precedence over the result. A null result
                // without an exception only hides the dialog. More than one request opens the list
                // screen; otherwise the first element is shown in detail.
                if(this.exception != null) {
                    tratarExcecao(this.exception);
                } else if(requerimentos != null) {

                    Analytics.startGoogleAnalytics(PedidosIsencaoActivity.this, "Resultado de Consulta Sisen");

                    if(requerimentos.size() > 1) {
                        listarRequerimentos(requerimentos);
                    } else {
                        detalharRequerimento(requerimentos.get(0));
                    }
                }
                // Reached in every branch, so the dialog is hidden whether the search failed or
                // succeeded.
                dialog.hide();
            }
        };

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null) { dialog.dismiss(); }
    }

    @Override
    public void onBackPressed() {
        // When the activity was opened with the "notification" extra set to true, back opens
        // DashboardActivity with CLEAR_TOP and finishes this screen, so the user lands on the
        // dashboard. Otherwise back behaves as usual.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void detalharRequerimento(Requerimento requerimento) {
        Intent intent = new Intent(this, PedidosIsencaoDetalheActivity.class);
        // putExtra only accepts this object through its Serializable or Parcelable overload, so
        // Requerimento has to stay one of those.
        intent.putExtra("requerimento", requerimento);
        startActivity(intent);
    }

    private void listarRequerimentos(List<Requerimento> requerimentos) {
        Intent intent = new Intent(this, PedidosIsencaoListaActivity.class);
        // Intent has no putExtra overload that takes a List, so the requests are wrapped in
        // TransporteRequerimentos.
        intent.putExtra("requerimentos", new TransporteRequerimentos(requerimentos));
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private ConsultaRequerimentoPorProtocoloTask consultaRequerimentoPorProtocoloTask(){

        return new ConsultaRequerimentoPorProtocoloTask(this) {
            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(List<Requerimento> requerimentos) {
                // Unlike the CPF search, a protocol search always opens the detail of the first
                // returned request and never the list screen.
                if(this.exception != null) {
                    tratarExcecao(this.exception);
                } else if(requerimentos != null) {
                    Analytics.startGoogleAnalytics(PedidosIsencaoActivity.this, "Resultado de Consulta Sisen");
                    detalharRequerimento(requerimentos.get(0));
                }
                dialog.hide();
            }
        };

    }

    @Override
    public void onDashboardOptionClicked(int buttonId) {
        // findViewById looks buttonId up in this activity's layout, so a button with that id must
        // exist there. Its background is reset before navigating away.
        Button clicked = findViewById(buttonId);

        clicked.setBackgroundResource(R.drawable.background_border_light_transparent);

        // Any id other than these two only gets its background reset.
        switch (buttonId) {
            case R.id.dashboard_favoritos:
                startActivity(new Intent(this, PedidosIsencaoFavoritosActivity.class));
                break;
            case R.id.dashboard_orientacoes:
                startActivity(new Intent(this, OrientacoesListaActivity.class));
                break;
        }
    }

    /**
     * Método para tratar as exceções
     */
    private void tratarExcecao(Exception exception) {

        // The instanceof checks run in order and the first match sets the message.
        // ErroGenericoServidorException shows the exception's own message, both "not provided"
        // exceptions share the invalid-filter text, and any other exception gets erroNaoPrevisto.
        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle(getString(R.string.alertDialogTitle));
        alerta.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        if(exception instanceof AmbienteIndisponivelException) {
            alerta.setMessage(getString(R.string.Erro99));
        } else if(exception instanceof ErroInternoGrandePorteException) {
            alerta.setMessage(getString(R.string.Erro98));
        } else if(exception instanceof ParametrosInformadosNaoInformadosException) {
            alerta.setMessage(getString(R.string.restituicaoErro01));
        } else if(exception instanceof  UsuarioSemPermissaoDeAcessoException) {
            alerta.setMessage(getString(R.string.Erro02));
        } else if(exception instanceof NenhumRegistroEncontradoException) {
            alerta.setMessage(getString(R.string.restituicaoErro03));
        } else if(exception instanceof NoNetworkException) {
            alerta.setMessage(getString(R.string.erroSemConexao));
        } else if(exception instanceof TimeoutException) {
            alerta.setMessage(getString(R.string.erroTimeout));
        } else if(exception instanceof CPFInvalidoException) {
            alerta.setMessage(getString(R.string.cpfInvalido));
        } else if(exception instanceof CPFNaoInformadoException || exception instanceof NumeroProtocoloNaoInformadoException ) {
            alerta.setMessage(getString(R.string.msg_erro_filtro_invalido));
        } else if(exception instanceof ErroGenericoServidorException) {
            alerta.setMessage(exception.getMessage());
        }else {
            alerta.setMessage(getString(R.string.erroNaoPrevisto));
        }
        alerta.create().show();

    }

}
