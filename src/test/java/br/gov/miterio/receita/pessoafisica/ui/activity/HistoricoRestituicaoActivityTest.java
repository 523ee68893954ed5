/*
 * Exercises the refund look-up and the list of followed refunds. It checks that a query shows the
 * server's refund data and that each failure gets its own alert. It also unfollows entries by
 * swipe or long press, lists a server reply with blank fields, and refuses a 41st follow. Setup,
 * querying, reading views and the test server come from TesteRestituicao, and confirmar closes the
 * latest confirmation with its positive button. Following is checked on both sides: the rows in
 * the list, and whether the server still follows the device's registration id for a CPF and year.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.util.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoricoRestituicaoActivityTest extends TesteRestituicao {

	@Test
	public void consultaMostraARestituicaoDoServidor() {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		RestituicaoActivity detalhe = consultar(historico, "529.982.247-25", "2019");
		assertEquals("MARIA APARECIDA DOS SANTOS", texto(detalhe, R.id.tv_cabecalho_nome));
		// The header joins the masked CPF and the exercise year with a slash.
		assertEquals("529.982.247-25 / 2019", texto(detalhe, R.id.tv_cabecalho_cpf));
		assertEquals("001 - BANCO DO BRASIL S.A.", texto(detalhe, R.id.textview_banco));
		assertEquals("1234-5", texto(detalhe, R.id.textview_agencia));
		assertEquals("03", texto(detalhe, R.id.textview_lote));
		assertEquals("15/08/2019", texto(detalhe, R.id.textview_disponivel));
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.linearlayout_restituicao_detalhes_credito).getVisibility());
	}

	@Test
	public void cadaFalhaTemSuaMensagem() throws Exception {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		// Failures run in order: no token delivered, empty CPF, wrong check digit, then year 2017,
		// which gives restituicaoErro03.
		pesquisar(historico, "52998224725", "2019", false);
		assertEquals(historico.getString(R.string.Erro02), mensagem());
		pesquisar(historico, "", "2019", true);
		assertEquals(historico.getString(R.string.cpfNaoInformado), mensagem());
		pesquisar(historico, "529.982.247-24", "2019", true);
		assertEquals(historico.getString(R.string.cpfInvalido), mensagem());
		pesquisar(historico, "529.982.247-25", "2017", true);
		assertEquals(historico.getString(R.string.restituicaoErro03), mensagem());
		// Once the server is out of use a valid query gets Erro99; with no active network the same
		// query instead gets erroSemConexao.
		pararDeUsarOServidor();
		pesquisar(historico, "529.982.247-25", "2019", true);
		assertEquals(historico.getString(R.string.Erro99), mensagem());
		shadowOf((ConnectivityManager) historico.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pesquisar(historico, "529.982.247-25", "2019", true);
		assertEquals(historico.getString(R.string.erroSemConexao), mensagem());
	}

	/**
	 * Presses the positive button of the newest alert and drains pending work, so the list and the
	 * server show the change before the next assertion.
	 */
	private static void confirmar() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
	}

	@Test
	public void deslizarOuPressionarDeixaDeAcompanhar() {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		// Both CPFs are queried and starred for 2019, giving two followed rows.
		for (String cpf : new String[] {"52998224725", "11144477735"}) {
			RestituicaoActivity detalhe = consultar(historico, cpf, "2019");
			detalhe.findViewById(R.id.image_star).performClick();
			esperar();
			voltar(detalhe);
		}
		ListView lista = historico.findViewById(R.id.listview_historico_cpf);
		assertEquals(2, lista.getCount());
		assertEquals("Sua declaração foi processada e está na fila de restituição.", texto(lista.getChildAt(0), R.id.historico_situacao));
		// The device id the server keys its follows on, used below to check each CPF and year.
		String id = FCM.getRegistrationId();

		ViewGroup linha = (ViewGroup) lista.getChildAt(0);
		// Swipes right to left across the middle of row 0. Down is 5 px from the right edge, move
		// is at the middle and up is 5 px from the left, at 0, 50 and 100 ms.
		int y = linha.getTop() + linha.getHeight() / 2;
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, lista.getWidth() - 5, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, lista.getWidth() / 2, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, y, 0));
		((ViewGroup) linha.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(historico.getString(R.string.alertDialogRestituicaoMessage), mensagem());
		confirmar();
		// Row 0 was the CPF starred last, 11144477735, so only that follow ends on the server.
		assertEquals(1, lista.getCount());
		assertFalse(servidor.acompanhaRestituicao(id, "11144477735", "2019"));
		assertTrue(servidor.acompanhaRestituicao(id, "52998224725", "2019"));

		// The long press opens a menu whose item 0 leads to the same confirmation.
		lista.getChildAt(0).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(historico.getString(R.string.alertDialogRestituicaoMessage), mensagem());
		confirmar();
		assertEquals(0, lista.getCount());
		assertFalse(servidor.acompanhaRestituicao(id, "52998224725", "2019"));
	}

	@Test
	public void respostaSemDataDeEmissaoEComMensagemCurtaEntraNaLista() throws Exception {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		RestituicaoActivity detalhe = consultar(historico, "52998224725", "2019");
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		voltar(detalhe);
		// A stub server answers the next query with a blank dataEmissao and a short msgInfo, and
		// the entry must still be starred and listed.
		HttpServer falso = servidorQueResponde(new String[] {"{\"codigoRetorno\":\"00\",\"cpf\":\"11144477735\","
				+ "\"nomeContribuinte\":\"ANA\",\"codSituacao\":4,\"msgInfo\":\"Em processamento.\",\"dataEmissao\":\"\","
				+ "\"msgStatus\":\"\",\"observacao\":\"\",\"observacao2\":\"\",\"resultado\":\"\",\"tipoDecl\":\"\"}"});
		detalhe = consultar(historico, "11144477735", "2019");
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		voltar(detalhe);
		ListView lista = historico.findViewById(R.id.listview_historico_cpf);
		// Newest first: ANA, starred last, heads the list with msgInfo as its status line.
		assertEquals("ANA", texto(lista.getChildAt(0), R.id.historico_nome));
		assertEquals("Em processamento.", texto(lista.getChildAt(0), R.id.historico_situacao));

		// Unfollowing the other one reloads the list sorted by consultation date.
		lista.getChildAt(1).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		confirmar();
		assertEquals(1, lista.getCount());
		// Stops the stub so it answers no later queries.
		falso.stop(0);
	}

	@Test
	public void listaOsAcompanhadosDoMaisNovoERecusaO41o() {
		DashboardActivity dashboard = iniciarApp();
		// Forty followed records (acompanhamento 1), with query times spread by (i * 7 % 40)
		// minutes.
		for (int i = 1; i <= 40; i++) {
			Restituicao r = new Restituicao();
			r.nome = "CONTRIBUINTE " + i;
			// Eleven-digit CPF strings, 10000000001 to 10000000040.
			r.cpf = String.valueOf(10000000000L + i);
			r.exercicio = "2018";
			// 7 and 40 share no factor, so i from 1 to 40 takes each offset 0 to 39 exactly once.
			// i = 17 gets 119 % 40 = 39 and i = 34 gets 238 % 40 = 38, the two newest.
			r.dataConsulta = new Date(1500000000000L + (i * 7 % 40) * 60000L);
			r.acompanhamento = 1;
			r.save();
		}
		HistoricoRestituicaoActivity historico = abrir(dashboard);
		ListView lista = historico.findViewById(R.id.listview_historico_cpf);
		assertEquals(40, lista.getCount());
		assertEquals("CONTRIBUINTE 17", texto(lista.getChildAt(0), R.id.historico_nome));
		assertEquals("CONTRIBUINTE 34", texto(lista.getChildAt(1), R.id.historico_nome));

		RestituicaoActivity detalhe = consultar(historico, "52998224725", "2019");
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		// The 41st star is refused with 40 in the message, the server gets no follow, and the
		// table still has 40 rows.
		assertEquals(String.format(detalhe.getString(R.string.favoritoLimiteExcedido), 40), mensagem());
		assertFalse(servidor.acompanhaRestituicao(FCM.getRegistrationId(), "52998224725", "2019"));
		assertEquals(40, Restituicao.consultarFavoritos().size());
	}
}
