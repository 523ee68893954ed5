/*
 * Looks up a CPF's registration status from a CPF field and a birth-date field, which the user
 * fills in or copies from a row of the saved list below them. A search first runs an
 * ObterTokenTask, then a ConsultaSituacaoCPFTask, and opens CPFActivity with the result. The
 * inherited progress dialog `dialog` is shown and hidden across both tasks. Saved entries are read
 * off the main thread into listData and shown through a new HistoricoCPFAdapter. A long press
 * starts a multi-select action mode for deleting rows, and errors from either task go to
 * tratarExcecao.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.exception.DataNascimentoNaoInformadaException;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.ui.adapter.HistoricoCPFAdapter;
import br.gov.miterio.receita.pessoafisica.ui.task.ConsultaSituacaoCPFTask;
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
import br.gov.miterio.receita.rfb.ui.widget.CPFEditText;
import br.gov.miterio.receita.rfb.ui.widget.NoImeEditText;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class HistoricoCPFActivity extends RFBListActivity<SituacaoCadastralCPF> {
	private static final String TAG = "HistoricoCPFActivity";
	private ImageButton buttonPesquisar;
	private ListView lvHistoricoCpf;
	private CPFEditText edittextCpf;
	protected ProgressBar progressBar;
	private NoImeEditText edittextDataNascimento;
	/**
	 * Stays null until the birth-date field is first tapped or a list row is picked; both paths
	 * create it before mDateSetListener can use it.
	 */
	private Calendar dataNascimento;
	/**
	 * Built once on the first tap and reused; updateDate syncs it with dataNascimento before each
	 * show.
	 */
	private DatePickerDialog dataDialog;
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Calendar.set takes a zero-based month, the same as DatePicker's monthOfYear, so the
			// value is passed through unchanged.
			dataNascimento.set(year, monthOfYear, dayOfMonth);
			edittextDataNascimento.setText(DataUtil.formatDate(dataNascimento.getTime()));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historico_cpf);
		// Showing the blocking dialog does not stop onCreate, so the rest of the screen is still
		// built behind it.
		verificarAcessoIndevido();
		Analytics.startGoogleAnalytics(HistoricoCPFActivity.this, "Acionou Consulta CPF");
		initToolBar();
		// Must run before the init calls below, because they dereference the view fields it
		// assigns.
		loadScreenObjects();
		initLayout();
		initListView();
		initListeners();
		initSwipeListView(lvHistoricoCpf);
	}

	/**
	 * Runs only on API 22 and later, and only when a referrer and its authority are both present.
	 * If the authority lacks the package prefix, a non-cancelable dialog appears whose only button
	 * calls finishAffinity, closing this activity and those below it in the task.
	 */
	private void verificarAcessoIndevido() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			if (this.getReferrer() != null) {
				if (this.getReferrer().getAuthority() != null) {
					if (!this.getReferrer().getAuthority().startsWith("br.gov.miterio.receita")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getString(R.string.mensagem_acesso_bloqueado));
						builder.setTitle(getString(R.string.alertDialogAvisoTitle));
						builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) -> finishAffinity());
						builder.setCancelable(false);
						builder.create().show();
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
		toolBar.setNavigationOnClickListener(v -> onBackPressed());
	}

	private void loadScreenObjects() {
		progressBar = findViewById(R.id.progress);
		edittextCpf = findViewById(R.id.edittext_cpf);
		edittextDataNascimento = findViewById(R.id.edittext_data_nascimento);
		buttonPesquisar = findViewById(R.id.button_pesquisar);
		lvHistoricoCpf = findViewById(R.id.listview_historico_cpf);
	}

	private void initLayout() {
		// Creating the dialog once and hiding it at once lets later code just call show() and
		// hide() on the same instance.
		dialog = ProgressDialog.show(this, "Informação", "Processando...", true);
		dialog.hide();
		edittextCpf.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		edittextCpf.getEditText().setHint(getString(R.string.edittext_hint_cpf));
		edittextCpf.getEditText().setTextColor(Color.BLACK);
	}

	private void initListeners() {
		edittextCpf.getEditText().setOnEditorActionListener((v, actionId, event) -> {
			if ((actionId == EditorInfo.IME_ACTION_DONE)
					|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				buttonAction();
				// Returning true consumes the editor action, so Done or Enter only starts the
				// search.
				return true;
			}
			return false;
		});

		edittextDataNascimento.setOnClickListener(view -> {
			if (dataNascimento == null) {
				dataNascimento = Calendar.getInstance();
				// With no date chosen yet, the picker opens at 01/01/2000.
				dataNascimento.setTime(DataUtil.parseDate("01/01/2000"));
			}
			if (dataDialog == null) {
				dataDialog = new DatePickerDialog(HistoricoCPFActivity.this,
						AlertDialog.THEME_HOLO_LIGHT, mDateSetListener, dataNascimento.get(Calendar.YEAR),
						dataNascimento.get(Calendar.MONTH), dataNascimento.get(Calendar.DAY_OF_MONTH));
				dataDialog.setTitle(getString(R.string.textview_data_nascimento));
				// DatePickerDialog is itself a click listener, and on the positive button it
				// passes the picked date to mDateSetListener.
				dataDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.alertDialogButtonPositive), dataDialog);
				dataDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
						getString(R.string.button_cancelar), (DialogInterface.OnClickListener) null);
			}
			// Needed because the dialog is reused and dataNascimento may have changed since it was
			// built, for example after a list row was picked.
			dataDialog.updateDate(dataNascimento.get(Calendar.YEAR), dataNascimento.get(Calendar.MONTH),
					dataNascimento.get(Calendar.DAY_OF_MONTH));
			dataDialog.show();
			KeyboardUtils.esconderTeclado(HistoricoCPFActivity.this,
					edittextDataNascimento.getWindowToken());
		});

		buttonPesquisar.setOnClickListener(view -> buttonAction());
	}

	@SuppressLint("StaticFieldLeak")
    private void buttonAction() {
		new ObterTokenTask(this) {
			private long inicio;
			private long fim;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				HistoricoCPFActivity.this.dialog.show();
				inicio = Calendar.getInstance().getTimeInMillis();
				// Reset on each run so onPostExecute measures the elapsed time from this run's
				// start.
				fim = 0L;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (this.exception != null) {
					HistoricoCPFActivity.this.dialog.hide();
					tratarExcecao(this.exception);
				} else {
					// keeps the progress dialog visible for at least two seconds
					long tempoMinimo = 2000;
					if (fim == 0) {
						fim = Calendar.getInstance().getTimeInMillis();
						long demoraProcessamento = fim - inicio;
						if (demoraProcessamento < tempoMinimo)
							tempoMinimo = tempoMinimo - demoraProcessamento;
						else
							tempoMinimo = 0;
					}
					// The Handler is created in onPostExecute on the main thread, so
					// startCPFActivity also runs there.
					new Handler().postDelayed(() -> startCPFActivity(), tempoMinimo);
				}
			}
		}.execute();
	}

	@SuppressLint("StaticFieldLeak")
    final void startCPFActivity() {
		Analytics.startGoogleAnalytics(this, "Pedido de Consulta CPF");
		ConsultaSituacaoCPFTask task = new ConsultaSituacaoCPFTask(HistoricoCPFActivity.this) {
			@Override
			protected void onPreExecute() {
				buttonPesquisar.setClickable(false);
				HistoricoCPFActivity.this.inputMethodManager.hideSoftInputFromWindow(edittextCpf.getWindowToken(), 0);
			}

			@Override
			protected void onPostExecute(SituacaoCadastralCPF cpf) {
				if (this.exception != null) {
					tratarExcecao(this.exception);
				} else {
					Intent i = new Intent(HistoricoCPFActivity.this, CPFActivity.class);
					// The result object travels to CPFActivity under the key "objCpf".
					i.putExtra("objCpf", cpf);
					startActivity(i);
				}

				HistoricoCPFActivity.this.dialog.hide();
				buttonPesquisar.setClickable(true);
				buttonPesquisar.setBackgroundResource(android.R.color.transparent);
			}
		};

		// The field texts are read once here, so later edits do not affect a query already
		// running.
		task.setCpf(edittextCpf.getEditText().getText().toString());
		task.setDataNascimento(edittextDataNascimento.getText().toString());
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.rfb_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored, and this method returns true for every item.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == R.id.action_info) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.alertDialogTitle));
			builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
			builder.setMessage(Html.fromHtml(getString(R.string.ajuda_consulta_cpf_titulo) + " " + getString(R.string.ajuda_consulta_cpf_texto)));

			AlertDialog alert = builder.create();
			// FLAG_DIM_BEHIND is added but dimAmount is set to 0, so nothing behind the help
			// dialog is darkened.
			if (alert.getWindow() != null) {
				alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				WindowManager.LayoutParams lp = alert.getWindow().getAttributes();
				lp.dimAmount = 0.0f;
				alert.getWindow().setAttributes(lp);
			}
			alert.show();
		}
		return true;
	}

	private void initListView() {
		lvHistoricoCpf.setOnItemClickListener((parent, view, position, id) -> {
			// In action mode a tap toggles that row's selection, and invalidate re-runs
			// onPrepareActionMode to refresh the count. Otherwise the tapped entry's CPF and birth
			// date are copied into the form, and the calendar is updated so the picker opens on
			// that date.
			if (mActionMode != null) {
				listAdapter.toggleChecked(position);
				mActionMode.invalidate();
			} else {
				SituacaoCadastralCPF situacao = (SituacaoCadastralCPF) lvHistoricoCpf.getAdapter().getItem(position);
				edittextCpf.getEditText().setText(situacao.cpf);
				edittextCpf.getClearButton().setVisibility(View.VISIBLE);
				if (dataNascimento == null) dataNascimento = Calendar.getInstance();
				dataNascimento.setTime(DataUtil.parseDate(situacao.dataNascimento));
				edittextDataNascimento.setText(situacao.dataNascimento);
			}
		});

		lvHistoricoCpf.setOnItemLongClickListener((parent, view, position, id) -> {
			if (mActionMode != null) {
				// A long press during an existing action mode is left unconsumed instead of
				// starting a second mode.
				return false;
			}
			listAdapter.setChecked(position, true);
			// This activity is passed as the action-mode callback, so onPrepareActionMode and
			// onActionItemClicked below handle the selection menu.
			mActionMode = startSupportActionMode(HistoricoCPFActivity.this);
			mActionMode.invalidate();
			return true;
		});
	}

	@SuppressLint("StaticFieldLeak")
    @Override
	protected void updateData() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... voids) {
				listData = SituacaoCadastralCPF.consultarFavoritos();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				atualizarFavoritos();
				progressBar.setVisibility(View.GONE);
			}
		}.execute();
	}

	final void atualizarFavoritos() {
		if (listData.size() >= 0) {
			// A new adapter is built on every refresh, so any selection state held by the previous
			// adapter is dropped.
			listAdapter = new HistoricoCPFAdapter(this, listData);
			listAdapter.notifyDataSetChanged();
		}
		lvHistoricoCpf.setAdapter(listAdapter);
	}

	/**
	 * Checks the exception types in order and uses the first match. ErroGenericoServidorException
	 * shows the exception's own message, and any type not listed gets a generic text. The dialog
	 * is only informative, and its button just closes it.
	 */
	final void tratarExcecao(Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alertDialogTitle));
		builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
		if (e instanceof AmbienteIndisponivelException) {
			builder.setMessage(getString(R.string.Erro99));
		} else if (e instanceof NenhumRegistroEncontradoException) {
			builder.setMessage(getString(R.string.cpfNaoConstaNaBase));
		} else if (e instanceof ParametrosInformadosNaoInformadosException) {
			builder.setMessage(getString(R.string.Erro01));
		} else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
			builder.setMessage(getString(R.string.Erro02));
		} else if (e instanceof NoNetworkException) {
			builder.setMessage(getString(R.string.erroSemConexao));
		} else if (e instanceof TimeoutException) {
			builder.setMessage(getString(R.string.erroTimeout));
		} else if (e instanceof CPFInvalidoException) {
			builder.setMessage(getString(R.string.cpfInvalido));
		} else if (e instanceof CPFNaoInformadoException) {
			builder.setMessage(getString(R.string.cpfNaoInformado));
		} else if (e instanceof DataNascimentoNaoInformadaException) {
			builder.setMessage(getString(R.string.dataNascimentoNaoInformado));
		} else if (e instanceof ErroGenericoServidorException) {
			builder.setMessage(e.getMessage());
		} else {
			builder.setMessage(getString(R.string.erroNaoPrevisto));
		}
		builder.create().show();
	}

	@Override
	public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		// The menu is cleared and rebuilt on each invalidate. With two rows checked the title
		// reads "2 " plus the selected label, and with zero rows checked the action mode is
		// finished instead of showing the discard item.
		menu.clear();
		int nroItensSelecionados = listAdapter.getCheckedItemCount();
		mode.setTitle(nroItensSelecionados + " " + getString(R.string.library_selected));
		if (nroItensSelecionados != 0) {
			mode.getMenuInflater().inflate(R.menu.rfb_discard, menu);
		} else{
			mode.finish();
		}

		return true;
	}

	@SuppressLint("StaticFieldLeak")
    @Override
	public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.action_discard) {
			// The checked positions are taken when discard is tapped, and the confirm callback
			// deletes the rows at those positions.
			final Set<Integer> checkedItems = listAdapter.getCheckedItems();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.alertDialogHistoricoMessage));

			builder.setTitle(getString(R.string.alertDialogTitle));
			builder.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog, which) -> {
				new AsyncTask<Void, Void, List<SituacaoCadastralCPF>>() {
					@Override
					protected void onPreExecute() {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					protected List<SituacaoCadastralCPF> doInBackground(Void... voids) {
						// Each position is resolved through the current adapter, and delete runs
						// off the main thread.
						for (int i : checkedItems) {
							SituacaoCadastralCPF situacaoCadastralCPF = listAdapter.getItem(i);
							situacaoCadastralCPF.delete();
						}
						// After deleting, the list is reloaded from storage rather than edited in
						// place; the shown list changes only on the main thread.
						return SituacaoCadastralCPF.consultarFavoritos();
					}

					@Override
					protected void onPostExecute(List<SituacaoCadastralCPF> favoritos) {
						// The old list and the adapter are emptied before listData is replaced
						// with the reloaded entries.
						listData.clear();
						listAdapter.clear();
						listData = favoritos;
						// Leaves action mode and multi-select before atualizarFavoritos installs a
						// fresh adapter.
						mActionMode.finish();
						listAdapter.exitMultiMode();
						atualizarFavoritos();
						progressBar.setVisibility(View.GONE);
					}
				}.execute();
			});
			builder.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
			builder.create().show();
			return true;
		} else {
			// Any other action item is left unhandled.
			return false;
		}
	}
}
