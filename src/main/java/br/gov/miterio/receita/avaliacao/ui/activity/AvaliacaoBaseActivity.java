/*
 * Builds an evaluation screen with four app-wide star ratings, one row of two ratings per service,
 * email and comment fields, and a send button. Subclasses supply the context and fill app data
 * into the Avaliacao. They also judge, from the locally saved Avaliacao with the highest _id,
 * whether sending is still allowed. Sending gathers all ratings and hands them with the service
 * list to enviarAvaliacaoRest off the main thread. On return code OK it saves the Avaliacao, which
 * later opens of the screen then find.
 */
package br.gov.miterio.receita.avaliacao.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.rfb.R;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.OperacaoInvalidaException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.util.Utils;

import com.alienlabz.activerecord.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tela de avaliação do aplicativo e de cada serviço. A subclasse informa os dados do aplicativo
 * (preencheAvaliacao) e diz se a avaliação guardada ainda permite avaliar (podeAvaliar).
 */
public abstract class AvaliacaoBaseActivity extends AppCompatActivity {

	/**
	 * Set only by setContext; onCreate calls that before anything here uses it, and the progress
	 * dialog and alerts are built on it.
	 */
	protected Context context;

	protected EditText editTextEmail;

	protected EditText editTextComentarios;

	protected Toolbar toolBar;

	private RatingBar ratingAplicativo;
	private RatingBar ratingServicosDisponibilizados;
	private RatingBar ratingFacilidadeNavegacao;
	private RatingBar ratingClarezaInformacoes;
	private Button buttonEnviar;
	private ProgressDialog dialog;

	/**
	 * Loaded once in carregarServicos; enviar writes the rows' ratings into these same objects
	 * before sending them.
	 */
	private List<AvaliacaoServico> servicos;
	// Uma linha por serviço, na mesma ordem de servicos.
	private List<View> linhasServicos = new ArrayList<View>();

	/**
	 * Must assign context; called right after setContentView.
	 */
	public abstract void setContext();

	protected abstract void preencheAvaliacao(Avaliacao avaliacao);

	public abstract boolean podeAvaliar(Avaliacao avaliacao);

	public abstract SharedPreferences getPreferences();

	/**
	 * 1: abriu a tela; 2: pediu o envio; 3: avaliação registrada.
	 */
	public abstract void registrarAnalytics(int tipo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avaliacao);
		// Runs before registrarAnalytics and the rest of onCreate, so subclasses can rely on
		// context there.
		setContext();
		registrarAnalytics(1);

		initToolBar();
		loadScreenObjects();
		carregarServicos();

		buttonEnviar.setOnClickListener(v -> enviar());

