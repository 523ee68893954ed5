/*
 * Looks up a taxpayer's income tax refund by CPF and exercise year, and lists stored refund
 * records beside the form. A search can start from the button or from the keyboard's done/enter
 * key. It first runs a token task, then waits so the progress dialog stays up for about two
 * seconds, then runs the refund query and opens RestituicaoActivity with the result. Tapping a
 * stored row copies its CPF and year back into the form, and swiping a row offers its removal. The
 * progress dialog, list data and adapter are shared fields that these main-thread callbacks show,
 * hide and replace, and each of the three request tasks sends its exception to tratarExcecao.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.exception.ErroInternoGrandePorteException;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.ui.adapter.HistoricoRestituicaoAdapter;
import br.gov.miterio.receita.pessoafisica.ui.task.AcompanharRestituicaoTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRestituicaoTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ObterTokenTask;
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
import br.gov.miterio.receita.rfb.ui.activity.RFBListActivity;
import br.gov.miterio.receita.rfb.ui.adapter.StringSpinnerAdapter;
import br.gov.miterio.receita.rfb.ui.widget.CPFEditText;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.Calendar;

public class HistoricoRestituicaoActivity extends RFBListActivity<Restituicao> {
    /**
     * Swipe-enabled list of stored refunds; each reload builds a new adapter and binds it, rather
     * than updating the old one in place.
     */
    SwipeMenuListView listaHistorico;

    // region [ Constantes ]

    private static final String TAG = "HistoricoRestituicaoActivity";

    // endregion

    // region [ Campos de Tela ]

    private ImageButton buttonPesquisar;
    private CPFEditText edittextCpf;
    private Spinner spinnerAno;
    private ProgressBar progressBar;

    // endregion

    // region [ Métodos Sobreescritos ]

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historico_restituicao);

        // Runs right after setContentView. The blocking dialog does not stop onCreate, so the rest
        // of the screen is still built behind it, but the dialog can't be dismissed.
        verificarAcessoIndevido();

        Analytics.startGoogleAnalytics(this, "Acionou Consulta Restituição");

        initToolBar();
        // Must run before the init calls below, because they use the views this method looks up.
        loadScreenObjects();
        initLayout();
        initListView();
        initListeners();

        // Fills the year spinner; the row click handler in initListView searches these items, and
        // the query reads the selected one.
        setAdapters();
        initSwipeActions();
    }

    /**
     * Blocks launches whose referrer authority does not start with "br.gov.miterio.receita".
     * getReferrer exists only from API 22 (LOLLIPOP_MR1), so older devices skip the check.
     * Launches with no referrer or no authority also pass. The only button calls finishAffinity,
     * which closes this activity and those below it in the task that share its affinity.
     */
    private void verificarAcessoIndevido() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
            if (this.getReferrer() != null) {
                if (this.getReferrer().getAuthority() != null) {
                    if (!getReferrer().getAuthority().startsWith("br.gov.miterio.receita")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getString(R.string.mensagem_acesso_bloqueado));
                        dialog.setTitle(getString(R.string.alertDialogAvisoTitle));
                        dialog.setPositiveButton(getString(R.string.alertDialogButtonPositive),
                            (dialogInterface, which) -> finishAffinity());
                        dialog.setCancelable(false);
                        dialog.create().show();
                    }
                }
            }
        }
    }

    @Override
    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // Back arrow goes through onBackPressed, so launches from a notification also return to
        // the dashboard.
        toolBar.setNavigationOnClickListener(v -> HistoricoRestituicaoActivity.this.onBackPressed());
    }

    // endregion

    // region [ Métodos Privados ]

    private void loadScreenObjects() {
        progressBar = findViewById(R.id.progress);

        edittextCpf = findViewById(R.id.edittext_cpf);
        listaHistorico = findViewById(R.id.listview_historico_cpf);
        spinnerAno = findViewById(R.id.spinner_ano);
        buttonPesquisar = findViewById(R.id.button_pesquisar);
    }

    private void initLayout() {
        // The shared progress dialog is created already showing and then hidden at once, so later
        // steps only toggle it with show and hide instead of building one per request.
        dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
        dialog.hide();

        // The done action set here is the actionId the editor listener in initListeners waits for.
        edittextCpf.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        edittextCpf.getEditText().setHint(getString(R.string.edittext_hint_cpf));
        edittextCpf.getEditText().setTextColor(Color.BLACK);

        spinnerAno.setBackgroundResource(R.drawable.abc_spinner_mtrl_am_alpha);
    }

    private void initListeners() {
        // Searches on the soft keyboard's done action or on a hardware enter key-down; the
        // matching key-up returns false, so one enter press starts one search. Returning true
        // consumes the event.
        edittextCpf.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
                    .getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                HistoricoRestituicaoActivity.this.buttonAction();
                return true;
            }
            return false;
        });

        buttonPesquisar.setOnClickListener(v -> HistoricoRestituicaoActivity.this.buttonAction());
    }

    @SuppressLint("StaticFieldLeak")
    private void buttonAction() {
        // The token task runs first; only when it ends without an exception does the refund query
        // start, after the delay computed below. The two timestamps bracket the token request.
        new ObterTokenTask(this) {
            long inicio;
            long fim;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HistoricoRestituicaoActivity.this.dialog.show();
                // Start time is taken when the dialog appears, so the delay below counts from what
                // the user sees.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                if (exception != null) {
                    // On failure the dialog is hidden before the error dialog opens, and no query
                    // is started.
                    HistoricoRestituicaoActivity.this.dialog.hide();

                    tratarExcecao(exception);
                } else {
                    long timer;

                    // garante que o processamento seja exibido por pelo menos 2 segundos
                    if (fim == 0) {
                        fim = Calendar.getInstance().getTimeInMillis();

                        // Worked example: a 700 ms token request gives timer = 1300, so the query
                        // starts 1300 ms later and the dialog has been up for about 2000 ms; a
                        // 2500 ms request gives 0 and starts at once.
                        timer = fim - inicio;

                        timer = (timer < 2000) ? 2000 - timer : 0;

                    } else {
                        timer = 2000;
                    }

                    // The Handler is created in onPostExecute, on the main thread, so
                    // startRestituicaoActivity runs on the UI thread; the dialog stays shown
                    // through the delay and is hidden in the query's onPostExecute.
                    new Handler().postDelayed(() -> startRestituicaoActivity(), timer);
                }
            }
        }.execute();
    }

    private void initSwipeActions() {
        // cria menu
        SwipeMenuCreator creator = menu -> {

            // Only one item is added to the swipe menu, so it arrives as index 0 in the click
            // listener below.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                63, 37)));
            // Width of 60 dp, turned into pixels for this screen's density.
            deleteItem.setWidth(dp2px(60));
            deleteItem.setIcon(R.drawable.ic_action_discard);
            menu.addMenuItem(deleteItem);
        };

        listaHistorico.setMenuCreator(creator);

        listaHistorico.setOnMenuItemClickListener((position, menu, index) -> {
            // Index 0 is the single delete item built above.
            if (index == 0) {
                delete(position);
            }
            return false;
        });
    }

    /**
     * Asks for confirmation, then runs AcompanharRestituicaoTask with operation "R" for the swiped
     * or long-pressed row. On success the followed list is reloaded from consultarAcompanhados and
     * rebound.
     */
    protected void delete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.alertDialogRestituicaoMessage));
        builder.setTitle(getString(R.string.alertDialogTitle));

        builder.setPositiveButton(getString(R.string.alertDialogSimButton),
            (dialogInterface, which) -> {

                AcompanharRestituicaoTask acompanharRestituicaoTask = new
                    AcompanharRestituicaoTask(HistoricoRestituicaoActivity.this) {
                        @Override
                        protected void onPreExecute() {
                            HistoricoRestituicaoActivity.this.dialog.show();
                        }

                        @Override
                        protected void onPostExecute(Boolean retorno) {
                            // On either outcome the list view gets listAdapter again and the
                            // dialog is hidden; after a failure or a false result the previous
                            // adapter is simply rebound.
                            if (exception != null) {
                                tratarExcecao(exception);
                            } else {
                                if (retorno) {
                                    // This reload runs on the main thread, and it uses
                                    // consultarAcompanhados, while updateData uses
                                    // consultarFavoritos.
                                    listData = Restituicao.consultarAcompanhados();

                                    if (listData.size() >= 0) {
                                        listAdapter = new HistoricoRestituicaoAdapter(
                                            HistoricoRestituicaoActivity.this, listData);

                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            listaHistorico.setAdapter(listAdapter);

                            HistoricoRestituicaoActivity.this.dialog.hide();
                        }
                    };
                acompanharRestituicaoTask.activity = HistoricoRestituicaoActivity.this;
                // The record is picked by position from the adapter bound when the row was swiped,
                // so position must index that adapter.
                acompanharRestituicaoTask.setRestituicao(listAdapter.getItem(position));
                acompanharRestituicaoTask.setOperacao("R");
                acompanharRestituicaoTask.execute();
            });

        builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);

        builder.create().show();
    }

    @SuppressLint("StaticFieldLeak")
    final void startRestituicaoActivity() {
        Analytics.startGoogleAnalytics(this, "Pedido de Consulta Restituição");

        ConsultaRestituicaoTask consultaRestituicaoTask = new ConsultaRestituicaoTask(this) {
            @Override
            protected void onPreExecute() {
                // The button is unclickable while the query runs, so repeated taps cannot start
                // parallel queries; onPostExecute re-enables it on both outcomes.
                buttonPesquisar.setClickable(false);
                inputMethodManager.hideSoftInputFromWindow(edittextCpf.getWindowToken(), 0);
            }

            @Override
            protected void onPostExecute(Restituicao restituicao) {
                if (exception != null) {
                    tratarExcecao(exception);
                } else {
                    Intent restituicaoIntent = new Intent(HistoricoRestituicaoActivity.this,
                        RestituicaoActivity.class);

                    // putExtra only accepts this object if Restituicao is Serializable or
                    // Parcelable.
                    restituicaoIntent.putExtra("restituicao", restituicao);
                    // Carries the number of rows now listed, or 0 when no adapter has been bound
                    // yet.
                    restituicaoIntent.putExtra("registros",
                        listAdapter != null ? listAdapter.getCount() : 0);

                    startActivity(restituicaoIntent);
                }

                // Hides the dialog the token task showed, whether the query failed or not.
                HistoricoRestituicaoActivity.this.dialog.hide();
                buttonPesquisar.setClickable(true);
                buttonPesquisar.setBackgroundResource(android.R.color.transparent);
            }
        };

        // The CPF is read as the field's raw text and the year as the selected spinner item's
        // string; both are set before execute.
        consultaRestituicaoTask.setCpf(edittextCpf.getEditText().getText().toString());
        consultaRestituicaoTask.setExercicio(spinnerAno.getSelectedItem().toString());
        consultaRestituicaoTask.execute();
    }

    @Override
    public void onBackPressed() {
        // Notification launches carry "notification"=true. Back then opens DashboardActivity with
        // CLEAR_TOP, which reuses an existing dashboard in the task and closes the activities
        // above it, and finishes this one. Other launches get the default back behavior.
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);

            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rfb_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is discarded; this method always returns true, so every menu item
        // counts as handled here.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.action_info) {
            final AlertDialog.Builder infoDialog = new AlertDialog.Builder(this);

            infoDialog.setTitle(getString(R.string.alertDialogTitle));
            infoDialog.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

            // Title and text are joined with a space and parsed as HTML, so markup in those string
            // resources is rendered.
            infoDialog.setMessage(Html
                .fromHtml(getString(R.string.ajuda_consulta_restituicao_titulo) + " "
                    + getString(R.string.ajuda_consulta_restituicao_texto)));

            AlertDialog alertDialog = infoDialog.create();
            if (alertDialog.getWindow() != null) {
                // The dim flag is set with dimAmount 0, so the window behind the dialog is not
                // visibly darkened.
                alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.dimAmount = 0.0f;
                alertDialog.getWindow().setAttributes(lp);
            }
            alertDialog.show();
        }

        return true;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void updateData() {
        // Reloads the stored favorites off the main thread. listData is written in doInBackground
        // and read in onPostExecute, which runs after it returns.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // progressBar
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                listData = br.gov.miterio.receita.pessoafisica.model.Restituicao
                    .consultarFavoritos();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (listData.size() >= 0) {
                    HistoricoRestituicaoActivity.this.listAdapter =
                        new HistoricoRestituicaoAdapter(
                            HistoricoRestituicaoActivity.this, listData);
                    HistoricoRestituicaoActivity.this.listAdapter.notifyDataSetChanged();
                }

                listaHistorico.setAdapter(listAdapter);
                registerForContextMenu(listaHistorico);

                // The progress bar shown in onPreExecute is hidden only after the new adapter is
                // bound.
                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    private void initListView() {
        listaHistorico.setOnItemClickListener((adapterView, view, i, l) -> {
            // The record comes from the adapter bound at click time, at the tapped index.
            Restituicao restituicaoHistorico = (Restituicao) listaHistorico.getAdapter().getItem(i);

            // A CPF longer than 11 characters is taken as formatted: removing dots and the dash
            // turns "123.456.789-09" (14 characters) into "12345678909". An 11-digit CPF is copied
            // unchanged.
            if (restituicaoHistorico.cpf.length() > 11) {
                String cpf = restituicaoHistorico.cpf.replace(".", "");
                cpf = cpf.replace("-", "");

                edittextCpf.getEditText().setText(cpf);
            } else {
                edittextCpf.getEditText().setText(restituicaoHistorico.cpf);
            }

            // The clear button is shown by hand because the text was set in code, not typed.
            edittextCpf.getClearButton().setVisibility(View.VISIBLE);

            // A linear scan selects the first year whose text equals the record's exercise,
            // ignoring case; if none matches, the current selection stays.
            for (int j = 0; j < spinnerAno.getCount(); j++) {
                String exercicio = spinnerAno.getItemAtPosition(j).toString();

                if (restituicaoHistorico.exercicio.equalsIgnoreCase(exercicio)) {
                    spinnerAno.setSelection(j);
                    break;
                }
            }
        });
    }

    private void setAdapters() {
        // Spinner items come from obterAnosDisponiveis; the row click matching and the query's
        // selected year both depend on them.
        StringSpinnerAdapter anosDisponiveisAdapter = new StringSpinnerAdapter(this,
            Restituicao.obterAnosDisponiveis());

        anosDisponiveisAdapter.notifyDataSetChanged();

        spinnerAno.setAdapter(anosDisponiveisAdapter);
    }

    /**
     * Maps an exception to a message through an instanceof chain where the first match wins, so a
     * subclass of a type listed earlier gets that earlier message. Only
     * ErroGenericoServidorException shows the exception's own text, and anything unmatched gets
     * erroNaoPrevisto. The single button just dismisses the dialog.
     */
    final void tratarExcecao(Exception exception) {
        AlertDialog.Builder tratarExcecaoDialog = new AlertDialog.Builder(this);
        tratarExcecaoDialog.setTitle(getString(R.string.alertDialogTitle));
        tratarExcecaoDialog.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        if (exception instanceof AmbienteIndisponivelException) {
            tratarExcecaoDialog.setMessage(getString(R.string.Erro99));
        } else if (exception instanceof ErroInternoGrandePorteException) {
            tratarExcecaoDialog.setMessage(getString(R.string.Erro98));
        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {
            tratarExcecaoDialog.setMessage(getString(R.string.restituicaoErro01));
        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
            tratarExcecaoDialog.setMessage(getString(R.string.Erro02));
        } else if (exception instanceof NenhumRegistroEncontradoException) {
            tratarExcecaoDialog.setMessage(getString(R.string.restituicaoErro03));
        } else if (exception instanceof NoNetworkException) {
            tratarExcecaoDialog.setMessage(getString(R.string.erroSemConexao));
        } else if (exception instanceof TimeoutException) {
            tratarExcecaoDialog.setMessage(getString(R.string.erroTimeout));
        } else if (exception instanceof CPFInvalidoException) {
            tratarExcecaoDialog.setMessage(getString(R.string.cpfInvalido));
        } else if (exception instanceof CPFNaoInformadoException) {
            tratarExcecaoDialog.setMessage(getString(R.string.cpfNaoInformado));
        } else if (exception instanceof ErroGenericoServidorException) {
            tratarExcecaoDialog.setMessage(exception.getMessage());
        } else {
            tratarExcecaoDialog.setMessage(getString(R.string.erroNaoPrevisto));
        }

        tratarExcecaoDialog.create().show();
    }


    @Override
    public int dp2px(int dp) {
        // Multiplies dp by the display density, and the cast truncates: 60 dp is 90 px at density
        // 1.5, and 165 px at density 2.75.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            getResources().getDisplayMetrics());
    }

    // endregion
}
