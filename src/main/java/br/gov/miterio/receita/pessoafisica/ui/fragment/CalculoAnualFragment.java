/*
 * Collects a taxpayer's yearly income, deductions and tax already paid, works out the annual
 * income tax balance for the calendar year picked in a spinner, and hands the formatted figures to
 * CalculoAnualMensagemActivity. onViewCreated binds the views, fills every field with a zero
 * value, attaches the money and dependents formatters and then the listeners, so each later step
 * relies on the fields bound first. The calculate button runs validaCampos and, only when it
 * passes, calcularImposto, which reads every field, applies the year's limits from FaixaImposto,
 * keeps the larger of legal deductions or the simplified discount, finds the tax bracket and opens
 * the result screen. The host activity must be a CalculoImpostoActivity, because the spinner's
 * year list is read from it.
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
import br.gov.miterio.receita.pessoafisica.ui.activity.CalculoAnualMensagemActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.CalculoImpostoActivity;
import br.gov.miterio.receita.rfb.ui.adapter.StringSpinnerAdapter;
import br.gov.miterio.receita.rfb.ui.widget.DependentesFormat;
import br.gov.miterio.receita.rfb.ui.widget.MoneyFormat;
import br.gov.miterio.receita.rfb.util.FontUtil;
import br.gov.miterio.receita.rfb.util.KeyboardUtils;
import br.gov.miterio.receita.rfb.util.MoedaUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Holds a reference to every input and label of the annual form; all are null until
 * loadScreenObjects runs inside onViewCreated, after which the listeners and the calculation read
 * them.
 */
public class CalculoAnualFragment extends Fragment {
	
	/**
	 * The only required input: validaCampos rejects it while empty or still "R$ 0,00", and its
	 * value also sets the 20% simplified-discount cap and the 12% private pension cap.
	 */
	private EditText editRendimentosTributaveis;
	/**
	 * Its text is read as the integer count of dependents.
	 */
	private EditText editTotalDependentes;
	/**
	 * Official social security contribution, added to legal deductions in full with no cap.
	 */
	private EditText editPrevidenciaOficial;
	/**
	 * Private pension contribution; only up to 12% of taxable income counts as a deduction.
	 */
	private EditText editPrevidenciaPrivada;
	/**
	 * Education expenses, capped at the year's per-person limit times the number of dependents
	 * plus one.
	 */
	private EditText editDespesasInstrucao;
	/**
	 * Medical expenses enter legal deductions in full, with no cap applied here.
	 */
	private EditText editDespesasMedicas;
	private EditText editPensaoAlimenticia;
	private EditText editLivroCaixa;
	/**
	 * Incentive deduction, capped at 6% of the computed tax and set to zero whenever the
	 * simplified discount wins.
	 */
	private EditText editDeducaoIncentivo;
	/**
	 * Contribution value, capped at the year's domestic-employee contribution constant and set to
	 * zero whenever the simplified discount wins.
	 */
	private EditText editContribuicao;
	/**
	 * Withheld tax; together with the carnê-leão and complementary tax fields it forms the tax
	 * already paid, which is subtracted from the final tax.
	 */
	private EditText editImpostoRetido;
	private EditText editCarneLeao;
	private EditText editImpostoComplementar;
	private TextView textviewRendimentosTributaveis;
	private TextView textviewDeducoes;
	private TextView textviewOutrasDeducoes;
	private TextView textviewImpostoPago;
	/**
	 * Receives the period text built by the spinner listener from the selected year.
	 */
	private TextView textviewMensagem;
	/**
	 * Hidden when the form is first filled.
	 */
	private LinearLayout layoutMensagemCalculoImposto;
	/**
	 * Each item must be a year string, since both the listener and calcularImposto parse it with
	 * Integer.parseInt, which throws NumberFormatException on anything else.
	 */
	private Spinner spinnerCalendario;
	private Button buttonCalcular;
	/**
	 * Root of the form; tapping it hides the soft keyboard.
	 */
	private LinearLayout layoutCalculoAnual;
	private TextView textviewMensagemCalculoImposto;

