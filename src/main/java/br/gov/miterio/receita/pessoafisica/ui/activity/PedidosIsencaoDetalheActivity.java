/*
 * Shows one exemption request passed in the "requerimento" intent extra: protocol number, date,
 * profile type with icon, a message chosen by the result text, and a star that follows or
 * favourites the request. onCreate runs toolbar setup, view lookup, layout fill and listeners in
 * that order, and initLayout is where the requerimento field gets assigned, so the unread-flag
 * reset in onCreate and the star clicks rely on it running first. Following and unfollowing go
 * through an AcompanharRequerimentoTask whose callbacks toggle the shared progress dialog and the
 * pair of star buttons. Requests that cannot be followed are favourited locally through
 * Requerimento.setFavorito instead, and the share action renders the scroll view to a PNG sent
 * through a content URI.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.ui.task.AcompanharRequerimentoTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import java.io.File;

/**
 * Activity para listar o Resultado da Solicitação do Sisen
 */
public class PedidosIsencaoDetalheActivity extends AppCompatActivity{
	
	/**
	 * Set only in initLayout from the intent extras; it stays null when no extra is present, and
	 * then none of the header or message views are filled.
	 */
	private Requerimento requerimento;
	private TextView textViewNumero;
	private TextView textViewData;
	private TextView textViewStatus;
	private TextView textViewMensagem;
	/**
	 * Hollow star, shown when the request is neither followed nor favourited; imageviewStarMark is
	 * the filled one, and marcarFavorito keeps exactly one of the two visible.
	 */
	private ImageButton imageviewStar;
	private ImageButton imageviewStarMark;
	private ImageView imageviewTipo;
	protected Toolbar toolBar;
	/**
	 * A single dialog for the screen, created in initLayout, shown and hidden by each task's
	 * callbacks, and dismissed in onDestroy.
	 */
	protected ProgressDialog dialog;
	/**
	 * Number of requests stored as followed; setFavorito checks it against
	 * Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO before asking the server to follow another
	 * one.
	 */
	public int totalItensHistorico;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalhe_pedido_isencao);
		initToolBar();
		loadScreenObjects();
		initLayout();
		initListeners();
		
		// Opening a followed, unread request marks it read: the stored followed copy is fetched,
		// its naoLido set to 0 and saved. The badge counter is then reloaded for any followed
		// request, read or not.
		if(requerimento != null) {
			if (requerimento.acompanhamento == 1) {
				if(requerimento.naoLido == 1){
					Requerimento r = Requerimento.obterAcompanhado(this.requerimento);
					r.naoLido = 0;
					r.save();
				}
				Requerimento.recarregarContadorBadge(this);
			}
		}
		
		Analytics.startGoogleAnalytics(this, "Resultado de Consulta Sisen");
	}

	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadScreenObjects() {
		this.textViewNumero    = findViewById(R.id.tv_cabecalho_numero);
		this.textViewData 	   = findViewById(R.id.tv_cabecalho_data);
		this.textViewStatus    = findViewById(R.id.tv_cabecalho_status);
		this.imageviewStar     = findViewById(R.id.image_star);
		this.imageviewStarMark = findViewById(R.id.image_star_mark);
		this.imageviewTipo     = findViewById(R.id.imagem_tipo);
		this.textViewMensagem  = findViewById(R.id.tv_mensagem);
	}

	private void initLayout() {
		// The dialog is created already showing and hidden at once, so later tasks only need show
		// and hide on the same instance.
		dialog = ProgressDialog.show(this, this.getString(R.string.alertDialogTitle), "Processando...", true);
		dialog.hide();

		// The count is taken when the screen opens and again after each follow or unfollow.
		// setFavorito compares it with 40.
		totalItensHistorico = Requerimento.consultarAcompanhados().size();

		if(getIntent().getExtras() != null) {
			this.requerimento = (Requerimento)getIntent().getExtras().getSerializable("requerimento");
			if(this.requerimento != null) {
				this.textViewNumero.setText(requerimento.numeroProtocoloFormatado);
				// Keeps only the text before the first space, so a value holding a date followed
				// by a time shows just the date.
				this.textViewData.setText(requerimento.dataTransmissao.split(" ")[0]);

				// Any profile other than TAXISTA, compared ignoring case, is shown as the
				// disability profile with its icon.
				if (requerimento.descricaoTipoPerfil.equalsIgnoreCase("TAXISTA")) {
					this.textViewStatus.setText("TAXISTA");
					imageviewTipo.setImageResource(R.drawable.taxi_icon);
				}
				else {
					this.textViewStatus.setText("PESSOAS COM DEFICIÊNCIA");
					imageviewTipo.setImageResource(R.drawable.pne_icon);
				}

				// Only these four exact result strings set a message; any other value, or null,
				// leaves the message view as the layout defines it. The first three contain a
				// link, which LinkMovementMethod makes clickable.
				if(requerimento.descricaoResultado != null){
					if(requerimento.descricaoResultado.equals("ANALISADO") ){
						this.textViewMensagem.setText(Html.fromHtml("A análise de seu requerimento foi concluída!<br/><br/><a href=\""
								+ "https://www.sisen.receita.miterio.gov.br/sisen/inicio.jsf" +"\">"+"Consulte o resultado.</a>"));
						this.textViewMensagem.setMovementMethod(LinkMovementMethod.getInstance());
					} else if(requerimento.descricaoResultado.equals("INDEFERIDO") ){
						this.textViewMensagem.setText(Html.fromHtml("Este requerimento foi indeferido!<br/><br/><a href=\""
								+ "https://www.sisen.receita.miterio.gov.br/sisen/inicio.jsf" +"\">"+"Consulte informações adicionais.</a>"));
						this.textViewMensagem.setMovementMethod(LinkMovementMethod.getInstance());
					} else if(requerimento.descricaoResultado.equals("DEFERIDO") ){
						this.textViewMensagem.setText(Html.fromHtml("Este requerimento foi deferido!<br/><br/><a href=\""
								+ "https://www.sisen.receita.miterio.gov.br/sisen/inicio.jsf" +"\">"+"Consulte informações adicionais.</a>"));
						this.textViewMensagem.setMovementMethod(LinkMovementMethod.getInstance());
					} else if(requerimento.descricaoResultado.equals("EM ANÁLISE") ){
						this.textViewMensagem.setText(Html.fromHtml("Este requerimento está em análise. Em breve o resultado será disponibilizado."));
					}
				}

				// Runs only once a request is loaded, since marcarFavorito reads its flags.
				marcarFavorito();
			}
		}
	}

	@Override
	public void onBackPressed(){
		// When the screen was opened from a notification, back starts the request list with
		// CLEAR_TOP, passes the notification flag on and finishes this screen; otherwise normal
		// back navigation applies.
		if(getIntent().getBooleanExtra("notification", false)){
			Intent intent = new Intent(this, PedidosIsencaoActivity.class);
			intent.putExtra("notification", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed rather than hidden, so the dialog window is removed along with the activity.
		if (dialog != null)
			dialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rfb_compartilhar, menu);
		return true;
	}

	private void marcarFavorito() {
		imageviewStar.setBackgroundColor(Color.TRANSPARENT);
		imageviewStarMark.setBackgroundColor(Color.TRANSPARENT);

		// Either flag fills the star: acompanhamento for following on the server, favorito for a
		// local favourite.
		if (requerimento.acompanhamento == 1 || requerimento.favorito == 1) {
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
		
		// Both stars call the same toggle; setFavorito picks the direction from the request's
		// current flags.
		imageviewStar.setOnClickListener(v -> setFavorito());
		imageviewStarMark.setOnClickListener(v -> setFavorito());
	}
	
	/**
	 * Ao clicar sobre a estrela eu estou "Favoritando" ou "Desfavoritando" o requerimento
	 */
	@SuppressLint("StringFormatMatches")
	public void setFavorito(){

		// Requests that allow it are followed on the server with operation "A" when not yet
		// followed, or unfollowed with "D"; otherwise the favourite is toggled locally.
		if (requerimento.podeFavoritar) {
			AcompanharRequerimentoTask acompanharRequerimentoTask = acompanharRequerimentoTask();
			acompanharRequerimentoTask.activity = this;
			acompanharRequerimentoTask.setRequerimento(this.requerimento);

			if (requerimento.acompanhamento == 0) {
				// The limit only blocks adding; the count used is the one taken when the screen
				// opened or after the last task finished.
				if(totalItensHistorico == Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO){
					Utils.mensagemDeAlerta(this.getString(R.string.alertDialogTitle), this.getString(R.string.alertDialogButtonPositive), this, String.format(getResources().getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO));
				}else{
					acompanharRequerimentoTask.setOperacao("A");
					acompanharRequerimentoTask.execute();		
					Analytics.startGoogleAnalytics(this, "Pedido de marcação de push de Sisen");
				}
			} else {
				acompanharRequerimentoTask.setOperacao("D");
				acompanharRequerimentoTask.execute();		
				Analytics.startGoogleAnalytics(this, "Pedido de desmarcação de push de Sisen");
			}
		} else {
			// The stars are redrawn only when the local toggle returns true; false shows the same
			// limit alert as the server path.
			if(Requerimento.setFavorito(requerimento)) 
				marcarFavorito();
			else 
				Utils.mensagemDeAlerta(this.getString(R.string.alertDialogTitle), this.getString(R.string.alertDialogButtonPositive), this, String.format(getResources().getString(R.string.favoritoLimiteExcedido), Constantes.MAX_HISTORICO_CONSULTA_REQUERIMENTO));
		} 
	}

	@SuppressLint("StaticFieldLeak")
	private AcompanharRequerimentoTask acompanharRequerimentoTask() {
		// An anonymous subclass, so its callbacks can reach this screen's dialog, stars and
		// requerimento.
		return new AcompanharRequerimentoTask(this) {

			@Override
			protected void onPreExecute() {
				PedidosIsencaoDetalheActivity.this.dialog.show();
			}

			@Override
			protected void onPostExecute(Boolean sucesso) {
				// An exception takes priority over the result. On success the in-memory
				// acompanhamento is set to match the operation and the stars are swapped directly;
				// a false result with no exception changes nothing visible.
				if (exception != null) {
					tratarExcecao(exception);
				} else if (sucesso && getOperacao().equals("A")) {
					PedidosIsencaoDetalheActivity.this.requerimento.acompanhamento = 1;
					imageviewStar.setVisibility(View.GONE);
					imageviewStarMark.setVisibility(View.VISIBLE);
					
					Analytics.startGoogleAnalytics(PedidosIsencaoDetalheActivity.this, "Resultado de marcação de push de Sisen");
				} else if (sucesso && getOperacao().equals("D")) {
					PedidosIsencaoDetalheActivity.this.requerimento.acompanhamento = 0;
					imageviewStar.setVisibility(View.VISIBLE);
					imageviewStarMark.setVisibility(View.GONE);
					
					Analytics.startGoogleAnalytics(PedidosIsencaoDetalheActivity.this, "Resultado de desmarcação de push de Sisen");
				}
				// Recounted after every outcome, so the next limit check in setFavorito sees the
				// store as this task left it.
				totalItensHistorico = Requerimento.consultarAcompanhados().size();
				
				PedidosIsencaoDetalheActivity.this.dialog.hide();
			}
		};
	}
	
	/**
	 * Maps the exception type to a message, tested in order so the first matching class wins; only
	 * ErroGenericoServidorException shows the exception's own message, and any type not listed
	 * gets the generic unexpected-error text.
	 */
	public void tratarExcecao(Exception exception) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		/*
		 *  Criando o título do alerta
		 */
		dlg.setTitle(getString(R.string.alertDialogTitle));

		/*
		 *  Definindo um botão para o alerta
		 */
		dlg.setPositiveButton(getString(R.string.alertDialogButtonPositive),(dialog, which) -> dialog.dismiss());

		/*
		 *  Verificando qual o tipo os erros estão disponíveis
		 */
		if (exception instanceof AmbienteIndisponivelException)
			dlg.setMessage(getString(R.string.Erro99));
		else if (exception instanceof ParametrosInformadosNaoInformadosException)
			dlg.setMessage(getString(R.string.Erro01));
		else if (exception instanceof UsuarioSemPermissaoDeAcessoException)
			dlg.setMessage(getString(R.string.Erro02));	
		else if (exception instanceof NoNetworkException)
			dlg.setMessage(getString(R.string.erroSemConexao));
		else if (exception instanceof TimeoutException)
			dlg.setMessage(getString(R.string.erroTimeout));
		else if (exception instanceof ErroGenericoServidorException)
			dlg.setMessage(exception.getMessage());
		else
			dlg.setMessage(getString(R.string.erroNaoPrevisto));

		/*
		 *  Criando o alert dialog
		 */
		dlg.create().show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_share) {
			Analytics.startGoogleAnalytics(this, "Pedido de compartilhar tela resultado Sisen");
			
			// The scroll view holding the request details is rendered by ImageUtil to an image
			// file, which is then offered to other apps as a PNG.
			File file = ImageUtil.gerarImagemParaCompatilhamento(findViewById(R.id.scrollview_requerimento));
			
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			// A content URI from FileProvider is sent instead of a file path, so the receiving app
			// can read the file.
			share.putExtra(Intent.EXTRA_STREAM, getUriFromFile(file));
			startActivity(Intent.createChooser(share, getText(R.string.actionmenu_share_with)));

			Analytics.startGoogleAnalytics(this, "Resultado de compartilhar tela resultado Sisen");
		}
		// The base class still receives every item, the share item included.
		return super.onOptionsItemSelected(item);
	}
	
	private Uri getUriFromFile(File file){
		// The authority string has to match the FileProvider declared in the app manifest, or
		// getUriForFile throws IllegalArgumentException.
		return FileProvider.getUriForFile(this, "br.gov.miterio.receita.pessoafisica.provider", file);
	}
}
