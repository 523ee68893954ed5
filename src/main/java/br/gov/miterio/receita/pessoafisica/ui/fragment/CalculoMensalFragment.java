/*
 * Collects monthly income and deductions from a form, computes the monthly income tax for the year
 * picked in the spinner, and hands the results to CalculoMensalMensagemActivity as string extras.
 * onViewCreated wires everything in a fixed order: bind views, fill the year spinner from the host
 * activity's anos_disponiveis list, write default values, attach formatters, then attach
 * listeners. Pressing the button runs validaCampos and, if it passes, calcularImpostoMensal. That
 * method reads the fields, subtracts the deductions from income, finds the matching bracket from
 * FaixaImposto and subtracts its parcel. For 2015 the same steps run a second time against a
 * second bracket table and dependent value, and both sets of results are sent.
 */
package br.gov.miterio.receita.pessoafisica.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.FaixaImposto;
import br.gov.miterio.receita.pessoafisica.ui.activity.CalculoImpostoActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.CalculoMensalMensagemActivity;
import br.gov.miterio.receita.rfb.ui.adapter.StringSpinnerAdapter;
import br.gov.miterio.receita.rfb.ui.widget.DependentesFormat;
import br.gov.miterio.receita.rfb.ui.widget.MoneyFormat;
import br.gov.miterio.receita.rfb.util.FontUtil;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;
import br.gov.miterio.receita.rfb.util.MoedaUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalculoMensalFragment extends Fragment {

	private TextView textviewRendimentosTributaveis;
	private TextView textviewDeducoes;
	private TextView textviewMensagem;

	private EditText totalDependentes;
	private EditText previdenciaOficial;
	private EditText rendimentosTributaveis;
	private EditText pensaoAlimenticia;
	private EditText outrasDeducoes;
	private Button btnCalcular;

	private LinearLayout layout;
	private Spinner spinnerCalendario;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; the views are looked up later in
		// onViewCreated through getView().
		View view = inflater.inflate(R.layout.fragment_calculo_mensal, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run first: every later step in this method uses the fields it fills, and getView()
		// only returns this view once onCreateView has returned.
		loadScreenObjects();

		btnCalcular.setTypeface(FontUtil.getLatoRegular(getActivity().getAssets()), Typeface.BOLD);

		textviewRendimentosTributaveis.setText("1. " + getString(R.string.rendimentos_tributaveis));
		textviewDeducoes.setText("2. " + getString(R.string.deducoes));

		setAdapters();
		addParametrosIniciais();
		addFormatacao();

		addListeners();

	}

	/**
	 * Looks up every widget through getView(), so it can only be called from onViewCreated onward.
	 */
	private void loadScreenObjects() {
		rendimentosTributaveis = getView().findViewById(R.id.edittext_cm_rendimentos_tributaveis);
		previdenciaOficial = getView().findViewById(R.id.edittext_cm_previdencia_oficial);
		pensaoAlimenticia = getView().findViewById(R.id.edittext_cm_pensao_alimenticia);
		outrasDeducoes = getView().findViewById(R.id.edittext_cm_outras_deducoes);
		totalDependentes = getView().findViewById(R.id.edittext_cm_total_dependentes);
		textviewRendimentosTributaveis = getView().findViewById(R.id.textview_cm_rendimentos_tributaveis);
		textviewDeducoes = getView().findViewById(R.id.textview_cm_deducoes);
		textviewMensagem = getView().findViewById(R.id.textview_mensagem_calculo_imposto);
		btnCalcular = getView().findViewById(R.id.btnCalcular_imposto_mensal);
		layout = getView().findViewById(R.id.fragment_calculo_mensal);
		spinnerCalendario = getView().findViewById(R.id.spiner_cm_calendario);
	}

	private void setAdapters() {
		// The host activity must be a CalculoImpostoActivity, otherwise the cast throws
		// ClassCastException. Its anos_disponiveis entries must be strings holding whole years,
		// because the spinner listener and calcularImpostoMensal parse the selected item with
		// Integer.parseInt.
		StringSpinnerAdapter calendario = new StringSpinnerAdapter(getActivity(), ((CalculoImpostoActivity) getActivity()).anos_disponiveis);
		spinnerCalendario.setAdapter(calendario);
	}

	private void addParametrosIniciais() {

		totalDependentes.setText("0");
		previdenciaOficial.setText("R$ 0,00");
		// This default is the same text that validaCampos rejects, so the income field must be
		// edited before a calculation can start.
		rendimentosTributaveis.setText("R$ 0,00");
		pensaoAlimenticia.setText("R$ 0,00");
		outrasDeducoes.setText("R$ 0,00");
		outrasDeducoes.setTag("ultimoCampo");

	}

	private void addFormatacao() {
		// Formata campos para visualizarem valores monetários
		previdenciaOficial.addTextChangedListener(new MoneyFormat(previdenciaOficial));
		rendimentosTributaveis.addTextChangedListener(new MoneyFormat(rendimentosTributaveis));
		outrasDeducoes.addTextChangedListener(new MoneyFormat(outrasDeducoes));
		pensaoAlimenticia.addTextChangedListener(new MoneyFormat(pensaoAlimenticia));
		// The dependent count uses DependentesFormat rather than MoneyFormat;
		// calcularImpostoMensal parses its text with new BigDecimal, not MoedaUtil.converterMoney.
		totalDependentes.addTextChangedListener(new DependentesFormat(totalDependentes));
	}

	private void addListeners() {
		// esconder teclado
		layout.setOnClickListener((v) -> KeyboardUtils.esconderTeclado(getActivity(), layout.getWindowToken()));

		// The calculation only runs when validation passes; validaCampos shows its own Toast on
		// failure.
		btnCalcular.setOnClickListener((v) -> {
			if (validaCampos()) {
				calcularImpostoMensal();
			}
		});

		spinnerCalendario.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressLint("SetTextI18n")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilds the hint text for the chosen year. For example, 2016 gives the base
				// message followed by " janeiro/2016 e dezembro/2016."
				int selectedYear = Integer.parseInt((String) spinnerCalendario.getSelectedItem());

				textviewMensagem.setText(getString(R.string.textview_calculo_imposto_mensagem) + " janeiro/" + selectedYear + " e dezembro/" + selectedYear + ".");

			}

			@SuppressLint("SetTextI18n")
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				int selectedYear = Integer.parseInt((String) spinnerCalendario.getSelectedItem());

				textviewMensagem.setText(getString(R.string.textview_calculo_imposto_mensagem) + " janeiro/" + selectedYear + " e dezembro/" + selectedYear + ".");

			}
		});

		// Key listeners are chained in form order: income, dependents, official pension, alimony,
		// other deductions. The last field is given the activity and itself rather than a next
		// field.
		rendimentosTributaveis.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(totalDependentes));
		totalDependentes.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(previdenciaOficial));
		previdenciaOficial.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(pensaoAlimenticia));
		pensaoAlimenticia.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(outrasDeducoes));
		outrasDeducoes.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(getActivity(), outrasDeducoes));

	}

	/**
	 * Only the income field is checked: empty text or exactly the default "R$ 0,00" shows a long
	 * Toast and returns false. The deduction fields and the dependent count are not checked here.
	 */
	protected boolean validaCampos() {
		// verificando o campos não vazios
		if (rendimentosTributaveis.getText().toString().equals("") || rendimentosTributaveis.getText().toString().equals("R$ 0,00")) {
			// mostra Toast
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.mensagem_rendimento_tributaveis), Toast.LENGTH_LONG);
			toast.show();
			return false;
		}

		return true;

	}

	private void calcularImpostoMensal() {

		KeyboardUtils.esconderTeclado(getActivity(), btnCalcular.getWindowToken());

		// The year decides the dependent value, the bracket table, and whether a second table is
		// computed.
		int selectedYear = Integer.parseInt((String) spinnerCalendario.getSelectedItem());

		int qtdTabela = 1;

		// 2015 tem duas tabelas de faixas
		if (selectedYear == 2015) {
			qtdTabela = 2;
		}

		BigDecimal totalDependentesBD = new BigDecimal(0);
		BigDecimal baseCalculoT1 = new BigDecimal(0);
		BigDecimal baseCalculoT2 = new BigDecimal(0);
		BigDecimal deducoesT1 = new BigDecimal(0);
		BigDecimal deducoesT2 = new BigDecimal(0);
		BigDecimal rendimentos = new BigDecimal(0);
		BigDecimal pensaoAlimenticiaBD = new BigDecimal(0);
		BigDecimal outrasDeducoesBD = new BigDecimal(0);
		BigDecimal deducoesInicialT1 = new BigDecimal(0);
		BigDecimal deducoesInicialT2 = new BigDecimal(0);
		BigDecimal valorCalculadoT1 = new BigDecimal(0);
		BigDecimal valorCalculadoT2 = new BigDecimal(0);
		BigDecimal valorDependenteT1 = new BigDecimal(0);
		BigDecimal valorDependenteT2 = new BigDecimal(0);
		BigDecimal previdenciaOficialBD;

		String sTotalDependentes = totalDependentes.getText().toString();

		// Empty text keeps zero dependents; any other text is parsed directly by new BigDecimal.
		if (sTotalDependentes != null && !sTotalDependentes.equals("")) {
			totalDependentesBD = new BigDecimal(sTotalDependentes);
		}

		rendimentos = MoedaUtil.converterMoney(rendimentosTributaveis.getText().toString());
		previdenciaOficialBD = MoedaUtil.converterMoney(previdenciaOficial.getText().toString());
		outrasDeducoesBD = MoedaUtil.converterMoney(outrasDeducoes.getText().toString());
		pensaoAlimenticiaBD = MoedaUtil.converterMoney(pensaoAlimenticia.getText().toString());

		// Per-dependent amount times the dependent count. For a year not listed here both
		// dependent values stay zero, and only 2015 fills the second table's value.
		if (selectedYear == 2012) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2012.multiply(totalDependentesBD);

		} else if (selectedYear == 2013) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2013.multiply(totalDependentesBD);

		} else if (selectedYear == 2014) {

			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2014.multiply(totalDependentesBD);

		} else if (selectedYear == 2015) {
			valorDependenteT1 = FaixaImposto.T1_VALOR_DEPENDENTE_MENSAL_2015.multiply(totalDependentesBD);
			valorDependenteT2 = FaixaImposto.T2_VALOR_DEPENDENTE_MENSAL_2015.multiply(totalDependentesBD);
		} else if (selectedYear == 2016) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2016.multiply(totalDependentesBD);
		} else if (selectedYear == 2017) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2017.multiply(totalDependentesBD);
		} else if (selectedYear == 2018) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2018.multiply(totalDependentesBD);
		} else if (selectedYear == 2019) {
			valorDependenteT1 = FaixaImposto.VALOR_DEPENDENTE_MENSAL_2019.multiply(totalDependentesBD);
		}

		// Deductions are official pension plus dependents plus other deductions plus alimony,
		// truncated to four decimals, and the base is income minus that. For example, income
		// 5000.00 with deductions 1200.50 gives a base of 3799.5000.
		deducoesT1 = deducoesInicialT1.add(previdenciaOficialBD).add(valorDependenteT1).add(outrasDeducoesBD).add(pensaoAlimenticiaBD).setScale(4, RoundingMode.DOWN);
		baseCalculoT1 = rendimentos.subtract(deducoesT1).setScale(4, RoundingMode.DOWN);

		// A negative base is clamped to zero. For example, income 1000.00 with deductions 1500.00
		// gives 0 rather than -500.0000.
		if (baseCalculoT1.compareTo(new BigDecimal(0)) < 0) {
			baseCalculoT1 = new BigDecimal(0);
		}

		// Scans the year's brackets and uses the first whose range holds the base, with both
		// limits inclusive. The tax is base times rate, truncated to four decimals, minus the
		// bracket's parcel. If no bracket matches, the tax stays zero.
		for (FaixaImposto faixa : FaixaImposto.getFaixasMensal(selectedYear)) {

			if ((baseCalculoT1.compareTo(faixa.getValorInicial()) >= 0 && (baseCalculoT1.compareTo(faixa.getValorFinal()) <= 0))) {
				valorCalculadoT1 = (baseCalculoT1.multiply(faixa.getAliquota())).setScale(4, RoundingMode.DOWN).subtract(faixa.getParcela());

				break;
			}
		}

		// Chamando a próxima activity
		Intent solicitacao = new Intent(getActivity(), CalculoMensalMensagemActivity.class);

		solicitacao.putExtra("rendimentos", MoedaUtil.converterMoney(rendimentos));
		// The year is sent as a String, not an int.
		solicitacao.putExtra("anoCalendario", "" + selectedYear);
		// Each amount is truncated to two decimals before it is turned into a money string. For
		// example, 123.4567 is sent as 123.45.
		solicitacao.putExtra("deducoesT1", MoedaUtil.converterMoney(deducoesT1.setScale(2, RoundingMode.DOWN)));
		solicitacao.putExtra("base_calculoT1", MoedaUtil.converterMoney(baseCalculoT1.setScale(2, RoundingMode.DOWN)));

		solicitacao.putExtra("imposto_calculadoT1", MoedaUtil.converterMoney(valorCalculadoT1.setScale(2, RoundingMode.DOWN)));

		// Second-table extras are only added for 2015; for other years the T2 keys are absent from
		// the Intent.
		if (qtdTabela == 2) {
			// Repeats the first table's steps, using the 2015 second dependent value and the
			// brackets returned by getFaixasMensal(selectedYear, 2).
			deducoesT2 = deducoesInicialT2.add(previdenciaOficialBD).add(valorDependenteT2).add(outrasDeducoesBD).add(pensaoAlimenticiaBD).setScale(4, RoundingMode.DOWN);
			baseCalculoT2 = rendimentos.subtract(deducoesT2).setScale(4, RoundingMode.DOWN);

			if (baseCalculoT2.compareTo(new BigDecimal(0)) < 0) {
				baseCalculoT2 = new BigDecimal(0);
			}

			for (FaixaImposto faixa : FaixaImposto.getFaixasMensal(selectedYear, 2)) {

				if ((baseCalculoT2.compareTo(faixa.getValorInicial()) >= 0 && (baseCalculoT2.compareTo(faixa.getValorFinal()) <= 0))) {
					valorCalculadoT2 = (baseCalculoT2.multiply(faixa.getAliquota())).setScale(4, RoundingMode.DOWN).subtract(faixa.getParcela());

					break;
				}
			}
			solicitacao.putExtra("deducoesT2", MoedaUtil.converterMoney(deducoesT2.setScale(2, RoundingMode.DOWN)));
			solicitacao.putExtra("base_calculoT2", MoedaUtil.converterMoney(baseCalculoT2.setScale(2, RoundingMode.DOWN)));

			solicitacao.putExtra("imposto_calculadoT2", MoedaUtil.converterMoney(valorCalculadoT2.setScale(2, RoundingMode.DOWN)));

		}
		// Starts the result screen only after all extras, including the optional T2 ones, are set.
		startActivity(solicitacao);

	}

}
