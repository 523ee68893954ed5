/*
 * Drives the rating screen from the dashboard against the test server. The first test saves a
 * rating from an older build, then fills the four app ratings, the two ratings of each of twelve
 * service rows, a comment and an e-mail. After sending, it checks the success dialog, the
 * analytics screen names and hit count, the JSON received by the server, and the local record
 * stamped with the current build. A second opening on that build disables sending. The second test
 * runs four failure replies, each with its own message, and checks that the button stays usable
 * and nothing is stored.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alienlabz.activerecord.Model;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating the app and its services from the dashboard, against the replacement server.
 */
public class AvaliacaoActivityTest extends TesteApp {

	/**
	 * Taps the rating tile and returns the activity the dashboard started next.
	 */
	private static AvaliacaoActivity abrirAvaliacao(DashboardActivity dashboard) {
		dashboard.findViewById(R.id.dashboard_avaliacao).performClick();
		return proxima(dashboard, AvaliacaoActivity.class);
	}

	/**
	 * Returns null while no dialog has been shown.
	 */
	private static String ultimaMensagem() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
	}

	private static Tracker rastreador() {
		return ((RestituicaoApplication) app()).getTracker(RestituicaoApplication.TrackerName.APP_TRACKER);
	}

	@Test
	public void avaliaPeloDashboardEUmaVezPorVersao() {
		DashboardActivity dashboard = iniciarApp();
		// this install rated an older build: it is offered the rating again
		Avaliacao anterior = new Avaliacao();
		anterior.versao_app = "7.1.1";
		anterior.versao_code = 7010101;
		anterior.save();
		// Analytics hits are counted from here, so only those sent by this flow are compared.
		int hits = rastreador().getHitsEnviados();
		AvaliacaoActivity avaliacao = abrirAvaliacao(dashboard);
		assertEquals("Acionou Avaliação", rastreador().getScreenName());
		assertTrue(avaliacao.findViewById(R.id.button_enviar_avaliacao).isEnabled());
		// No "already rated" dialog may appear for a new build.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		((RatingBar) avaliacao.findViewById(R.id.rating_aplicativo)).setRating(5);
		((RatingBar) avaliacao.findViewById(R.id.rating_servicos_disponibilizados)).setRating(4);
		((RatingBar) avaliacao.findViewById(R.id.rating_facilidade_navegacao)).setRating(3);
		((RatingBar) avaliacao.findViewById(R.id.rating_clareza_informacoes)).setRating(2);
		ViewGroup linhas = avaliacao.findViewById(R.id.layout_avaliacao_servicos);
		assertEquals(12, linhas.getChildCount());
		// Row i gets i % 5 + 1 for ease and 5 − i % 5 for clarity; row 6, for example, gets 2 and
		// 4. Neighbouring rows therefore differ, so the payload check below also catches rows sent
		// out of order.
		for (int i = 0; i < 12; i++) {
			((RatingBar) linhas.getChildAt(i).findViewById(R.id.rating_servico_facilidade_navegacao)).setRating(i % 5 + 1);
			((RatingBar) linhas.getChildAt(i).findViewById(R.id.rating_servico_clareza_informacoes)).setRating(5 - i % 5);
		}
		((EditText) avaliacao.findViewById(R.id.edittext_comentarios)).setText("Muito útil");
		((EditText) avaliacao.findViewById(R.id.edittext_email)).setText("maria@exemplo.com.br");
		// The server's earlier ratings are skipped by remembering how many it already holds.
		int noServidor = servidor.getAvaliacoes().size();
		avaliacao.findViewById(R.id.button_enviar_avaliacao).performClick();
		esperar();

		assertEquals(avaliacao.getString(R.string.avaliacao_sucesso), ultimaMensagem());
		assertEquals("Resultado de Avaliação", rastreador().getScreenName());
		// Exactly three analytics hits are expected between opening the screen and the result.
		assertEquals(hits + 3, rastreador().getHitsEnviados());
		List<JsonObject> avaliacoes = servidor.getAvaliacoes();
		assertEquals(noServidor + 1, avaliacoes.size());
		JsonObject recebida = avaliacoes.get(noServidor);
		assertEquals("Pessoa Física", recebida.get("aplicativo").getAsString());
		assertEquals("Android", recebida.get("so").getAsString());
		assertEquals("Muito útil", recebida.get("comentario").getAsString());
		assertEquals("maria@exemplo.com.br", recebida.get("email").getAsString());
		JsonArray funcionalidades = recebida.getAsJsonArray("listFuncionalidade");
		assertEquals(12, funcionalidades.size());
		// Services must arrive in screen row order, each with ease as item 0 and clarity as item
		// 1.
		for (int i = 0; i < 12; i++) {
			JsonObject f = funcionalidades.get(i).getAsJsonObject();
			assertEquals(((TextView) linhas.getChildAt(i).findViewById(R.id.textview_servico)).getText().toString(),
					f.get("funcionalidade").getAsString());
			JsonArray notas = f.getAsJsonArray("listItem");
			assertEquals("Facilidade de Navegação", notas.get(0).getAsJsonObject().get("item").getAsString());
			assertEquals(i % 5 + 1, notas.get(0).getAsJsonObject().get("nota").getAsFloat(), 0);
			assertEquals("Clareza das Informações", notas.get(1).getAsJsonObject().get("item").getAsString());
			assertEquals(5 - i % 5, notas.get(1).getAsJsonObject().get("nota").getAsFloat(), 0);
		}
		// The newest local record, by highest _id, is the one just sent.
		Avaliacao local = Model.where(Avaliacao.class, "1=1 ORDER BY _id DESC").get(0);
		// It is stamped with the running build, 7.1.2 with code 7010201, which the second opening
		// below compares against.
		assertEquals("7.1.2", local.versao_app);
		assertEquals(7010201, local.versao_code);
		assertEquals(5f, local.ratingAplicativo, 0);
		assertNotNull(local.dataAvaliacao);

		// same build: the screen refuses a second rating
		AvaliacaoActivity outra = abrirAvaliacao(dashboard);
		assertFalse(outra.findViewById(R.id.button_enviar_avaliacao).isEnabled());
		assertEquals(outra.getString(R.string.avaliacao_ja_realizada), ultimaMensagem());
	}

	@Test
	public void errosDoEnvioDeixamAvaliarDeNovo() throws Exception {
		AvaliacaoActivity avaliacao = abrirAvaliacao(iniciarApp());
		int noServidor = servidor.getAvaliacoes().size();
		// Each case pairs a reply code with the message expected; null means no server at all. An
		// unreachable server and code "99" share the same message.
		String[][] casos = {
				{null, avaliacao.getString(R.string.Erro99)},
				{"99", avaliacao.getString(R.string.Erro99)},
				{"01", avaliacao.getString(R.string.avaliacao_operacao_invalida)},
				{"03", avaliacao.getString(R.string.avaliacao_erro_envio)}};
		for (String[] caso : casos) {
			HttpServer falso = null;
			if (caso[0] == null) {
				pararDeUsarOServidor();
			} else {
				// A one-off server answers the send with only a return code.
				falso = servidorQueResponde(new String[]{"{\"codigoRetorno\":\"" + caso[0] + "\"}"});
			}
			try {
				avaliacao.findViewById(R.id.button_enviar_avaliacao).performClick();
				esperar();
			} finally {
				if (falso != null) {
					falso.stop(0);
				}
			}
			assertEquals(caso[1], ultimaMensagem());
			assertTrue(avaliacao.findViewById(R.id.button_enviar_avaliacao).isEnabled());
			// A failed send leaves the screen on the request step, not the result.
			assertEquals("Pedido de Avaliação", rastreador().getScreenName());
		}
		// No failed case may reach the test server or leave a local record.
		assertEquals(noServidor, servidor.getAvaliacoes().size());
		assertTrue(Model.where(Avaliacao.class, "1=1").isEmpty());
	}
}
