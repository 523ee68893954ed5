/*
 * Shows one tax-refund query result that arrives in the launching Intent as a serialized
 * Restituicao. It fills the header, status and credit views, turns the HTML fields into styled
 * text with clickable links and phone links, and hides the views whose fields are empty. Both star
 * buttons call setFavorito, which runs an AcompanharRestituicaoTask with operation "I" or "R". The
 * task's callbacks share this activity's state: they update acompanhamento, totalItensHistorico
 * and which star is visible, and they send failures to tratarExcecao. The share menu item turns
 * the scroll view into a PNG and sends it through a FileProvider URI.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.ui.task.AcompanharRestituicaoTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class RestituicaoActivity extends AppCompatActivity {

    /**
     * Count of followed history entries, taken from the "registros" extra (0 if absent). The task
     * callbacks raise or lower it, and setFavorito compares it with the limit.
     */
    public int totalItensHistorico;
    protected Toolbar toolBar;
    private TextView tvNome, tvCpf, textviewSituacao, textviewObservacao1, textviewObservacao2,
            textviewAgencia, textviewData, textviewHora, textviewLocal, textviewLote, textviewResultado,
            textviewBanco, labelAgencia, textviewDisponivel, textviewTipoDeclaracao, textviewMensagemInformativa;
    /**
     * Empty star, shown while the refund is not followed; imagemStarMark is the filled star, and
     * marcarFavorito and the task callbacks keep exactly one of the two visible.
     */
    private ImageButton imagemStar;
    private ImageButton imagemStarMark;
    /**
     * Created once in onCreate and then only shown or hidden by the task callbacks, so the same
     * dialog is reused for every follow or unfollow request.
     */
    private ProgressDialog dialog;

    /**
     * Null when the "restituicao" extra is missing, so onCreate, marcarFavorito and setFavorito
     * each check it before reading fields.
     */
    private Restituicao restituicao;
    private RelativeLayout relativeLayoutDataHoraLocal;
    private LinearLayout linearLayoutDetalhesPessoa;
    private LinearLayout linearLayoutDetalhesCredito;
    private ScrollView scrollView;

    /**
     * Read from resources in loadScreenObjects; tratarExcecao and the limit and share alerts read
     * them, so they must be loaded before any task can finish.
     */
    private String
            alertDialogTitle, alertDialogButtonPositive,
            simplesErro99, erro01, erro02, 
            erroNaoPrevisto, erroSemConexao, erroTimeout;

    /**
     * Order matters here: loadScreenObjects must bind the views before anything touches them, and
     * text must be set before linkfyPhones scans it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restituicao);
        Analytics.startGoogleAnalytics(this, "Resultado Consulta Restituição");

        initToolBar();
        loadScreenObjects();

        // The dialog is shown and then hidden at once, so it exists, tied to this activity, before
        // onPreExecute calls show on it.
        dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
        dialog.hide();

        // LinkMovementMethod makes the link spans from Html.fromHtml and Linkify respond to taps;
        // without it they would look like links but not react.
        textviewSituacao.setMovementMethod(LinkMovementMethod.getInstance());
        textviewMensagemInformativa.setMovementMethod(LinkMovementMethod.getInstance());
        textviewObservacao1.setMovementMethod(LinkMovementMethod.getInstance());
        textviewObservacao2.setMovementMethod(LinkMovementMethod.getInstance());
        textviewResultado.setMovementMethod(LinkMovementMethod.getInstance());
        textviewTipoDeclaracao.setMovementMethod(LinkMovementMethod.getInstance());

        // Without this extra the views keep whatever text the layout gives them.
        restituicao = (Restituicao) getIntent().getSerializableExtra("restituicao");
        totalItensHistorico = getIntent().getIntExtra("registros", 0);

        if (restituicao != null) {
            tvNome.setText(restituicao.nome);
            // Header reads as the formatted CPF, a slash, then the exercise year, e.g. "<formatted
            // cpf> / 2019".
            tvCpf.setText(CPF.formatar(restituicao.cpf) + " / " + restituicao.exercicio);

            textviewSituacao.setText(Html.fromHtml(restituicao.mensagemStatus));

            textviewLote.setText(restituicao.lote);
            textviewAgencia.setText(restituicao.agencia);
            textviewBanco.setText(restituicao.banco);
            textviewDisponivel.setText(restituicao.disponivelEm);
            // Only this field is passed through Strings.converterParaElementosHTMLEspeciais before
            // Html.fromHtml; the other HTML fields are parsed as received.
            textviewMensagemInformativa.setText(Html.fromHtml(Strings.converterParaElementosHTMLEspeciais(restituicao.mensagensInformativas)));
            textviewObservacao1.setText(Html.fromHtml(restituicao.observacao));
            textviewObservacao2.setText(Html.fromHtml(restituicao.observacao2));
            textviewResultado.setText(Html.fromHtml(restituicao.resultado));
            textviewTipoDeclaracao.setText(Html.fromHtml(restituicao.tipoDeclaracao));
            textviewData.setText(restituicao.dataEmissao);
            textviewHora.setText(restituicao.horaEmissao);
            textviewLocal.setText(restituicao.local);

            // The badge counter is reloaded only when this refund is already followed
            // (acompanhamento 1).
            if (restituicao.acompanhamento == 1)
                Restituicao.recarregarContadorBadge(this);
        }

        // With a null restitution this shows the empty star, and setFavorito then ignores clicks.
        marcarFavorito();
        initListeners();
        relativeLayoutDataHoraLocal.setVisibility(View.VISIBLE);
        linearLayoutDetalhesPessoa.setVisibility(View.VISIBLE);
        // Runs after every setText, because Linkify only marks phone numbers already in the text.
        linkfyPhones();
        // Visibility is decided from the model fields, not from the views, so it does not depend
        // on what Html.fromHtml produced; without a restitution the layout's visibility stays.
        if (restituicao != null)
            setFieldsVisibility();
    }

    /**
     * The toolbar's back arrow goes through onBackPressed, so it follows the same notification
     * rule as the system back key.
     */
    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);

        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(
                view -> RestituicaoActivity.this.onBackPressed()
        );
    }

    private void loadScreenObjects() {
        tvCpf = findViewById(R.id.tv_cabecalho_cpf);
        tvNome = findViewById(R.id.tv_cabecalho_nome);
        imagemStar = findViewById(R.id.image_star);
        imagemStarMark = findViewById(R.id.image_star_mark);
        textviewSituacao = findViewById(R.id.textview_situacao);
        textviewObservacao1 = findViewById(R.id.textview_observacao1);
        textviewObservacao2 = findViewById(R.id.textview_observacao2);
        textviewTipoDeclaracao = findViewById(R.id.textview_tipodeclaracao);
        textviewResultado = findViewById(R.id.textview_resultado);
        textviewBanco = findViewById(R.id.textview_banco);
        textviewAgencia = findViewById(R.id.textview_agencia);
        textviewDisponivel = findViewById(R.id.textview_disponivel);
        textviewLote = findViewById(R.id.textview_lote);
        textviewMensagemInformativa = findViewById(R.id.textview_mensageminform);
        textviewData = findViewById(R.id.textview_restituicao_data);
        textviewHora = findViewById(R.id.textview_restituicao_hora);
        textviewLocal = findViewById(R.id.textview_restituicao_local);
        labelAgencia = findViewById(R.id.label_agencia);
        relativeLayoutDataHoraLocal = findViewById(R.id.relativelayout_datahoralocal);
        linearLayoutDetalhesPessoa = findViewById(R.id.linearlayout_restituicao_detalhes_pessoa);
        linearLayoutDetalhesCredito = findViewById(R.id.linearlayout_restituicao_detalhes_credito);
        scrollView = findViewById(R.id.scrollview_restituicao);
        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogButtonPositive = getString(R.string.alertDialogButtonPositive);
        simplesErro99 = getString(R.string.Erro99);
        erro01 = getString(R.string.Erro01);
        erro02 = getString(R.string.Erro02);
        erroNaoPrevisto = getString(R.string.erroNaoPrevisto);
        erroSemConexao = getString(R.string.erroSemConexao);
        erroTimeout = getString(R.string.erroTimeout);
    }


    /**
     * Both stars share one listener: setFavorito picks the operation from acompanhamento, not from
     * which star was tapped.
     */
    private void initListeners() {
        imagemStar.setClickable(true);
        imagemStarMark.setClickable(true);

        View.OnClickListener listener = view -> setFavorito();

        imagemStar.setOnClickListener(listener);
        imagemStarMark.setOnClickListener(listener);

    }

    /**
     * Sets the starting star from the model; after that, only the task's onPostExecute swaps them.
     */
    private void marcarFavorito() {
        imagemStar.setBackgroundColor(Color.TRANSPARENT);
        imagemStarMark.setBackgroundColor(Color.TRANSPARENT);

        if ((restituicao != null) && (restituicao.acompanhamento == 1)) {
            imagemStar.setVisibility(View.GONE);
            imagemStarMark.setVisibility(View.VISIBLE);
        } else {
            imagemStar.setVisibility(View.VISIBLE);
            imagemStarMark.setVisibility(View.GONE);
        }
    }


    /**
     * The dialog is only ever hidden while the activity lives, so it is dismissed here to remove
     * its window with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * When opened from a notification ("notification" extra true), back opens the refund history
     * with FLAG_ACTIVITY_CLEAR_TOP and passes the flag on, then closes this screen; otherwise the
     * default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("notification", false)) {
            Intent intent = new Intent(this, HistoricoRestituicaoActivity.class);
            intent.putExtra("notification", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning true shows the share menu; its action_share item is handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rfb_compartilhar, menu);
        return true;
    }

    /**
     * A new task is built on each click and given the activity and the refund before execute.
     */
    @SuppressLint("StringFormatMatches")
    public void setFavorito() {
        if (restituicao == null)
            return;
        AcompanharRestituicaoTask task = acompanharRestituicaoTask();

        task.activity = this;
        task.setRestituicao(restituicao);

        if (restituicao.acompanhamento == 0) {

            //limitar a 40 históricos favoritos
            if (totalItensHistorico == Constantes.MAX_HISTORICO_CONSULTA_RESTITUICAO) {
                Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this, String.format(getResources().
                        getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_RESTITUICAO));
                return;
            }

            // "I" asks to follow; the same code is compared in onPostExecute to decide how to
            // update state.
            task.setOperacao("I");
            task.execute();

            Analytics.startGoogleAnalytics(this, "Pedido de marcação de serviço push de Consulta Restituição");

        } else {
            // Any acompanhamento other than 0 is treated as followed and sends "R" to stop
            // following.
            task.setOperacao("R");
            task.execute();
        }
    }

    /**
     * Anonymous subclass whose callbacks reach into this activity's dialog, model, counter and
     * star buttons.
     */
    @SuppressLint("StaticFieldLeak")
    private AcompanharRestituicaoTask acompanharRestituicaoTask(){
        return new AcompanharRestituicaoTask(this) {

            @Override
            protected void onPreExecute() {
                dialog.show();
            }

            @Override
            protected void onPostExecute(Boolean sucesso) {
                // A stored exception wins over the result. When the result is false with no
                // exception, no state changes and only the dialog is hidden.
                if (exception != null) {
                    tratarExcecao(exception);
                } else if (sucesso && getOperacao().equals("I")) {
                    Analytics.startGoogleAnalytics(RestituicaoActivity.this, "Resultado de marcação de serviço push de Consulta Restituição");
                    restituicao.acompanhamento = 1;
                    totalItensHistorico++;
                    imagemStar.setVisibility(View.GONE);
                    imagemStarMark.setVisibility(View.VISIBLE);
                } else if (sucesso && getOperacao().equals("R")) {
                    restituicao.acompanhamento = 0;
                    totalItensHistorico--;
                    imagemStar.setVisibility(View.VISIBLE);
                    imagemStarMark.setVisibility(View.GONE);
                }
                // Hidden on every path, including errors, so the progress dialog never stays on
                // screen after the task ends.
                dialog.hide();
            }
        };
    }

    /**
     * Sharing fails when the image file is null or its path contains "/null/"; either case shows
     * erroCompartilhar. The call always falls through to super, and its result is returned for
     * every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            Analytics.startGoogleAnalytics(this, "Acionou Compartilhar Consulta Restituição");
            File filePNG = ImageUtil.gerarImagemParaCompatilhamento(scrollView);
            if (filePNG != null && !filePNG.getPath().contains("/null/")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/png");
                sendIntent.putExtra(Intent.EXTRA_STREAM, getUriFromFile(filePNG));
                startActivity(Intent.createChooser(sendIntent, getText(R.string.actionmenu_share_with)));
            } else {
                Utils.mensagemDeAlerta(alertDialogTitle, alertDialogButtonPositive, this, getString(R.string.erroCompartilhar));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FileProvider.getUriForFile needs this authority to match a declared provider, or it throws
     * for the file.
     */
    private Uri getUriFromFile(File file) {
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.pessoafisica.provider", file);
    }

    /**
     * Each field sets both GONE and VISIBLE, so calling this again after the model changes gives
     * the right result. An empty agencia hides its label as well.
     */
    private void setFieldsVisibility() {

        if (Strings.isEmpty(restituicao.agencia)) {
            textviewAgencia.setVisibility(View.GONE);
            labelAgencia.setVisibility(View.GONE);
        } else {
            textviewAgencia.setVisibility(View.VISIBLE);
            labelAgencia.setVisibility(View.VISIBLE);
        }

        if (Strings.isEmpty(restituicao.tipoDeclaracao)) {
            textviewTipoDeclaracao.setVisibility(View.GONE);
        } else {
            textviewTipoDeclaracao.setVisibility(View.VISIBLE);
        }

        if (Strings.isEmpty(restituicao.resultado)) {
            textviewResultado.setVisibility(View.GONE);
        } else {
            textviewResultado.setVisibility(View.VISIBLE);
        }

        if (Strings.isEmpty(restituicao.observacao)) {
            textviewObservacao1.setVisibility(View.GONE);
        } else {
            textviewObservacao1.setVisibility(View.VISIBLE);
        }

        if (Strings.isEmpty(restituicao.mensagensInformativas)) {
            textviewMensagemInformativa.setVisibility(View.GONE);
        } else {
            textviewMensagemInformativa.setVisibility(View.VISIBLE);
        }

        if (Strings.isEmpty(restituicao.observacao2)) {
            textviewObservacao2.setVisibility(View.GONE);
        } else {
            textviewObservacao2.setVisibility(View.VISIBLE);
        }

        // Bank emptiness is checked against null or "" directly, and it controls the whole credit
        // block rather than one view.
        if (restituicao.banco == null || "".equals(restituicao.banco)) {
            linearLayoutDetalhesCredito.setVisibility(View.GONE);
        } else {
            linearLayoutDetalhesCredito.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Matches "dddd-dddd" or "dddd-ddd-dddd"; for "1234-567-8901" the first alternative stops at
     * "567-" and the second matches the whole string. There are no boundaries, so a run such as
     * "12345-6789" links "2345-6789".
     */
    private void linkfyPhones() {
        String tel = "(([0-9]{4}\\-[0-9]{4})|([0-9]{4}\\-[0-9]{3}\\-[0-9]{4}))";
        Pattern pattern = Pattern.compile(tel);
        // Each match becomes a link made of "tel:" followed by the matched text, which the
        // movement methods set in onCreate make tappable.
        Linkify.addLinks(textviewObservacao1, pattern, "tel:");
        Linkify.addLinks(textviewObservacao2, pattern, "tel:");
        Linkify.addLinks(textviewMensagemInformativa, pattern, "tel:");
        Linkify.addLinks(textviewResultado, pattern, "tel:");
        Linkify.addLinks(textviewSituacao, pattern, "tel:");
    }

    /**
     * Wraps this activity in a WeakReference and hands it to the two-argument form.
     */
    public void tratarExcecao(Exception e) {
        tratarExcecao(e, new WeakReference<>(this));
    }

    /**
     * Builds the alert on the referenced activity, with one button that just dismisses it.
     */
    public void tratarExcecao(Exception e, WeakReference<RestituicaoActivity> referencia) {
        AlertDialog.Builder builder = new AlertDialog.Builder(referencia.get());
        builder.setTitle(alertDialogTitle);
        builder.setPositiveButton(alertDialogButtonPositive, (di, i) -> di.dismiss());
        // Checks run in order and the first matching type picks the message; for example, a
        // TimeoutException shows erroTimeout. Only ErroGenericoServidorException shows the
        // exception's own message, and any unlisted type gets erroNaoPrevisto.
        if ((e instanceof AmbienteIndisponivelException)) builder.setMessage(simplesErro99);
        else if (e instanceof ParametrosInformadosNaoInformadosException) builder.setMessage(erro01);
        else if (e instanceof UsuarioSemPermissaoDeAcessoException) builder.setMessage(erro02);
        else if (e instanceof NoNetworkException) builder.setMessage(erroSemConexao);
        else if (e instanceof TimeoutException) builder.setMessage(erroTimeout);
        else if (e instanceof ErroGenericoServidorException) builder.setMessage(e.getMessage());
        else builder.setMessage(erroNaoPrevisto);
        builder.create().show();
    }

}
