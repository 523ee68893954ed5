/*
 * Shows the CPF registration status passed in the "objCpf" intent extra. From it the user can mark
 * a favourite, share a PNG snapshot of the details, or request a proof of registration. For the
 * proof, informarDadosComplementares validates the mother's name, buttonAction fetches a token
 * with ObterTokenTask and waits so that at least two seconds pass from the request, and
 * emitirComprovante runs EmitirComprovanteTask and hands the result to
 * SituacaoCadastralCPF.gerarComprovante. One ProgressDialog, created in initLayout, is shown and
 * hidden around both tasks, and tratarExcecao turns task failures into alert messages.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.model.resultado.EmitirComprovanteResult;
import br.gov.miterio.receita.pessoafisica.ui.task.EmitirComprovanteTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ObterTokenTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.io.File;
import java.util.Calendar;

/**
 * Classe que implementa a atividade de CPF.
 */
public class CPFActivity extends AppCompatActivity {

    private static final String TAG = "CPFActivity";

    /**
     * Created once in initLayout and shared by both tasks through show and hide; onDestroy
     * dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Assigned when the token arrives and used to post the delayed emission; onDestroy clears its
     * pending callbacks.
     */
    private Handler handler;

    protected Toolbar toolBar;

    private SituacaoCadastralCPF situacaoCadastralCPF;
    private TextView tvCpf;
    private TextView tvNome;
    private TextView tvDataNascimento;
    private TextView tvSituacao;
    private TextView tvDataInscricao;
    private TextView tvCodigoControle;
    private TextView tvDigitoVerificador;
    private TextView tvLocal;
    private TextView tvData;
    private TextView tvHora;
    private TextView tvTextoRodape;
    private TextView tvMensagemAnoObito;
    private ImageButton imageviewStar;
    private ImageButton imageviewStarMark;
    private ScrollView svCpfDetalhes;
    /**
     * Keeps what the user confirmed in the complementary data dialog, so reopening the dialog
     * prefills it.
     */
    private String nomeMae;
    private String tituloEleitor;
    private EditText edtNomeMae;
    private EditText edtTituloEleitor;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadScreenObjects looks up views. The views must be loaded
        // before initLayout and initListeners write to them.
        setContentView(R.layout.activity_cpf);
        Analytics.startGoogleAnalytics(this, "Resultado Consulta CPF");
        initToolBar();
        loadScreenObjects();
        initLayout();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog != null){
            dialog.dismiss();
        }
        // A comprovante still waiting for its emission is not emitted for a closed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void initToolBar(){
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> onBackPressed());

    }

    private void loadScreenObjects() {
        tvCpf = findViewById(R.id.tv_cabecalho_cpf);
        tvNome = findViewById(R.id.tv_cabecalho_nome);
        tvSituacao = findViewById(R.id.tv_cpf_situacao);
        tvDataNascimento = findViewById(R.id.tv_cpf_data_nascimento);
        tvDataInscricao = findViewById(R.id.tv_cpf_data_inscricao);
        tvCodigoControle = findViewById(R.id.tv_codigocontrole);
        tvLocal = findViewById(R.id.tv_cpf_local);
        tvData = findViewById(R.id.tv_cpf_data);
        tvHora = findViewById(R.id.tv_cpf_hora);
        tvDigitoVerificador = findViewById(R.id.tv_cpf_digito_verificador);
        tvTextoRodape = findViewById(R.id.textview_texto_rodape);
        tvMensagemAnoObito = findViewById(R.id.textview_cpf_mensagem_ano_obito);
        imageviewStar = findViewById(R.id.image_star);
        imageviewStarMark = findViewById(R.id.image_star_mark);
        svCpfDetalhes = findViewById(R.id.sv_cpf_detalhes);
    }

    private void initLayout() {
        // When the extra is missing this is null: the text views stay as inflated, the star is
        // still drawn, and the favourite toggle receives null.
        situacaoCadastralCPF = (SituacaoCadastralCPF) getIntent().getSerializableExtra("objCpf");
        // The dialog is created visible and hidden at once, so later code only toggles it with
        // show and hide.
        dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
        dialog.hide();
        // Makes the link inside the footer HTML respond to taps.
        tvTextoRodape.setMovementMethod(LinkMovementMethod.getInstance());

        if (situacaoCadastralCPF != null) {
            tvNome.setText(situacaoCadastralCPF.nome);
            tvCpf.setText(CPF.formatar(situacaoCadastralCPF.cpf));
            tvSituacao.setText(situacaoCadastralCPF.situacao);
            tvDataInscricao.setText(situacaoCadastralCPF.dataInscricao);
            tvDataNascimento.setText(situacaoCadastralCPF.dataNascimento);
            tvDigitoVerificador.setText(situacaoCadastralCPF.digitoVerificador);
            // A death year of "0000" hides the death message. Any other year is appended to the
            // string resource, followed by closing HTML tags, and rendered as HTML.
            if (situacaoCadastralCPF.anoObito.equals("0000")) {
                tvMensagemAnoObito.setVisibility(View.GONE);
            } else {
                tvMensagemAnoObito.setText(Html.fromHtml(getString(R.string.textview_cpf_mensagem_ano_obito) + " " + situacaoCadastralCPF.anoObito + "</p></body></html>"));
                tvMensagemAnoObito.setVisibility(View.VISIBLE);
            }
            tvCodigoControle.setText(situacaoCadastralCPF.codigoControle);
            tvTextoRodape.setText(Html.fromHtml(getString(R.string.cpf_rodape_texto) + " " + getString(R.string.cpf_rodape_texto_link)));
            tvLocal.setText(situacaoCadastralCPF.local);
            tvData.setText(situacaoCadastralCPF.data);
            tvHora.setText(situacaoCadastralCPF.hora);
        }

        marcarFavorito();
    }

    /**
     * Shows exactly one of the two star buttons: the marked star when the CPF is stored as a
     * favourite, the plain star otherwise, including when there is no CPF.
     */
    private void marcarFavorito() {
        imageviewStar.setBackgroundColor(Color.TRANSPARENT);
        imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);
        if (situacaoCadastralCPF != null && SituacaoCadastralCPF.isFavorito(situacaoCadastralCPF.cpf)) {
            imageviewStar.setVisibility(View.GONE);
            imageviewStarMark.setVisibility(View.VISIBLE);
        } else {
            imageviewStar.setVisibility(View.VISIBLE);
            imageviewStarMark.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        imageviewStar.setClickable(true);
        imageviewStarMark.setClickable(true);
        // Both stars call the same method; marcarFavorito afterwards decides which one is visible.
        imageviewStar.setOnClickListener(v -> setFavorito());
        imageviewStarMark.setOnClickListener(v -> setFavorito());
    }

    @SuppressLint("StringFormatMatches")
    private void setFavorito() {
        // When setFavorito reports false, an alert shows the limit message formatted with
        // Constantes.MAX_HISTORICO_CONSULTA_CPF. Otherwise the stars are redrawn from the stored
        // state.
        if(SituacaoCadastralCPF.setFavorito(situacaoCadastralCPF)) {
            marcarFavorito();
        }
        else {
            Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), CPFActivity.this, String.format(getResources().getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_CPF));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu_cpf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        // Every menu item ends by returning true, whether it is handled here or not.
        switch (item.getItemId()) {
            case R.id.action_share:
                Analytics.startGoogleAnalytics(this, "Acionou Compartilhar Consulta CPF");
                // Renders the details scroll view to an image file and shares it as image/png
                // through a content URI.
                File imagePath = ImageUtil.gerarImagemParaCompatilhamento(svCpfDetalhes);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(imagePath));
                startActivity(Intent.createChooser(shareIntent, getText(R.string.actionmenu_share_with)));
                break;
            case R.id.action_visualizar:
                informarDadosComplementares();
                break;
        }

        return true;
    }

    private Uri getUriFromFile(File imagePath) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // in one of its paths, or getUriForFile fails.
        return  FileProvider.getUriForFile(this, "br.gov.miterio.receita.pessoafisica.provider",imagePath);
    }

    private void informarDadosComplementares() {

        View view = LayoutInflater.from(this).inflate(R.layout.alertdialog_dados_complementares, null);
        edtNomeMae = view.findViewById(R.id.editTextNomeMae);
        edtTituloEleitor = view.findViewById(R.id.editTextTituloEleitor);

        // Oculta o título de eleitor para menores de 16 anos
        Calendar data = Calendar.getInstance();
        int anoAtual = data.get(Calendar.YEAR);
        // Only years are compared. With a current year Y, anyone born after Y - 16 has the field
        // hidden, so someone born in Y - 16 sees it even before their sixteenth birthday.
        data.setTime(DataUtil.parseDate(situacaoCadastralCPF.dataNascimento));
        int anoNascimento = data.get(Calendar.YEAR);
        if (anoNascimento > anoAtual - 16) {
            edtTituloEleitor.setVisibility(View.GONE);
        }

        // Both fields are null on the first open and otherwise hold the last values typed before
        // confirming.
        edtNomeMae.setText(nomeMae);
        edtTituloEleitor.setText(tituloEleitor);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.actionbar_title_comprovante_inscricao);
        builder.setView(view);
        builder.setNegativeButton(R.string.button_cancelar, null);
        // Both buttons get null listeners here. The positive one is replaced in onShowListener, so
        // a failed validation leaves the dialog open instead of the button closing it.
        builder.setPositiveButton(R.string.button_confirmar, null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(v -> {
                Analytics.startGoogleAnalytics(CPFActivity.this, "Pedido de Emissão de Comprovante CPF");
                // Zero means no validation message. An empty mother's name sets one and blocks the
                // request.
                int idMensagem = 0;
                if (Strings.isEmpty(edtNomeMae.getText().toString())) {
                    idMensagem = R.string.nomeMaeNaoInformado;
                }

                // The typed values are kept even when validation fails, so they reappear next
                // time.
                nomeMae = edtNomeMae.getText().toString();
                tituloEleitor = edtTituloEleitor.getText().toString();

                if (idMensagem > 0) {
                    Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), CPFActivity.this, getString(idMensagem));
                } else {
                    buttonAction();
                    dialog.dismiss();
                }
            });
        });
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private void buttonAction() {
        ObterTokenTask obterTokenTask = new ObterTokenTask(this) {
            long inicio;
            long fim;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The shared progress dialog stays visible from the token request until the
                // emission result or an error.
                CPFActivity.this.dialog.show();
                // Start time of the token request, used to shorten the wait before emission.
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (exception != null) {
                    // The progress dialog is hidden before the error alert appears.
                    CPFActivity.this.dialog.hide();
                    tratarExcecao(exception);
                } else {
                    // Garante uma espera mínima de 2 segundos antes da emissão
                    long delay;
                    // Worked example: a token returned after 500 ms gives a delay of 1500, so
                    // emission starts 2000 ms after the request. One returned after 2500 ms gives
                    // a delay of 0. If fim was already set, the full 2000 ms is waited.
                    if (fim == 0) {
                        fim = Calendar.getInstance().getTimeInMillis();
                        long delta = fim - inicio;
                        delay = 2000;
                        if (delta < delay) {
                            delay = delay - delta;
                        } else {
                            delay = 0;
                        }

                    } else {
                        delay = 2000;
                    }
                    // Stored in the field so onDestroy can cancel an emission that is still
                    // waiting when the screen closes.
                    handler = new Handler();
                    handler.postDelayed(() -> emitirComprovante(), delay);
                }
            }
        };
        obterTokenTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    final void emitirComprovante() {
        EmitirComprovanteTask emitirComprovanteTask = new EmitirComprovanteTask(this) {
            @Override
            protected void onPostExecute(EmitirComprovanteResult emitirComprovanteResult) {
                // On failure the alert is shown and the progress dialog hidden. On success the
                // dialog is passed to gerarComprovante and not hidden here.
                if (exception != null) {
                    tratarExcecao(exception);
                    CPFActivity.this.dialog.hide();
                } else {
                    Analytics.startGoogleAnalytics(CPFActivity.this,"Resultado Emissão de Comprovante CPF");
                    SituacaoCadastralCPF.gerarComprovante(situacaoCadastralCPF, emitirComprovanteResult, CPFActivity.this.dialog, CPFActivity.this);
                }
            }
        };
        // Reads the edit texts of the last complementary data dialog directly, not the saved
        // nomeMae and tituloEleitor fields.
        emitirComprovanteTask.setNomeMae(edtNomeMae.getText().toString());
        emitirComprovanteTask.setTituloEleitor(edtTituloEleitor.getText().toString());
        emitirComprovanteTask.setObjCpf(situacaoCadastralCPF);
        emitirComprovanteTask.execute();
    }

    /**
     * Maps each known exception type to its string resource. ErroGenericoServidorException shows
     * its own message, and any other exception gets erroNaoPrevisto.
     */
    final void tratarExcecao(Exception e) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setTitle(getString(R.string.alertDialogTitle));
        build.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
        if (e instanceof AmbienteIndisponivelException) {
            build.setMessage(getString(R.string.Erro99));
        } else if (e instanceof ParametrosInformadosNaoInformadosException) {
            build.setMessage(getString(R.string.Erro01));
        } else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
            build.setMessage(getString(R.string.Erro02));
        } else if (e instanceof NoNetworkException) {
            build.setMessage(getString(R.string.erroSemConexao));
        } else if (e instanceof TimeoutException) {
            build.setMessage(getString(R.string.erroTimeout));
        } else if (e instanceof ErroGenericoServidorException) {
            build.setMessage(e.getMessage());
        } else {
            build.setMessage(getString(R.string.erroNaoPrevisto));
        }
        AlertDialog alert = build.create();
        alert.show();
    }

}
