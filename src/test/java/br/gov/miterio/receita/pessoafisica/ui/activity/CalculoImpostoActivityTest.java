/*
 * Runs the tax calculator as a user would: dashboard, then the IRPF services list, then its third
 * item. Amounts are typed as key presses into currency fields that fill from the right in cents,
 * so "1000000" reads R$ 10.000,00. The tests choose the year in a spinner, calculate, and read the
 * figures off the monthly or annual result screen. Cases cover the monthly top bracket, a year
 * split into two tables, the simplified discount with a refund, capped legal deductions, income at
 * the exempt limit, and validation and help.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tax calculator as a user runs it; the expected figures are worked by hand from the official
 * IRPF tables (monthly by calendar year, annual by exercise).
 */
public class CalculoImpostoActivityTest extends TesteApp {

	/** Dashboard → IRPF services → "Cálculo do Imposto". */
	private CalculoImpostoActivity abrirCalculadora() {
		DashboardActivity dashboard = iniciarApp();
		dashboard.findViewById(R.id.dashboard_irpf).performClick();
		OutrosServicosActivity servicos = proxima(dashboard, OutrosServicosActivity.class);
		// Item position 2 of the services list is the calculator.
		shadowOf((ListView) servicos.findViewById(R.id.listview_servicos)).performItemClick(2);
		CalculoImpostoActivity calculo = proxima(servicos, CalculoImpostoActivity.class);
		esperar();
		return calculo;
	}

	private static void abaAnual(CalculoImpostoActivity calculo) {
		((TabLayout) calculo.findViewById(R.id.tabbar)).getTabAt(1).select();
		esperar();
	}