		/**
		 * attachToRoot is false because the fragment manager adds the returned view to the
		 * container itself; passing true would attach it twice.
		 */
		@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the layout for this Fragment
        return inflater.inflate(R.layout.fragment_calculo_anual, container, false);
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
				super.onViewCreated(view, savedInstanceState);
				// Must run first: getView() is only non-null after onCreateView has returned, and
				// every following step dereferences the bound fields.
				loadScreenObjects();	
				buttonCalcular.setTypeface(FontUtil.getLatoRegular(getActivity().getAssets()), Typeface.BOLD);
				// The four section headings get "1. " to "4. " prefixes matching the order in
				// which the calculation groups income, deductions, other deductions and tax paid.
				textviewRendimentosTributaveis.setText("1. " + this.getString(R.string.rendimentos_tributaveis));
				textviewDeducoes.setText("2. " + this.getString(R.string.deducoes));
				textviewOutrasDeducoes.setText("3. " + this.getString(R.string.outras_deducoes));
				textviewImpostoPago.setText("4. " + this.getString(R.string.imposto_pago));	
				setAdapters();
				// Initial zero texts are set before addFormatacao, so those setText calls happen
				// before any formatter is attached to the fields.
				addParametrosIniciais();
				addFormatacao();
				addListeners();
    }
    
    private void loadScreenObjects() {
    	// Safe to call getView() here only because this runs from onViewCreated; calling it
    	// earlier returns null and the lookups would throw.
    	buttonCalcular = getView().findViewById(R.id.btnCalcular_imposto_anual);
    	editRendimentosTributaveis = getView().findViewById(R.id.edittext_ca_rendimentos_tributaveis);
    	editTotalDependentes = getView().findViewById(R.id.edittext_ca_total_dependentes);
    	editPrevidenciaOficial = getView().findViewById(R.id.edittext_ca_previdencia_oficial);
    	editPrevidenciaPrivada = getView().findViewById(R.id.edittext_ca_previdencia_privada);
    	editDespesasInstrucao = getView().findViewById(R.id.edittext_ca_despesas_instrucao);
    	editDespesasMedicas = getView().findViewById(R.id.edittext_ca_despesas_medicas);
    	editPensaoAlimenticia = getView().findViewById(R.id.edittext_ca_pensao_alimenticia);
    	editLivroCaixa = getView().findViewById(R.id.edittext_ca_livro_caixa);
    	editDeducaoIncentivo = getView().findViewById(R.id.edittext_ca_deducao_incentivo);
    	editContribuicao = getView().findViewById(R.id.edittext_ca_contribuicao);
    	editImpostoRetido = getView().findViewById(R.id.edittext_ca_imposto_retido);
    	editCarneLeao = getView().findViewById(R.id.edittext_ca_carne_leao);
    	editImpostoComplementar = getView().findViewById(R.id.edittext_ca_imposto_complementar);
    	textviewMensagemCalculoImposto = getView().findViewById(R.id.textview_ca_mensagem_calculo_imposto);
    	textviewRendimentosTributaveis = getView().findViewById(R.id.textview_ca_rendimentos_tributaveis);
    	textviewDeducoes = getView().findViewById(R.id.textview_ca_deducoes);
    	textviewOutrasDeducoes = getView().findViewById(R.id.textview_ca_outras_deducoes);
    	textviewImpostoPago = getView().findViewById(R.id.textview_ca_imposto_pago);
    	textviewMensagem = getView().findViewById(R.id.textview_mensagem_calculo_imposto);
    	layoutMensagemCalculoImposto = getView().findViewById(R.id.layout_mensagem_calculo_imposto);
    	layoutCalculoAnual = getView().findViewById(R.id.fragment_calculo_anual);
    	spinnerCalendario = getView().findViewById(R.id.spiner_ca_calendario);
    }

    private void setAdapters() {    	
    	// Casts the host activity to CalculoImpostoActivity to read its anos_disponiveis list; any
    	// other host throws ClassCastException.
    	StringSpinnerAdapter stringSpinnerAdapter = new StringSpinnerAdapter(getActivity(), ((CalculoImpostoActivity) getActivity()).anos_disponiveis);
		stringSpinnerAdapter.notifyDataSetChanged();
		spinnerCalendario.setAdapter(stringSpinnerAdapter);
    }

    private void addParametrosIniciais() {
    	// Every money field starts at "R$ 0,00", the exact text validaCampos rejects for income,
    	// so the user must type an income before calculating.
    	editRendimentosTributaveis.setText("R$ 0,00");
    	editTotalDependentes.setText("0");
    	editPrevidenciaOficial.setText("R$ 0,00");
    	editPrevidenciaPrivada.setText("R$ 0,00");
    	editDespesasInstrucao.setText("R$ 0,00");
    	editDespesasMedicas.setText("R$ 0,00");
    	editPensaoAlimenticia.setText("R$ 0,00");
    	editLivroCaixa.setText("R$ 0,00");
    	editDeducaoIncentivo.setText("R$ 0,00");
    	editContribuicao.setText("R$ 0,00");
    	editImpostoRetido.setText("R$ 0,00");
    	editCarneLeao.setText("R$ 0,00");
    	editImpostoComplementar.setText("R$ 0,00");
    	textviewMensagemCalculoImposto.setText("");
    	layoutMensagemCalculoImposto.setVisibility(View.GONE);
    }
    
    private void addFormatacao() {
    		editRendimentosTributaveis.addTextChangedListener(new MoneyFormat(editRendimentosTributaveis));
    		editPrevidenciaOficial.addTextChangedListener(new MoneyFormat(editPrevidenciaOficial));
    		editPrevidenciaPrivada.addTextChangedListener(new MoneyFormat(editPrevidenciaPrivada));
    		editDespesasInstrucao.addTextChangedListener(new MoneyFormat(editDespesasInstrucao));
    		editDespesasMedicas.addTextChangedListener(new MoneyFormat(editDespesasMedicas));
    		editPensaoAlimenticia.addTextChangedListener(new MoneyFormat(editPensaoAlimenticia));
    		editLivroCaixa.addTextChangedListener(new MoneyFormat(editLivroCaixa));
    		editDeducaoIncentivo.addTextChangedListener(new MoneyFormat(editDeducaoIncentivo));
    		editContribuicao.addTextChangedListener(new MoneyFormat(editContribuicao));
    		editImpostoRetido.addTextChangedListener(new MoneyFormat(editImpostoRetido));
    		editCarneLeao.addTextChangedListener(new MoneyFormat(editCarneLeao));
    		editImpostoComplementar.addTextChangedListener(new MoneyFormat(editImpostoComplementar));
    		editImpostoComplementar.setTag("ultimoCampo");
    		// The dependents field gets DependentesFormat instead of MoneyFormat because
    		// calcularImposto parses its text directly with new BigDecimal.
    		editTotalDependentes.addTextChangedListener(new DependentesFormat(editTotalDependentes));
    }
    
    
		private void addListeners() {
				
			  // A tap on the form background hides the keyboard opened by any of the inputs.
			  layoutCalculoAnual.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								KeyboardUtils.esconderTeclado(getActivity(), layoutCalculoAnual.getWindowToken());
						}
				});
			  
			  buttonCalcular.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// calcularImposto runs only after validation succeeds, so it can
							// assume a non-zero income text.
							if (validaCampos())
								calcularImposto();
						}
				});
			  
			  spinnerCalendario.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					@SuppressLint("SetTextI18n")
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The period shown is January to December of the year before the selected
						// one; selecting "2019" yields "janeiro/2018 e dezembro/2018.".
						int intAnoCal = Integer.parseInt((String)spinnerCalendario.getSelectedItem());
						textviewMensagem.setText(getString(R.string.textview_calculo_imposto_mensagem) + " janeiro/" 
						+ (intAnoCal - 1) + " e dezembro/" + (intAnoCal - 1) + ".");
					}
					@Override
					@SuppressLint("SetTextI18n")
					public void onNothingSelected(AdapterView<?> parent) {
						// Builds the same period text as onItemSelected, from whatever item the
						// spinner currently reports as selected.
						int intAnoCal = Integer.parseInt((String)spinnerCalendario.getSelectedItem());
						textviewMensagem.setText(getString(R.string.textview_calculo_imposto_mensagem) + " janeiro/" 
						+ (intAnoCal - 1) + " e dezembro/" + (intAnoCal - 1) + ".");						
					}
			  });
			  
				// Each field's key listener is given the next field in form order, forming a chain
				// from income through dependents and deductions down to complementary tax.
				editRendimentosTributaveis.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editTotalDependentes));
				editTotalDependentes.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editPrevidenciaOficial));
				editPrevidenciaOficial.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editPrevidenciaPrivada));
				editPrevidenciaPrivada.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editDespesasInstrucao));
				editDespesasInstrucao.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editDespesasMedicas));
				editDespesasMedicas.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editPensaoAlimenticia));
				editPensaoAlimenticia.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editLivroCaixa));
				editLivroCaixa.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editDeducaoIncentivo));
				editDeducaoIncentivo.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editContribuicao));
				editContribuicao.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editImpostoRetido));
				editImpostoRetido.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editCarneLeao));
				editCarneLeao.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(editImpostoComplementar));
				// The last field's listener gets the activity and the field itself rather than a
				// following field, as nothing comes after it.
				editImpostoComplementar.setOnKeyListener(new KeyboardUtils.ConcreteKeyListener(getActivity(), editImpostoComplementar));	
		}
		
		/**
		 * Checks only the income field and returns true otherwise; on failure it shows a long
		 * toast and returns false without touching any field.
		 */
		protected boolean validaCampos() {
				
			  if ((editRendimentosTributaveis.getText().toString().equals(""))
						 || (editRendimentosTributaveis.getText().toString().equals("R$ 0,00"))) {
					  Toast.makeText(getActivity().getApplicationContext(), getString(R.string.mensagem_rendimento_tributaveis), Toast.LENGTH_LONG).show();
					  return false;				  
				  }	
			  return true;
		}
	    
		private void calcularImposto() {
				// Hides the keyboard before reading the fields and starting the result activity.
				KeyboardUtils.esconderTeclado(getActivity(), buttonCalcular.getWindowToken());
				
				// The selected year chooses both the FaixaImposto constants and the bracket table
				// used below.
				int anoCal = Integer.parseInt((String)spinnerCalendario.getSelectedItem());
				BigDecimal intQtDependentes = new BigDecimal(0);
				BigDecimal calcImpostoApagar = new BigDecimal(0);
				BigDecimal deducoesDiversas = new BigDecimal(0);
				BigDecimal limiteDespesaInstrucao = new BigDecimal(0);
				BigDecimal calcValorDeducaoDependente = new BigDecimal(0);
				BigDecimal calcValorTotalDeducoes = new BigDecimal(0);
				BigDecimal calcValorBaseCalculo = new BigDecimal(0);
				BigDecimal calcImpostoApagar2 = new BigDecimal(0);
				BigDecimal calcImpostoPagar3 = new BigDecimal(0);
				BigDecimal impostoSobreRendimento = new BigDecimal(0);
				BigDecimal valorImpostoPago = new BigDecimal(0);
				BigDecimal deducaoPreviPrivada = new BigDecimal(0);
				String deducao = "";
				BigDecimal deducaoSimplificada = new BigDecimal(0);
				// 0.2 is the 20% share of income that caps the simplified discount.
				BigDecimal percLimCusteioDeducao = new BigDecimal("0.2");
				BigDecimal rendimentoAliquota = new BigDecimal(0);
				BigDecimal rendimentoParcela = new BigDecimal(0);
				
				// An empty dependents field keeps the count at zero; any other text is parsed as a
				// BigDecimal.
				String qtdDependentes = editTotalDependentes.getText().toString();
				if (qtdDependentes != null && !qtdDependentes.equals("")) {
						intQtDependentes = new BigDecimal(qtdDependentes);
				}
				
				//1. Rendimentos Tributaveis
				BigDecimal valorRendimentosTributaveis = MoedaUtil.converterMoney(editRendimentosTributaveis.getText().toString());
				
				//2. Deducoes
				BigDecimal valorContribuicaoInss = MoedaUtil.converterMoney(editPrevidenciaOficial.getText().toString());
				// Every money field is turned from its displayed currency text into a BigDecimal
				// with MoedaUtil.converterMoney.
				BigDecimal valorPrevidenciaPrivada = MoedaUtil.converterMoney(editPrevidenciaPrivada.getText().toString());
				BigDecimal despesasInstrucao = MoedaUtil.converterMoney(editDespesasInstrucao.getText().toString());
				BigDecimal despesasMedicas = MoedaUtil.converterMoney(editDespesasMedicas.getText().toString());
				BigDecimal pensaoAlimenticia = MoedaUtil.converterMoney(editPensaoAlimenticia.getText().toString());
				BigDecimal livroCaixa = MoedaUtil.converterMoney(editLivroCaixa.getText().toString());
				
				//3. Outras Deducoes
				BigDecimal valorIncentivos = MoedaUtil.converterMoney(editDeducaoIncentivo.getText().toString());
				BigDecimal valorContribuicao = MoedaUtil.converterMoney(editContribuicao.getText().toString());
				
				//4. Imposto Retido
				BigDecimal totalImpostosAntecipados = MoedaUtil.converterMoney(editImpostoRetido.getText().toString());
				BigDecimal impostoCarne = MoedaUtil.converterMoney(editCarneLeao.getText().toString());
				BigDecimal impostoPagar = MoedaUtil.converterMoney(editImpostoComplementar.getText().toString());				
				
				// Both caps are truncated to cents: for income 12345.67, 20% is 2469.134, giving
				// 2469.13, and 12% is 1481.4804, giving 1481.48.
				BigDecimal limiteDescontoSimplificado = (percLimCusteioDeducao.multiply(valorRendimentosTributaveis)).setScale(2, RoundingMode.DOWN);
				BigDecimal limitePrevidenciaPrivada12PorCento = (new BigDecimal("0.12").multiply(valorRendimentosTributaveis)).setScale(2, RoundingMode.DOWN);
					
				//Seta valores a serem utilizados por ano
				if (anoCal == 2012) {
					// Each branch from 2012 to 2019 loads that year's simplified discount,
					// multiplies the per-dependent value by the dependent count, multiplies the
					// education limit by dependents plus one, and caps the contribution at the
					// year's constant; any other year leaves all three at zero, so education
					// expenses are cut to zero and the contribution goes uncapped.
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2012.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2012.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2012.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2012) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2012.setScale(4, RoundingMode.DOWN);
					}
				} else if (anoCal == 2013) {
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2013.setScale(4, RoundingMode.DOWN);	
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2013.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2013.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2013) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2013.setScale(4, RoundingMode.DOWN);
					}
				} else if (anoCal == 2014) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2014.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2014.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2014.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2014) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2014.setScale(4, RoundingMode.DOWN);
					}
				}else if (anoCal == 2015) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2015.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2015.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2015.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2015) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2015.setScale(4, RoundingMode.DOWN);
					}
				}else if (anoCal == 2016) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2016.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2016.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2016.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2016) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2016.setScale(4, RoundingMode.DOWN);
					}
				}else if (anoCal == 2017) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2017.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2017.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2017.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2017) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2017.setScale(4, RoundingMode.DOWN);
					}
				}else if (anoCal == 2018) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2018.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2018.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2018.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2018) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2018.setScale(4, RoundingMode.DOWN);
					}
				}else if (anoCal == 2019) {			
					deducaoSimplificada = FaixaImposto.VALOR_DEDUCAO_SIMPLIFICADO_2019.setScale(4, RoundingMode.DOWN);
					calcValorDeducaoDependente = FaixaImposto.VALOR_DEPENDENTE_ANUAL_2019.multiply(intQtDependentes).setScale(4, RoundingMode.DOWN);
					limiteDespesaInstrucao = FaixaImposto.VALOR_DESPESAS_INSTRUCAO_2019.multiply(intQtDependentes.add(new BigDecimal(1))).setScale(4, RoundingMode.DOWN);
					if (valorContribuicao.compareTo(FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2019) > 0) {
						valorContribuicao = FaixaImposto.VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2019.setScale(4, RoundingMode.DOWN);
					}
				}			
				
				//Limite de deducao de despesas com instrucao
				if (despesasInstrucao.compareTo(limiteDespesaInstrucao) > 0) {
					// Education expenses above the limit are cut to it; with two dependents the
					// limit is three times the year's per-person value.
					despesasInstrucao = limiteDespesaInstrucao;
				}
				
				//Limite de previdencia privada... 12%
				if (valorPrevidenciaPrivada.compareTo(limitePrevidenciaPrivada12PorCento) > 0) {
					// Only the lesser of the entered amount and 12% of income is deducted; for
					// income 50000.00 the cap is 6000.00, so an entry of 8000.00 deducts 6000.00.
					deducaoPreviPrivada = limitePrevidenciaPrivada12PorCento;
				} else {
					deducaoPreviPrivada = valorPrevidenciaPrivada;
				}
				
				//1. IMPOSTO PAGO
				impostoSobreRendimento = calcImpostoApagar.add(totalImpostosAntecipados);
				impostoSobreRendimento = impostoSobreRendimento.add(impostoCarne);
				// Tax already paid is withheld tax plus carnê-leão plus complementary tax,
				// truncated to cents; 1000.00, 200.00 and 50.00 give 1250.00.
				BigDecimal totalImpostoPago = impostoSobreRendimento.add(impostoPagar).setScale(2, RoundingMode.DOWN);
				
				//2. DEDUCOES / DEDUCOES LEGAIS
				calcValorTotalDeducoes = deducoesDiversas.add(calcValorDeducaoDependente).add(valorContribuicaoInss).add(deducaoPreviPrivada).add(despesasInstrucao).add(despesasMedicas).add(pensaoAlimenticia).add(livroCaixa);
				calcValorTotalDeducoes = calcValorTotalDeducoes.setScale(2, RoundingMode.DOWN);
				
				//3. DESCONTO SIMPLIFICADO, limitado a 20% dos rendimentos
				if (limiteDescontoSimplificado.compareTo(deducaoSimplificada) <= 0) {
					// The simplified discount becomes the lesser of the year's amount and 20% of
					// income; a tie leaves the value unchanged.
					deducaoSimplificada = limiteDescontoSimplificado;
				}
				
				//Comparar valores de deducoes legais e desconto simplificado.
				if (calcValorTotalDeducoes.compareTo(deducaoSimplificada) > 0) {
					// Legal deductions are used only when strictly larger; a tie falls to the
					// simplified discount.
					deducao = "Deduções Legais";
				} else {
					//utilizado desconto simplificado
					deducao = "Desconto Simplificado";
					//se utilizado o simplificado, estes valores nao devem ser considerados, portanto, zera
					valorIncentivos = new BigDecimal(0);
					// With the simplified discount, incentives and the contribution become zero,
					// so the other deductions total is zero and the simplified amount replaces the
					// deduction total.
					valorContribuicao = new BigDecimal(0);
					calcValorTotalDeducoes = deducaoSimplificada;				
				}
				
				//4. BASE DE CALCULO			
				calcValorBaseCalculo = valorRendimentosTributaveis.subtract(calcValorTotalDeducoes);
				// The base is income minus the chosen deduction, truncated to cents, and is
				// negative when deductions exceed income.
				calcValorBaseCalculo = calcValorBaseCalculo.setScale(2, RoundingMode.DOWN);
						
				//5. IMPOSTO A PAGAR POR FAIXA AP = BASE DE CALCULO X ALIQUOTA - PARCELA
				for (FaixaImposto faixa : FaixaImposto.getFaixasAnual(anoCal)) {
					if ((calcValorBaseCalculo.compareTo(faixa.getValorInicial()) >= 0)
							&& (calcValorBaseCalculo.compareTo(faixa.getValorFinal()) <= 0)) {				
						rendimentoAliquota = faixa.getAliquota();
						rendimentoParcela = faixa.getParcela();
						break;
					}
				}
				
				// Tax is base times rate minus the bracket's parcela; base 10000.00 with rate 0.15
				// and parcela 500.00 gives 1500.00 minus 500.00, so 1000.00.
				calcImpostoApagar = calcValorBaseCalculo.multiply(rendimentoAliquota).subtract(rendimentoParcela).setScale(2, RoundingMode.DOWN);

				//6. LIMITE DE DEDUCAO DE INCENTIVO = 6% DO IMPOSTO CALCULADO (5)
				BigDecimal percentualIncentivosCiencia = new BigDecimal("0.06");
				// The incentive limit is 6% of the computed tax kept at four decimals; a tax of
				// 1000.00 allows 60.0000.
				BigDecimal limiteIncentivos = (percentualIncentivosCiencia.multiply(calcImpostoApagar)).setScale(4, RoundingMode.DOWN);
				
				//7. VALIDAR INCENTIVOS APLICADOS. Valor reportado pelo contribuinte nao pode ser maior que (6). Se maior, atribui "6"
				if (valorIncentivos.compareTo(limiteIncentivos) > 0) {
					// An incentive above the limit is reduced to it; smaller values pass
					// unchanged.
					valorIncentivos = limiteIncentivos;
				}
								
				//8. Total de outras deducoes = (7) + valor contribuicao
				BigDecimal totalOutrasDeducoes = calcImpostoApagar2.add(valorIncentivos).add(valorContribuicao).setScale(4, RoundingMode.DOWN);
				
				//9. IMPOSTO A PAGAR = (5) - (8)
				BigDecimal totalImposto = calcImpostoPagar3.add(calcImpostoApagar).subtract(totalOutrasDeducoes).setScale(4, RoundingMode.DOWN);
				
				//10. IMPOSTO A PAGAR NAO PODE SER NEGATIVO
				if ((new BigDecimal(0)).compareTo(totalImposto) > 0) {
					// Tax due is floored at zero before tax paid is subtracted, so the final
					// balance turns negative only through taxes already paid.
					totalImposto = new BigDecimal(0);
				}
				
				//11. IMPOSTO A PAGAR. Valor total imposto a pagar = (9) - total de impostos pagos
				BigDecimal totalImpostoAPagar = valorImpostoPago.add(totalImposto).subtract(totalImpostoPago).setScale(2, RoundingMode.DOWN);
				
				//12. OUTRAS DEDUCOES, limitadas ao imposto calculado (5)
				BigDecimal calcOutrasDeducoes = totalOutrasDeducoes.compareTo(calcImpostoApagar) > 0 ? calcImpostoApagar : totalOutrasDeducoes;
										
				//DEFINE IMPOSTO A PAGAR/RESTITUIR CONFORME (11)
				String impostoAPagarRestituir = "";
				// A positive balance is shown as tax to pay, a negative one as a refund via
				// negate, and zero as no balance; tax 1000.00 with 1250.00 paid gives -250.00,
				// shown as a refund of 250.00.
				if (totalImpostoAPagar.compareTo(new BigDecimal(0)) > 0) {
					impostoAPagarRestituir = "  Tributação: " + deducao + "<br/>Imposto a pagar: " + MoedaUtil.converterMoney(totalImpostoAPagar);
				} else if  (totalImpostoAPagar.compareTo(new BigDecimal(0)) < 0){
					impostoAPagarRestituir = "  Tributação: " + deducao + "<br/>Imposto a restituir: " + MoedaUtil.converterMoney(totalImpostoAPagar.negate());
				} else { 
					impostoAPagarRestituir = "Não há saldo de imposto";
				}
				
				// All figures travel as formatted strings in extras, so the result screen only
				// displays them.
				Intent intent = new Intent(getActivity(), CalculoAnualMensagemActivity.class);

				intent.putExtra("rendimentos", 	MoedaUtil.converterMoney(valorRendimentosTributaveis));
				// Under the simplified discount this carries the simplified amount, since the
				// deduction total was replaced by it.
				intent.putExtra("deducoes", 	MoedaUtil.converterMoney(calcValorTotalDeducoes.setScale(2, RoundingMode.DOWN)));
				intent.putExtra("base_calculo", MoedaUtil.converterMoney(calcValorBaseCalculo.setScale(2, RoundingMode.DOWN)));
				intent.putExtra("imposto_devido", MoedaUtil.converterMoney(calcImpostoApagar.setScale(2, RoundingMode.DOWN)));
				// Other deductions shown are capped at the computed tax, while the tax due above
				// used the uncapped value before being floored at zero.
				intent.putExtra("outras_deducoes", MoedaUtil.converterMoney(calcOutrasDeducoes.setScale(2, RoundingMode.DOWN)));
				intent.putExtra("imposto_pago", MoedaUtil.converterMoney(totalImpostoPago.setScale(2, RoundingMode.DOWN)));
				intent.putExtra("resultado", impostoAPagarRestituir);
				// The year is sent as a string built by concatenation, matching the other string
				// extras.
				intent.putExtra("anoCalendario", "" + anoCal);
				startActivity(intent);
		}
		
		
}
