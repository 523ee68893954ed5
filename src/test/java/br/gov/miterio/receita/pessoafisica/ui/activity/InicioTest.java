/*
 * Covers app start and the dashboard. The splash screen is run through its permission request and
 * its timed hand-off to the dashboard, then the seeded tables and stored check date are read back.
 * Four screens are each opened with another package as referrer; each must show a blocking alert
 * that back cannot dismiss and whose button finishes the screen. Each dashboard option is clicked
 * and checked against a table of expected activity and tela extra, and a stored count must appear
 * in the restitution badge.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.quiz.model.Quiz;

import com.alienlabz.activerecord.Model;
import com.readystatesoftware.viewbadger.BadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher, the dashboard's options, screens refused to other apps. */
public class InicioTest extends TesteApp {

	@Test
	public void inicioCriaTabelasSemeiaPedePermissoesEAbreOPainel() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash asks for two permissions at once. Robolectric records the request as a
		// started activity with the REQUEST_PERMISSIONS action, and nothing else has started yet.
		String[] pedidas = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
		assertEquals(2, pedidas.length);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
		assertNull(shadowOf(splash).getNextStartedActivity());

		shadowOf(app()).grantPermissions(RestituicaoApplication.getStoragePermissions());
		// 0 is PackageManager.PERMISSION_GRANTED for both permissions, and 195 is passed as the
		// request code.
		splash.onRequestPermissionsResult(195, pedidas, new int[]{0, 0});
		// The dashboard starts after a delay: not within the first 500 ms, but within 1100 ms in
		// total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Seed data: 12 rated services with Consulta CPF first, exactly 4 quizzes of dificuldade D
		// and at least 4 of F, read through both raw SQL and a where clause.
		assertEquals(12, AvaliacaoServico.getServicos().size());
		assertEquals("Consulta CPF", AvaliacaoServico.getServicos().get(0).servico);
		assertEquals(4, Quiz.createSQLQuery(Quiz.class, "SELECT * FROM Quiz WHERE dificuldade = 'D'").size());
		assertTrue(Model.where(Quiz.class, "dificuldade = 'F'").size() >= 4);
		// The stored check date is today in yyyyMMdd form.
		String hoje = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertEquals(hoje, RestituicaoApplication.getPreferences().getString("check_date_db", null));
	}

	@Test
	public void telasAbertasPorOutroAppSoOferecemFechar() {
		for (Class<? extends Activity> tipo : Arrays.asList(HistoricoRestituicaoActivity.class,
				HistoricoCPFActivity.class, QuizActivity.class, CalculoImpostoActivity.class)) {
			ActivityController<? extends Activity> controle = Robolectric.buildActivity(tipo);
			// Set on the Activity before setup, so the screen sees another package as its referrer
			// when it starts.
			ReflectionHelpers.setField(controle.get(), "mReferrer", "com.outro.app");
			Activity tela = controle.setup().get();
			AlertDialog aviso = null;
			// Among all shown dialogs, picks the AlertDialog whose message is the blocked-access
			// text.
			for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
				if (dialogo instanceof AlertDialog && tela.getString(R.string.mensagem_acesso_bloqueado)
						.equals(String.valueOf(shadowOf((AlertDialog) dialogo).getMessage()))) aviso = (AlertDialog) dialogo;
			}
			assertTrue(tipo.getSimpleName(), aviso.isShowing());
			// Back leaves the alert showing; only its positive button ends the screen.
			aviso.onBackPressed();
			assertTrue(tipo.getSimpleName(), aviso.isShowing());
			aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			esperar();
			assertTrue(tela.isFinishing());
		}
	}

	@Test
	public void opcoesDoPainelAbremSuasTelasEOBadgeMostraNaoLidos() {
		// A stored count of 3 must appear in the restitution option's badge.
		GCM.getGCMPreferences(app()).edit().putString("badge_restituicao_count", "3").commit();
		DashboardActivity painel = iniciarApp();
		// The search starts at the option's parent, since the badge is not inside the option view
		// itself.
		BadgeView badge = encontrarBadge((View) painel.findViewById(R.id.dashboard_restituicao).getParent());
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Each row gives the option id, the activity class it must start, and the expected tela
		// extra, null for none.
		Object[][] opcoes = {
				{R.id.dashboard_restituicao, HistoricoRestituicaoActivity.class, null},
				{R.id.dashboard_cpf, OutrosServicosActivity.class, "cpf"},
				{R.id.dashboard_consulta_cpf, HistoricoCPFActivity.class, null},
				{R.id.dashboard_irpf, OutrosServicosActivity.class, "irpf"},
				{R.id.dashboard_avaliacao, AvaliacaoActivity.class, null},
				{R.id.dashboard_outros_servicos, OutrosServicosActivity.class, "outrosServicos"},
		};
		for (Object[] opcao : opcoes) {
			painel.findViewById((Integer) opcao[0]).performClick();
			Intent aberta = shadowOf(painel).getNextStartedActivity();
			assertEquals(((Class<?>) opcao[1]).getName(), aberta.getComponent().getClassName());
			assertEquals(opcao[2], aberta.getStringExtra("tela"));
			// Each started intent is also run through setup, so a screen that fails to build with
			// that extra fails the test.
			Robolectric.buildActivity((Class<? extends android.app.Activity>) opcao[1], aberta).setup();
		}
		painel.findViewById(R.id.myToolBar).performClick();
		AboutActivity sobre = proxima(painel, AboutActivity.class);
		// The About text is gathered from every TextView under the window's decor view.
		assertTrue(textos(sobre.getWindow().getDecorView()).contains("7.1.2"));
	}

	/**
	 * Searches the tree depth-first in pre-order and returns the first BadgeView, or null if the
	 * tree has none.
	 */
	private static BadgeView encontrarBadge(View v) {
		if (v instanceof BadgeView) return (BadgeView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				BadgeView b = encontrarBadge(((android.view.ViewGroup) v).getChildAt(i));
				if (b != null) return b;
			}
		}
		return null;
	}

	/**
	 * Concatenates the text of every TextView in the tree in pre-order, one per line; a view that
	 * is both TextView and ViewGroup adds its own text before its children's.
	 */
	private static String textos(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(textos(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