	/** Puts the cursor at the end of the field and types the keys ('<' deletes). */
	private static void digitar(Activity tela, int campo, String teclas) {
		EditText edit = tela.findViewById(campo);
		edit.requestFocus();
		// The cursor goes to the end first, so new digits follow what the field already shows.
		edit.setSelection(edit.length());
		for (char c : teclas.toCharArray()) {
			// Only digits and '<' are meant here: '7' becomes KEYCODE_0 + 7, that is KEYCODE_7,
			// and '<' becomes DEL.
			int codigo = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
			// Both down and up are sent, as a real key press would.
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
			edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codigo));
		}
	}

	private static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	private static void escolherAno(Activity tela, int spinner, String ano) {
		Spinner s = tela.findViewById(spinner);
		for (int i = 0; i < s.getCount(); i++) {
			// Items are matched by equals against the year text; if none matches, the selection
			// stays as it was.
			if (ano.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
		esperar();
	}

	private static void assertMensal(Activity resultado, String deducoes, String base, String imposto) {
		assertEquals(deducoes, texto(resultado, R.id.textview_cm_mensagem_deducoes));
		assertEquals(base, texto(resultado, R.id.textview_cm_base_de_calculo));
		assertEquals(imposto, texto(resultado, R.id.textview_cm_imposto_calculado));
	}

	private static void assertAnual(Activity resultado, String deducoes, String base, String devido,
			String outras, String pago, String mensagem) {
		assertEquals(deducoes, texto(resultado, R.id.textview_ca_deducoes));
		assertEquals(base, texto(resultado, R.id.textview_ca_base_de_calculo));
		assertEquals(devido, texto(resultado, R.id.textview_ca_imposto_devido));
		assertEquals(outras, texto(resultado, R.id.textview_ca_outras_deducoes));
		assertEquals(pago, texto(resultado, R.id.textview_ca_imposto_pago));
		// The message is compared without surrounding whitespace.
		assertEquals(mensagem, texto(resultado, R.id.textview_ca_mensagem_calculo_imposto).trim());
	}

	@Test
	public void mensal2019NaUltimaFaixa() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		assertEquals("Tabela válida para rendimentos recebidos entre janeiro/2019 e dezembro/2019.",
				texto(calculo, R.id.textview_mensagem_calculo_imposto));
		digitar(calculo, R.id.edittext_cm_rendimentos_tributaveis, "1000000");
		digitar(calculo, R.id.edittext_cm_total_dependentes, "2");
		// "64233" becomes R$ 642,33 of official pension.
		digitar(calculo, R.id.edittext_cm_previdencia_oficial, "64233");
		assertEquals("R$ 10.000,00", texto(calculo, R.id.edittext_cm_rendimentos_tributaveis));
		assertEquals("2", texto(calculo, R.id.edittext_cm_total_dependentes));
		calculo.findViewById(R.id.btnCalcular_imposto_mensal).performClick();

		CalculoMensalMensagemActivity resultado = proxima(calculo, CalculoMensalMensagemActivity.class);
		assertEquals("Resultado do cálculo mensal para o ano-calendário 2019", texto(resultado, R.id.textview_cm_resultado));
		assertEquals("R$ 10.000,00", texto(resultado, R.id.textview_cm_mensagem_rendimentos));
		// 2 × 189,59 + 642,33 = 1.021,51; 8.978,49 × 27,5% − 869,36 = 1.599,72
		assertMensal(resultado, "R$ 1.021,51", "R$ 8.978,49", "R$ 1.599,72");
		// 2019 has a single table, so the second block stays hidden.
		assertEquals(View.GONE, resultado.findViewById(R.id.calculo_imposto_mensal_calculo_tabela2).getVisibility());
	}

	@Test
	public void mensal2015ComAsDuasTabelas() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		escolherAno(calculo, R.id.spiner_cm_calendario, "2015");
		assertEquals("Tabela válida para rendimentos recebidos entre janeiro/2015 e dezembro/2015.",
				texto(calculo, R.id.textview_mensagem_calculo_imposto));
		// Income R$ 5.000,00; pension R$ 30,00 plus other deductions R$ 20,00 give the R$ 50,00 in
		// both deduction totals.
		digitar(calculo, R.id.edittext_cm_rendimentos_tributaveis, "500000");
		digitar(calculo, R.id.edittext_cm_total_dependentes, "1");
		digitar(calculo, R.id.edittext_cm_pensao_alimenticia, "3000");
		digitar(calculo, R.id.edittext_cm_outras_deducoes, "2000");
		calculo.findViewById(R.id.btnCalcular_imposto_mensal).performClick();

		CalculoMensalMensagemActivity resultado = proxima(calculo, CalculoMensalMensagemActivity.class);
		// 2015 shows both blocks, one per table in force that year.
		assertEquals(View.VISIBLE, resultado.findViewById(R.id.calculo_imposto_mensal_calculo_tabela2).getVisibility());
		assertEquals(View.VISIBLE, resultado.findViewById(R.id.mensagem_tabela1).getVisibility());
		// janeiro a março: 179,71 + 50,00; 4.770,29 × 27,5% − 826,15 = 485,67
		assertMensal(resultado, "R$ 229,71", "R$ 4.770,29", "R$ 485,67");
		// abril a dezembro: 189,59 + 50,00; 4.760,41 × 27,5% − 869,36 = 439,75
		assertEquals("R$ 5.000,00", texto(resultado, R.id.textview_cm_mensagem_rendimentos_tabela2));
		assertEquals("R$ 239,59", texto(resultado, R.id.textview_cm_mensagem_deducoes_tabela2));
		assertEquals("R$ 4.760,41", texto(resultado, R.id.textview_cm_base_de_calculo_tabela2));
		assertEquals("R$ 439,75", texto(resultado, R.id.textview_cm_imposto_calculado_tabela2));
	}

	@Test
	public void anual2019DescontoSimplificadoComRestituicao() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		abaAnual(calculo);
		// The annual tab opens on exercise 2019, whose table covers income received in 2018.
		assertEquals("Tabela válida para rendimentos recebidos entre janeiro/2018 e dezembro/2018.",
				((TextView) calculo.findViewById(R.id.fragment_calculo_anual).findViewById(R.id.textview_mensagem_calculo_imposto)).getText().toString());
		digitar(calculo, R.id.edittext_ca_rendimentos_tributaveis, "6000000");
		// With R$ 4.000,00 withheld and R$ 3.166,49 due, the refund is R$ 833,51.
		digitar(calculo, R.id.edittext_ca_imposto_retido, "400000");
		calculo.findViewById(R.id.btnCalcular_imposto_anual).performClick();

		CalculoAnualMensagemActivity resultado = proxima(calculo, CalculoAnualMensagemActivity.class);
		assertEquals("Resultado do cálculo anual do exercício 2019", texto(resultado, R.id.textview_ca_resultado));
		assertEquals("R$ 60.000,00", texto(resultado, R.id.textview_ca_rendimentos_tributaveis));
		// simplificado: 20% de 60.000,00 (abaixo de 16.754,34); 48.000,00 × 22,5% − 7.633,51 = 3.166,49
		assertAnual(resultado, "R$ 12.000,00", "R$ 48.000,00", "R$ 3.166,49", "R$ 0,00", "R$ 4.000,00",
				"Tributação: Desconto Simplificado\nImposto a restituir: R$ 833,51");
	}

	@Test
	public void anualDeducoesLegaisComSeusLimites() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		abaAnual(calculo);
		escolherAno(calculo, R.id.spiner_ca_calendario, "2016");
		// Income R$ 100.000,00; private pension R$ 15.000,00 exceeds the 12% cap, and education R$
		// 10.000,00 exceeds the cap for one person.
		digitar(calculo, R.id.edittext_ca_rendimentos_tributaveis, "10000000");
		digitar(calculo, R.id.edittext_ca_total_dependentes, "1");
		digitar(calculo, R.id.edittext_ca_previdencia_oficial, "600000");
		digitar(calculo, R.id.edittext_ca_previdencia_privada, "1500000");
		digitar(calculo, R.id.edittext_ca_despesas_instrucao, "1000000");
		digitar(calculo, R.id.edittext_ca_despesas_medicas, "500000");
		digitar(calculo, R.id.edittext_ca_deducao_incentivo, "100000");
		digitar(calculo, R.id.edittext_ca_contribuicao, "200000");
		// Withheld R$ 5.000,00 plus R$ 500,00 monthly payments give the R$ 5.500,00 paid.
		digitar(calculo, R.id.edittext_ca_imposto_retido, "500000");
		digitar(calculo, R.id.edittext_ca_carne_leao, "50000");
		calculo.findViewById(R.id.btnCalcular_imposto_anual).performClick();

		CalculoAnualMensagemActivity resultado = proxima(calculo, CalculoAnualMensagemActivity.class);
		// exercício 2016: dependente 2.275,08; privada até 12% (12.000,00); instrução até 2 × 3.561,50;
		// 2.275,08 + 6.000,00 + 12.000,00 + 7.123,00 + 5.000,00 = 32.398,08
		// 67.601,92 × 27,5% − 10.302,70 = 8.287,82; incentivo até 6% (497,2692) + doméstico até 1.182,20
		// 8.287,82 − 1.679,4692 − 5.500,00 = 1.108,35 a pagar
		assertAnual(resultado, "R$ 32.398,08", "R$ 67.601,92", "R$ 8.287,82", "R$ 1.679,46", "R$ 5.500,00",
				"Tributação: Deduções Legais\nImposto a pagar: R$ 1.108,35");
	}

	@Test
	public void rendimentoAbaixoDaPrimeiraFaixaNaoPagaImposto() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		// mensal 2019: isento até 1.903,98
		digitar(calculo, R.id.edittext_cm_rendimentos_tributaveis, "190398");
		calculo.findViewById(R.id.btnCalcular_imposto_mensal).performClick();
		assertMensal(proxima(calculo, CalculoMensalMensagemActivity.class), "R$ 0,00", "R$ 1.903,98", "R$ 0,00");

		// anual 2019: 25.000,00 − 20% = 20.000,00, abaixo de 22.847,77
		abaAnual(calculo);
		// With nothing due and nothing paid, the annual result has no balance either way.
		digitar(calculo, R.id.edittext_ca_rendimentos_tributaveis, "2500000");
		calculo.findViewById(R.id.btnCalcular_imposto_anual).performClick();
		assertAnual(proxima(calculo, CalculoAnualMensagemActivity.class), "R$ 5.000,00", "R$ 20.000,00", "R$ 0,00",
				"R$ 0,00", "R$ 0,00", "Não há saldo de imposto");
	}

	@Test
	public void rendimentoExigidoEAjuda() {
		CalculoImpostoActivity calculo = abrirCalculadora();
		String aviso = calculo.getString(R.string.mensagem_rendimento_tributaveis);

		// With no income typed, calculating shows a toast instead of a result.
		calculo.findViewById(R.id.btnCalcular_imposto_mensal).performClick();
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
		// Resetting the toasts lets the next check see only a new one.
		ShadowToast.reset();

		// typed and erased again: back to R$ 0,00 step by step
		abaAnual(calculo);
		// Typing 1, 2, 3 gives R$ 1,23; the delete drops the last digit, leaving R$ 0,12.
		digitar(calculo, R.id.edittext_ca_rendimentos_tributaveis, "123<");
		assertEquals("R$ 0,12", texto(calculo, R.id.edittext_ca_rendimentos_tributaveis));
		digitar(calculo, R.id.edittext_ca_rendimentos_tributaveis, "<<");
		assertEquals("R$ 0,00", texto(calculo, R.id.edittext_ca_rendimentos_tributaveis));
		// An income of zero is refused like an empty one: toast, and no result screen.
		calculo.findViewById(R.id.btnCalcular_imposto_anual).performClick();
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(calculo).getNextStartedActivity());

		// No dialog exists before the menu tap, so the one found afterwards is the help.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(calculo).clickMenuItem(R.id.action_info);
		AlertDialog ajuda = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ajuda.isShowing());
		assertTrue(shadowOf(ajuda).getMessage().toString().startsWith("Cálculo do Imposto"));
	}
}
