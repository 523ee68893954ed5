/*
 * Drives the CPF look-up screen end to end under Robolectric. It opens the screen from the
 * dashboard, fills in CPF and birth date, searches, and checks the result screen, each error alert
 * and the starred history list. The static helpers at the bottom chain into one another: consultar
 * opens the screen through abrirConsulta, searches through pesquisar and returns the CPFActivity
 * that follows, while alerta and texto read back what is shown. A search only reaches its result
 * after the pushed token is delivered and pending work is drained, so pesquisar keeps that order
 * on every call.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.rfb.ui.widget.CPFEditText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoricoCPFActivityTest extends TesteApp {

	/**
	 * Masked CPF and birth date used across the tests; the result header shows the CPF in this
	 * same masked form.
	 */
	static final String MARIA = "529.982.247-25", NASC_MARIA = "12/05/1978";

	@Test
	public void consultaCPFDoPainelAteOResultado() {
		HistoricoCPFActivity historico = abrirConsulta(iniciarApp());
		((CPFEditText) historico.findViewById(R.id.edittext_cpf)).getEditText().setText("52998224725");
		historico.findViewById(R.id.edittext_data_nascimento).performClick();
		DatePickerDialog seletor = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = seletor.getDatePicker();
		// DatePicker months are zero-based, so the picker opens at day 1, month 0 (January), year
		// 2000.
		assertEquals("1/0/2000", picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());
		// Month 4 is May, so after the positive button the field reads 12/05/1978, the value of
		// NASC_MARIA.
		picker.updateDate(1978, 4, 12);
		seletor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals(NASC_MARIA, texto(historico, R.id.edittext_data_nascimento));

		historico.findViewById(R.id.button_pesquisar).performClick();
		// The result screen is only looked for after the token is delivered and pending work is
		// drained, in that order.
		entregarPush();
		esperar();
		CPFActivity cpf = proxima(historico, CPFActivity.class);
		assertEquals(MARIA, texto(cpf, R.id.tv_cabecalho_cpf));
		assertEquals("MARIA APARECIDA DOS SANTOS", texto(cpf, R.id.tv_cabecalho_nome));
		assertEquals("REGULAR", texto(cpf, R.id.tv_cpf_situacao));
		assertEquals(NASC_MARIA, texto(cpf, R.id.tv_cpf_data_nascimento));
		assertEquals("03/02/1995", texto(cpf, R.id.tv_cpf_data_inscricao));
		// The check digits are the CPF's last two digits, 25 in 529.982.247-25.
		assertEquals("25", texto(cpf, R.id.tv_cpf_digito_verificador));
		// The control code is four groups of four upper-case hex digits joined by dots, such as
		// 0A1B.2C3D.4E5F.6A7B.
		assertTrue(texto(cpf, R.id.tv_codigocontrole).matches("[0-9A-F]{4}(\\.[0-9A-F]{4}){3}"));
		assertEquals("Brasília-DF", texto(cpf, R.id.tv_cpf_local));
		// Date and time are taken at the moment of the query, so only today's date and the
		// hh:mm:ss shape can be checked.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), texto(cpf, R.id.tv_cpf_data));
		assertTrue(texto(cpf, R.id.tv_cpf_hora).matches("\\d\\d:\\d\\d:\\d\\d"));
		// The death-year notice stays hidden for a living holder; the second test shows it for a
		// deceased one.
		assertEquals(View.GONE, cpf.findViewById(R.id.textview_cpf_mensagem_ano_obito).getVisibility());
	}

	@Test
	public void mensagensDaConsulta() throws Exception {
		HistoricoCPFActivity historico = abrirConsulta(iniciarApp());
		// no session token delivered yet
		pesquisar(historico, MARIA, NASC_MARIA, false);
		assertEquals(historico.getString(R.string.Erro02), alerta());
		// With the token delivered, each bad input gets its own string: an empty CPF, a wrong
		// check digit (-24 instead of -25) and an empty birth date.
		pesquisar(historico, "", NASC_MARIA, true);
		assertEquals(historico.getString(R.string.cpfNaoInformado), alerta());
		pesquisar(historico, "529.982.247-24", NASC_MARIA, true);
		assertEquals(historico.getString(R.string.cpfInvalido), alerta());
		pesquisar(historico, MARIA, "", true);
		assertEquals(historico.getString(R.string.dataNascimentoNaoInformado), alerta());
		// This CPF passes the check digits, so this alert comes from the look-up itself; favoritos
		// finds the same CPF with another birth date.
		pesquisar(historico, "111.444.777-35", "01/01/1990", true);
		assertEquals(historico.getString(R.string.cpfNaoConstaNaBase), alerta());
		// None of the failed searches started an activity, so each alert was the whole outcome.
		assertNull(shadowOf(historico).getNextStartedActivity());

		pesquisar(historico, "390.533.447-05", "02/11/1940", true);
		CPFActivity falecido = proxima(historico, CPFActivity.class);
		assertEquals("TITULAR FALECIDO", texto(falecido, R.id.tv_cpf_situacao));
		assertEquals(View.VISIBLE, falecido.findViewById(R.id.textview_cpf_mensagem_ano_obito).getVisibility());
		// The notice text includes the year of death, 2016 for this record.
		assertTrue(texto(falecido, R.id.textview_cpf_mensagem_ano_obito).contains("no ano de 2016"));

		// With the server out of use, a well-formed search ends in the generic Erro99 alert.
		pararDeUsarOServidor();
		pesquisar(historico, MARIA, NASC_MARIA, true);
		assertEquals(historico.getString(R.string.Erro99), alerta());
	}

	@Test
	public void favoritos() {
		DashboardActivity painel = iniciarApp();
		// Seeds 39 saved records, so one more star reaches the 40-entry limit that the alert
		// names.
		for (int i = 1; i <= 39; i++) {
			SituacaoCadastralCPF antigo = new SituacaoCadastralCPF();
			// Zero-padded to 11 digits, e.g. i = 7 gives 00000000007.
			antigo.cpf = String.format("%011d", i);
			antigo.nome = "PESSOA " + i;
			antigo.situacao = "REGULAR";
			antigo.dataNascimento = "01/01/1980";
			// The long literal keeps the product from overflowing int, since 39 * 86400000 is
			// about 3.4 billion. Record i is i days old, so PESSOA 1 is the newest seed.
			antigo.dataConsulta = new Date(System.currentTimeMillis() - i * 86400000L);
			antigo.save();
		}
		// Starring Maria brings the stored total to 40.
		CPFActivity maria = consultar(painel, MARIA, NASC_MARIA);
		maria.findViewById(R.id.image_star).performClick();
		assertEquals(View.VISIBLE, maria.findViewById(R.id.image_star_mark).getVisibility());
		assertTrue(SituacaoCadastralCPF.isFavorito(MARIA));

		// A 41st star is refused with the limit message and nothing is stored.
		CPFActivity jose = consultar(painel, "111.444.777-35", "23/09/1965");
		jose.findViewById(R.id.image_star).performClick();
		assertEquals(jose.getString(R.string.favoritoLimiteExcedido, 40), alerta());
		assertFalse(SituacaoCadastralCPF.isFavorito("111.444.777-35"));

		// Unstarring Maria frees a slot, so the same star on Jose now succeeds.
		maria.findViewById(R.id.image_star_mark).performClick();
		assertEquals(View.VISIBLE, maria.findViewById(R.id.image_star).getVisibility());
		assertFalse(SituacaoCadastralCPF.isFavorito(MARIA));
		jose.findViewById(R.id.image_star).performClick();
		assertTrue(SituacaoCadastralCPF.isFavorito("111.444.777-35"));

		HistoricoCPFActivity historico = abrirConsulta(painel);
		esperar();
		ListView lista = historico.findViewById(R.id.listview_historico_cpf);
		// The list holds Jose and the 39 seeds, and Maria, unstarred, is not in it. It is newest
		// first: Jose, queried last, then PESSOA 1, one day old.
		assertEquals(40, lista.getAdapter().getCount());
		View linha = lista.getAdapter().getView(0, null, lista);
		assertEquals("JOSE CARLOS PEREIRA", ((TextView) linha.findViewById(R.id.historico_nome)).getText().toString());
		assertEquals("PESSOA 1", ((SituacaoCadastralCPF) lista.getAdapter().getItem(1)).nome);

		// A plain tap copies the row's CPF and birth date back into the form.
		lista.performItemClick(linha, 0, 0);
		assertEquals("111.444.777-35", ((CPFEditText) historico.findViewById(R.id.edittext_cpf)).getEditText().getText().toString());
		assertEquals("23/09/1965", texto(historico, R.id.edittext_data_nascimento));

		// A long press on row 0 starts a selection with Jose, and tapping row 2 (PESSOA 2) adds
		// it, so discard and confirm delete two records.
		lista.getOnItemLongClickListener().onItemLongClick(lista, linha, 0, 0);
		lista.performItemClick(lista.getAdapter().getView(2, null, lista), 2, 2);
		esperar();
		historico.findViewById(R.id.action_discard).performClick();
		AlertDialog confirmacao = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(historico.getString(R.string.alertDialogHistoricoMessage), alerta());
		confirmacao.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		List<SituacaoCadastralCPF> restantes = SituacaoCadastralCPF.consultarFavoritos();
		// 40 - 2 leaves 38 in both the table and the adapter; with Jose and PESSOA 2 gone, PESSOA
		// 1 and PESSOA 3 are now first.
		assertEquals(38, restantes.size());
		assertEquals(38, lista.getAdapter().getCount());
		assertEquals("PESSOA 1", restantes.get(0).nome);
		assertEquals("PESSOA 3", restantes.get(1).nome);
	}

	/** Opens the CPF look-up from the dashboard's option. */
	static HistoricoCPFActivity abrirConsulta(DashboardActivity painel) {
		painel.findViewById(R.id.dashboard_consulta_cpf).performClick();
		return proxima(painel, HistoricoCPFActivity.class);
	}

	/** Fills CPF and birth date and searches; the pushed token is delivered when asked. */
	static void pesquisar(HistoricoCPFActivity historico, String cpf, String nascimento, boolean push) {
		((CPFEditText) historico.findViewById(R.id.edittext_cpf)).getEditText().setText(cpf);
		((TextView) historico.findViewById(R.id.edittext_data_nascimento)).setText(nascimento);
		historico.findViewById(R.id.button_pesquisar).performClick();
		// the token task's reply runs before its delayed query is queued
		shadowOf(Looper.getMainLooper()).idle();
		// With push false the search runs without a token, which the first check in
		// mensagensDaConsulta relies on to get Erro02.
		if (push) entregarPush();
		esperar();
	}

	/**
	 * Opens a fresh look-up screen from the dashboard, searches with the token delivered and
	 * returns the CPFActivity it starts, so the caller gets a result that can be starred.
	 */
	static CPFActivity consultar(DashboardActivity painel, String cpf, String nascimento) {
		HistoricoCPFActivity historico = abrirConsulta(painel);
		pesquisar(historico, cpf, nascimento, true);
		return proxima(historico, CPFActivity.class);
	}

	/**
	 * Message of the most recently shown AlertDialog, so it must be read before another dialog
	 * opens.
	 */
	static String alerta() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Text of the TextView with this id, as a String.
	 */
	static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
