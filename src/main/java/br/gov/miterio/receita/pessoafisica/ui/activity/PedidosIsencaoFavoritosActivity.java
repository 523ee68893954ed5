/*
 * Lists the requests stored as followed, reloading them from the local store off the main thread
 * on every onResume, so changes made on the detail screen appear on return. Tapping a row queries
 * the server by protocol number and opens the detail screen with the first result. Swiping a row
 * reveals a delete item that, once confirmed, either unfollows on the server through
 * AcompanharRequerimentoTask or toggles the local favourite, and both paths reload the list. One
 * progress dialog is shared by both tasks, and their errors go through the static tratarExcecao.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.ui.adapter.RequerimentoAdapter;
import br.gov.miterio.receita.pessoafisica.ui.task.AcompanharRequerimentoTask;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaRequerimentoPorProtocoloTask;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * Activity para listar os Favoritos
 */
public class PedidosIsencaoFavoritosActivity extends AppCompatActivity{

	/**
	 * Replaced with a new instance on each reload; row clicks and swipe deletes read items from it
	 * by position.
	 */
	private RequerimentoAdapter listAdapter;
	private SwipeMenuListView listViewProtocolos;
	/**
	 * Written by the background query in updateData and read in its onPostExecute.
	 */
	private List<Requerimento> listData;
	protected Toolbar toolBar;
	/**
	 * Created in initLayout, shown and hidden by both tasks, handed to the adapter, and dismissed
	 * in onDestroy.
	 */
	protected ProgressDialog dialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritos_pedidos_isencao);
		initToolBar();
		loadScreenObjects();
		initLayout();
		initListeners();
		initSwipeActions();
	}

	protected void initToolBar() {
		this.toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(v -> onBackPressed());
	}

	private void loadScreenObjects() {
		this.listViewProtocolos = findViewById(R.id.listview_protocolos);
	}

	private void initLayout() {
		// Created already showing and hidden right away, so the tasks only toggle one instance.
		dialog = ProgressDialog.show(this, this.getString(R.string.alertDialogTitle), "Processando...", true);
		dialog.hide();
	}

	private void initListeners() {
		// The row holds stored data, so the request is fetched again from the server by its
		// protocol number before the detail screen opens.
		listViewProtocolos.setOnItemClickListener((parent, view, itemPosition, id) -> {
			Requerimento requerimento = listAdapter.getItem(itemPosition);
			ConsultaRequerimentoPorProtocoloTask task = consultaRequerimentoPorProtocoloTask();
			task.setNumeroProtocolo(requerimento.numeroProtocolo);
			task.execute();
		});
	}

	/**
	 * Cria a tarefa que consulta o requerimento e abre o seu detalhe
	 */
	@SuppressLint("StaticFieldLeak")
	private ConsultaRequerimentoPorProtocoloTask consultaRequerimentoPorProtocoloTask() {
		return new ConsultaRequerimentoPorProtocoloTask(this) {
			
			@Override
			protected void onPreExecute() {
				PedidosIsencaoFavoritosActivity.this.dialog.show();
			}
			
			@Override
			protected void onPostExecute(List<Requerimento> listRequerimentos) {
				// An exception shows an alert and a null list shows nothing; otherwise only the
				// first returned request is opened. The dialog is hidden in every case.
				if (exception != null)
					tratarExcecao(PedidosIsencaoFavoritosActivity.this, exception);
				else if (listRequerimentos != null)
					detalharRequerimento(listRequerimentos.get(0));
				
				PedidosIsencaoFavoritosActivity.this.dialog.hide();
			}
		};
	}

	/**
	 * Criando a intenção explícita
	 */ 
	private void detalharRequerimento(Requerimento requerimento) {
		Intent intent = new Intent(this, PedidosIsencaoDetalheActivity.class);
		// Sent as a Serializable extra under "requerimento", the key the detail screen reads.
		intent.putExtra("requerimento", requerimento);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume picks up follow and favourite changes made on the detail
		// screen.
		updateData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
	}

	@SuppressLint("StaticFieldLeak")
	protected void updateData() {
		// The stored query runs off the main thread. The adapter is made and attached to the list
		// in onPostExecute, on the main thread.
		new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				listData = Requerimento.consultarAcompanhados();
				return null;	
			}

			@Override
			protected void onPostExecute(Void result) {
				if (listData.size() >= 0) {
					// Each reload builds a fresh adapter over the new list, along with the shared
					// dialog.
					listAdapter = new RequerimentoAdapter(PedidosIsencaoFavoritosActivity.this, listData, dialog);
					listAdapter.notifyDataSetChanged();
				}
				if (listAdapter != null) {
					listViewProtocolos.setAdapter(listAdapter);
					registerForContextMenu(listViewProtocolos);
				}
			}
		}.execute();
	}
	
	/**
	 * Criando o SwipeMenuCreator para o ListView 
	 */
	private void initSwipeActions() {
		// set creator
		SwipeMenuCreator creator = menu -> {
			// One delete item per row, so its index in the click listener is 0.
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
			// Width in pixels for the current screen, converted by dp2px.
			deleteItem.setWidth(dp2px(60));
			deleteItem.setIcon(R.drawable.ic_action_discard);
			menu.addMenuItem(deleteItem);
		};
		
		// set creator
		listViewProtocolos.setMenuCreator(creator); 
		
		// listener item click event
		listViewProtocolos.setOnMenuItemClickListener((position, menu, index) -> {
			// Index 0 is the only item; returning false lets the list close the swipe menu after
			// the click.
			switch (index) {
				case 0:
					delete(position);
					break;
			}
			return false;
		}); 
	}
	
	private void delete(final int position) {
		// Confirmation dialog; the No button has no listener and only closes it.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);

		/*
		 *  Mensagem de Confirmação
		 */
		dlgAlert.setMessage(getString(R.string.alertDialogRestituicaoMessage));

		/*
		 *  Criando o título do alerta
		 */
		dlgAlert.setTitle(getString(R.string.alertDialogTitle));

		/*
		 *  Definindo o botão positivo do alert
		 */
		dlgAlert.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
			// The item is read from the adapter when Yes is pressed, at the position captured when
			// the row was swiped.
			Requerimento requerimento = listAdapter.getItem(position);
			// Same split as the detail screen: a server unfollow with "D" for requests that allow
			// it, a local favourite toggle otherwise, with the list reloaded only when the toggle
			// returns true.
			if (requerimento.podeFavoritar) {
				AcompanharRequerimentoTask acompanharRequerimentoTask = acompanharRequerimentoTask();
				acompanharRequerimentoTask.activity = PedidosIsencaoFavoritosActivity.this;
				acompanharRequerimentoTask.setRequerimento(requerimento);
				acompanharRequerimentoTask.setOperacao("D");
				acompanharRequerimentoTask.execute();
				Analytics.startGoogleAnalytics(PedidosIsencaoFavoritosActivity.this, "Pedido de desmarcação de push de Sisen");
			} else {
				if(Requerimento.setFavorito(requerimento)) updateData();
			}
		});

		/*
		 *  Definindo o botão negativo do alert
		 */
		dlgAlert.setNegativeButton(getString(R.string.alertDialogNaoButton),null);

		/*
		 *  Criando o alert dialog
		 */
		dlgAlert.create().show();
	}

	/**
	 * Cria a tarefa que desmarca o acompanhamento do requerimento
	 */
	@SuppressLint("StaticFieldLeak")
	private AcompanharRequerimentoTask acompanharRequerimentoTask() {
		return new AcompanharRequerimentoTask(this) {

			@Override
			protected void onPreExecute() {
				PedidosIsencaoFavoritosActivity.this.dialog.show();
			}

			@Override
			protected void onPostExecute(Boolean sucess) {
				// Any outcome without an exception reloads the list, whatever the Boolean result.
				if (exception != null)
					tratarExcecao(PedidosIsencaoFavoritosActivity.this, exception);
				else {
					updateData();
					Analytics.startGoogleAnalytics(PedidosIsencaoFavoritosActivity.this, "Resultado de desmarcação de push de Sisen");
				}

				PedidosIsencaoFavoritosActivity.this.dialog.hide();	
			}
		};
	}
	
	/**
	 * Static and taking a Context, so the anonymous task callbacks can call it. The first matching
	 * exception class picks the message; ErroGenericoServidorException shows its own message and
	 * unknown types get the generic text.
	 */
	public static void tratarExcecao(Context context, Exception exception) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);

		/*
		 *  Criando o título do alerta
		 */
		dlg.setTitle(context.getString(R.string.alertDialogTitle));

		/*
		 *  Definindo um botão para o alerta
		 */
		dlg.setPositiveButton(context.getString(R.string.alertDialogButtonPositive),(dialog, which) -> dialog.dismiss());

		/*
		 *  Verificando qual o tipo os erros estão disponíveis
		 */
		if (exception instanceof AmbienteIndisponivelException)
			dlg.setMessage(context.getString(R.string.Erro99));
		else if (exception instanceof ParametrosInformadosNaoInformadosException)
			dlg.setMessage(context.getString(R.string.Erro01));
		else if (exception instanceof UsuarioSemPermissaoDeAcessoException)
			dlg.setMessage(context.getString(R.string.Erro02));	
		else if (exception instanceof NoNetworkException)
			dlg.setMessage(context.getString(R.string.erroSemConexao));
		else if (exception instanceof TimeoutException)
			dlg.setMessage(context.getString(R.string.erroTimeout));
		else if (exception instanceof ErroGenericoServidorException)
			dlg.setMessage(exception.getMessage());
		else
			dlg.setMessage(context.getString(R.string.erroNaoPrevisto));

		/*
		 *  Criando o alert dialog
		 */
		dlg.create().show();
	}

	/**
	 * Converte dp em pixels
	 */
	public int dp2px(int dp) {
		// applyDimension multiplies dp by the display density and the cast truncates, so 60 dp at
		// density 1.5 gives 90 px.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dp,
				getResources().getDisplayMetrics()
		);
	}
}
