/*
 * Shows a screen for finding units, made of a filter card, a search field with a trailing icon, a
 * range seek bar and a result list. onCreate binds the views, prepares the layout and registers
 * the listeners. onResume, the field's icon and collapsing the filter card all call
 * atualizarListaFiltro, which queries Localizacao on a background thread and installs a new
 * LocalizacaoAdapter on the list in onPostExecute. The fields listData and listAdapter are shared
 * by the background and UI threads. Only filtroLocalizacaoAtual decides whether a query runs; the
 * typed text, radio buttons and seek bar value are not passed to it.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Localizacao;
import br.gov.miterio.receita.pessoafisica.ui.adapter.LocalizacaoAdapter;
import br.gov.miterio.receita.rfb.ui.widget.ExpandableCardView;

import java.util.List;

public class UnidadesRFBActivity extends AppCompatActivity {

	protected Toolbar toolBar;
	protected ProgressBar progressBar;
	protected ProgressDialog dialog;

	private TextView textViewMsgInicio;
	private EditText editTextCidadeCEP;
	private ExpandableCardView filtro;

	private RadioGroup radioGroupTipoUnidade;
	private RadioButton radioDelegacias;
	private RadioButton radioAlfandegas;
	private RadioButton radioInspetorias;
	private RadioButton radioCentroAtendimento;
	private RadioButton radioAgenciaAtendimento;
	private RadioButton radioTodas;

	private SeekBar seekBarAlcance;
	private TextView textViewAlcance;

	private RelativeLayout layoutResultado;
	private TextView texViewLocalizacao;
	private ListView listviewResultado;

	private LocalizacaoAdapter listAdapter;
	private List<Localizacao> listData;

    /**
     * Set to true at the end of onCreate, so the query on the first onResume runs; when false,
     * atualizarListaFiltro reuses whatever listData already holds.
     */
    public boolean filtroLocalizacaoAtual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unidades_rfb);
		
		initToolBar();

		loadScreenObjects();

		initLayout();

		initListeners();
		
		filtroLocalizacaoAtual = true;
	}

    @Override
    protected void onResume() {
        super.onResume();
        atualizarListaFiltro();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog built in initLayout is only ever hidden, so it is dismissed here as the
		// activity goes away.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@SuppressLint("StaticFieldLeak")
	private void atualizarListaFiltro(){
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// The query and the adapter construction run off the UI thread; only setAdapter in
				// onPostExecute touches the ListView.
				if (filtroLocalizacaoAtual) {
                    listData = Localizacao.consultarLocalizacaoAtual();
				}
				// Any non-null list, including an empty one, gets a new adapter, so an empty
				// result clears the list once it is installed.
				if((listData != null) && listData.size() >=0){
					listAdapter = new LocalizacaoAdapter(UnidadesRFBActivity.this, listData);
	      			listAdapter.notifyDataSetChanged();
				}
      			return null;
			}

			@Override
			protected void onPostExecute(Void result) {
                // When listData is null no new adapter is built, and a previous run's adapter, if
                // any, is set again, so the list keeps its old results.
                if (listAdapter != null) {
					listviewResultado.setAdapter(listAdapter);
				}
				progressBar.setVisibility(ProgressBar.GONE);
			}

		}.execute();
	}
	
	protected void initToolBar() {
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
		toolBar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
	}

	private void loadScreenObjects() {
		progressBar = findViewById(R.id.progress);

		textViewMsgInicio = findViewById(R.id.textViewMsgInicio);
		editTextCidadeCEP = findViewById(R.id.editTextCidadeCEP);
		filtro = findViewById(R.id.filtro);

		radioGroupTipoUnidade = findViewById(R.id.radioGroupTipoUnidade);
		radioDelegacias = findViewById(R.id.radioDelegacias);
		radioAlfandegas = findViewById(R.id.radioAlfandegas);
		radioInspetorias = findViewById(R.id.radioInspetorias);
		radioCentroAtendimento = findViewById(R.id.radioCentroAtendimento);
		radioAgenciaAtendimento = findViewById(R.id.radioAgenciaAtendimento);
		radioTodas = findViewById(R.id.radioTodas);

		seekBarAlcance = findViewById(R.id.seekBarAlcance);
		textViewAlcance = findViewById(R.id.textViewAlcance);

		layoutResultado = findViewById(R.id.layoutResultado);
		texViewLocalizacao = findViewById(R.id.texViewLocalizacao);
		listviewResultado = findViewById(R.id.listviewResultado);
	}

	private void initLayout() {
		// The dialog is created already showing and hidden at once, so it exists for later use
		// without appearing on screen.
		dialog = ProgressDialog.show(UnidadesRFBActivity.this, "Informação", "Processando...", true);
		dialog.hide();

		textViewMsgInicio.setText(Html.fromHtml(getString(R.string.mensagem_unidades_inicio)));
		textViewMsgInicio.setMovementMethod(LinkMovementMethod.getInstance());

		// The label reads progress over maximum, e.g. a bar at 3 with a maximum of 10 shows
		// "3/10"; onProgressChanged keeps it in this form.
		textViewAlcance.setText(seekBarAlcance.getProgress() + "/" + seekBarAlcance.getMax());
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListeners() {

		editTextCidadeCEP.setOnTouchListener((v, event) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable. A lift whose raw X is
            // within that drawable's width of the field's right edge counts as tapping the icon,
            // e.g. right edge 1000 and icon width 60 means x ≥ 940. Returning true consumes that
            // tap, and all other touches return false so normal editing still works.
            if (event.getAction() == MotionEvent.ACTION_UP)
                if (event.getRawX() >= (editTextCidadeCEP.getRight() - editTextCidadeCEP.getCompoundDrawables()[2].getBounds().width())) {
                    Toast.makeText(this, editTextCidadeCEP.getText().toString(), Toast.LENGTH_LONG).show();
                    atualizarListaFiltro();
                    return true;
                }
            return false;
        });

		filtro.setOnExpandedListener((view, isExpanded) -> {
            
            // Collapsing the filter card reloads the list and reveals the results, while expanding
            // it hides them.
            if (!isExpanded) {										
                Toast.makeText(this, "Atualizando...", Toast.LENGTH_SHORT).show();
                atualizarListaFiltro();
                layoutResultado.setVisibility(View.VISIBLE);
            } else {
                layoutResultado.setVisibility(View.GONE);                                          
            }
        });

		seekBarAlcance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last value from onProgressChanged; it starts at 1 until the bar first
			// moves.
			int progress = 1;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
				progress = progressValue;
				textViewAlcance.setText(String.valueOf(progress) + "/" + seekBar.getMax());
			}
		});
	}
}