		// Uma versão já avaliada não é avaliada de novo.
		Avaliacao avaliacaoLocal = getAvaliacaoLocal();
		// With no saved evaluation the button stays enabled.
		if (avaliacaoLocal != null && !podeAvaliar(avaliacaoLocal)) {
			buttonEnviar.setEnabled(false);
			mensagem(getString(R.string.avaliacao_ja_realizada));
		}
	}

	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(v -> onBackPressed());
		setTitle(getString(R.string.actionbar_title_avaliacao));
	}

	private void loadScreenObjects() {
		ratingAplicativo = findViewById(R.id.rating_aplicativo);
		ratingServicosDisponibilizados = findViewById(R.id.rating_servicos_disponibilizados);
		ratingFacilidadeNavegacao = findViewById(R.id.rating_facilidade_navegacao);
		ratingClarezaInformacoes = findViewById(R.id.rating_clareza_informacoes);
		editTextComentarios = findViewById(R.id.edittext_comentarios);
		editTextEmail = findViewById(R.id.edittext_email);
		buttonEnviar = findViewById(R.id.button_enviar_avaliacao);
	}

	private void carregarServicos() {
		servicos = AvaliacaoServico.getServicos();
		LinearLayout layoutServicos = findViewById(R.id.layout_avaliacao_servicos);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (AvaliacaoServico servico : servicos) {
			// Passing the parent gives the row its layout params; attachToRoot false makes inflate
			// return the row itself rather than layoutServicos, which the lookup below needs.
			View linha = inflater.inflate(R.layout.listview_avaliacao_servico_item, layoutServicos, false);
			((TextView) linha.findViewById(R.id.textview_servico)).setText(servico.servico);
			layoutServicos.addView(linha);
			// Row i belongs to servicos.get(i); enviar relies on this pairing.
			linhasServicos.add(linha);
		}
	}

	/**
	 * A avaliação mais recente guardada neste aparelho, ou null.
	 */
	private Avaliacao getAvaliacaoLocal() {
		// 1=1 matches every row so the clause only orders; the highest _id comes first, and an
		// empty list gives null.
		List<Avaliacao> avaliacoes = Model.where(Avaliacao.class, "1=1 ORDER BY _id DESC");
		return avaliacoes.isEmpty() ? null : avaliacoes.get(0);
	}

	@SuppressLint("StaticFieldLeak")
	private void enviar() {
		final Avaliacao avaliacao = new Avaliacao();
		avaliacao.ratingAplicativo = ratingAplicativo.getRating();
		avaliacao.ratingServicosDisponibilizados = ratingServicosDisponibilizados.getRating();
		avaliacao.ratingFacilidadeNavegacao = ratingFacilidadeNavegacao.getRating();
		avaliacao.ratingClarezaInformacoes = ratingClarezaInformacoes.getRating();
		// Called after the four ratings are set, so the subclass sees them filled.
		preencheAvaliacao(avaliacao);

		for (int i = 0; i < servicos.size(); i++) {
			View linha = linhasServicos.get(i);
			// Each service row holds two RatingBars; their values land in the shared
			// AvaliacaoServico objects.
			servicos.get(i).ratingFacilidadeNavegacao = ((RatingBar) linha.findViewById(R.id.rating_servico_facilidade_navegacao)).getRating();
			servicos.get(i).ratingClarezaInformacoes = ((RatingBar) linha.findViewById(R.id.rating_servico_clareza_informacoes)).getRating();
		}

		registrarAnalytics(2);

		new AsyncTask<Void, Void, String>() {
			private Exception exception;

			@Override
			protected void onPreExecute() {
				// Keeps a second tap from starting another send; each failure branch re-enables
				// it, while the success branch leaves it disabled.
				buttonEnviar.setEnabled(false);
				dialog = ProgressDialog.show(context, "Informação", "Processando...", true);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					// Runs off the UI thread; any exception is kept and null is returned, so
					// onPostExecute picks the message on the UI thread.
					return avaliacao.enviarAvaliacaoRest(servicos);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(String codigoRetorno) {
				dialog.dismiss();
				// instanceof is false on null, so with no exception the choice falls to the return
				// code; a null code left by any other exception ends in the generic error.
				if (exception instanceof AmbienteIndisponivelException) {
					buttonEnviar.setEnabled(true);
					mensagem(getString(R.string.Erro99));
				} else if (exception instanceof OperacaoInvalidaException) {
					buttonEnviar.setEnabled(true);
					mensagem(getString(R.string.avaliacao_operacao_invalida));
				} else if (CodigoRetorno.OK.getValue().equals(codigoRetorno)) {
					// Guardada, ela faz podeAvaliar recusar outra avaliação desta versão.
					avaliacao.dataAvaliacao = new Date();
					// Saved only on OK, with dataAvaliacao set just before.
					avaliacao.save();
					registrarAnalytics(3);
					mensagem(getString(R.string.avaliacao_sucesso));
				} else {
					buttonEnviar.setEnabled(true);
					mensagem(getString(R.string.avaliacao_erro_envio));
				}
			}
		}.execute();
	}

	/**
	 * Every alert here shares the same title and button text and is built on the context field.
	 */
	private void mensagem(String texto) {
		Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle), getString(R.string.alertDialogButtonPositive), context, texto);
	}
}
