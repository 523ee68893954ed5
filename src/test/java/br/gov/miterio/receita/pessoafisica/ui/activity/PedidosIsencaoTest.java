/*
 * Drives the exemption-request screens under Robolectric: search by protocol or CPF, single
 * detail, a list of several results, tracked favourites, guidance links, input masks, error alerts
 * and the cap on tracked requests. The static helpers open a search screen, type into a field,
 * press search and wait, then hand the next started activity to the caller, so tests chain
 * pesquisa, detalhe and clicar. Tracking is checked on both sides: the local Requerimento table
 * and the test server's record for the registration id from FCM. ServicosTest and TesteApp supply
 * list rows, taps, app start and waiting.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alienlabz.activerecord.Model;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.util.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exemption requests, reached from the app's start through the "Outros serviços" list. */
public class PedidosIsencaoTest extends TesteApp {

	/**
	 * Protocol number the test server answers as under analysis; the detail shows it masked as
	 * 10166.720145/2019-31, and the tracking, limit and error tests use it too.
	 */
	public static final String EM_ANALISE = "10166720145201931";

	public static String texto(Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the type icon's drawable was created from, so a test can compare it
	 * with an R.drawable id.
	 */
	static int icone(Activity tela) {
		return shadowOf(((ImageView) tela.findViewById(R.id.imagem_tipo)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the message of the latest AlertDialog, so after an action that shows no new dialog it
	 * returns the text of the previous one.
	 */
	static String alerta() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types the text one character at a time, as the keyboard does. */
	static void digitar(Activity tela, int id, String texto) {
		EditText campo = tela.findViewById(id);
		for (char c : texto.toCharArray()) {
			// Appending one character at a time sends each keystroke through the field's text
			// watchers, as the masking test expects.
			campo.append(String.valueOf(c));
		}
	}

	/**
	 * Opens a fresh search screen, types into one field, presses search and waits for the
	 * background work; the outcome is read from the returned screen's next started activity or
	 * from the latest alert.
	 */
	static PedidosIsencaoActivity pesquisa(int campo, String texto) {
		PedidosIsencaoActivity tela = Robolectric.buildActivity(PedidosIsencaoActivity.class).setup().get();
		digitar(tela, campo, texto);
		tela.findViewById(R.id.bt_pesquisar).performClick();
		esperar();
		return tela;
	}

	/**
	 * For searches expected to match a single request, returning the detail screen that search
	 * starts.
	 */
	public static PedidosIsencaoDetalheActivity detalhe(int campo, String texto) {
		return proxima(pesquisa(campo, texto), PedidosIsencaoDetalheActivity.class);
	}

	/**
	 * Waits after the click so server calls and dialogs it triggers have settled before anything
	 * is asserted.
	 */
	public static void clicar(Activity tela, int id) {
		tela.findViewById(id).performClick();
		esperar();
	}

	@Test
	public void doInicioPorProtocoloAbreODetalheQueAcompanhaECompartilha() {
		// Starts at the dashboard; the exemption entry is the fourth row, position 3, of the
		// other-services list.
		DashboardActivity painel = iniciarApp();
		painel.findViewById(R.id.dashboard_outros_servicos).performClick();
		OutrosServicosActivity outros = proxima(painel, OutrosServicosActivity.class);
		ListView lista = outros.findViewById(R.id.listview_servicos);
		assertEquals("Pedidos de Isenção", ServicosTest.texto(ServicosTest.linha(lista, 3), R.id.tv_nome));
		ServicosTest.tocar(lista, 3);
		PedidosIsencaoActivity tela = proxima(outros, PedidosIsencaoActivity.class);
		digitar(tela, R.id.et_numero_protocolo, EM_ANALISE);
		clicar(tela, R.id.bt_pesquisar);
		PedidosIsencaoDetalheActivity detalhe = proxima(tela, PedidosIsencaoDetalheActivity.class);
		assertEquals("10166.720145/2019-31", texto(detalhe, R.id.tv_cabecalho_numero));
		assertEquals("04/02/2019", texto(detalhe, R.id.tv_cabecalho_data));
		assertEquals("PESSOAS COM DEFICIÊNCIA", texto(detalhe, R.id.tv_cabecalho_status));
		assertEquals(R.drawable.pne_icon, icone(detalhe));
		assertTrue(texto(detalhe, R.id.tv_mensagem).startsWith("Este requerimento está em análise"));

		// Starring tracks the request on the server and stores it locally with acompanhamento 1,
		// and the marked star replaces the plain one; tapping the marked star reverses all three.
		clicar(detalhe, R.id.image_star);
		assertTrue(servidor.acompanhaRequerimento(FCM.getRegistrationId(), EM_ANALISE));
		assertEquals(1, Requerimento.obterAcompanhado(EM_ANALISE).acompanhamento.intValue());
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star_mark).getVisibility());
		clicar(detalhe, R.id.image_star_mark);
		assertFalse(servidor.acompanhaRequerimento(FCM.getRegistrationId(), EM_ANALISE));
		assertNull(Requerimento.obterAcompanhado(EM_ANALISE));
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star).getVisibility());

		// Sharing starts a chooser whose wrapped intent sends a PNG through the app's file
		// provider authority.
		shadowOf(detalhe).clickMenuItem(R.id.action_share);
		Intent envio = shadowOf(detalhe).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", envio.getType());
		assertEquals("br.gov.miterio.receita.pessoafisica.provider", ((Uri) envio.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
	}

	@Test
	public void porCpfComUmResultadoAbreODetalhe() {
		// A CPF with a single request skips the list and opens that request's detail directly.
		PedidosIsencaoDetalheActivity detalhe = detalhe(R.id.et_ni, "11144477735");
		assertEquals("10580.731002/2018-47", texto(detalhe, R.id.tv_cabecalho_numero));
		assertEquals("TAXISTA", texto(detalhe, R.id.tv_cabecalho_status));
		assertEquals(R.drawable.taxi_icon, icone(detalhe));
		assertEquals("A análise de seu requerimento foi concluída!\n\nConsulte o resultado.", texto(detalhe, R.id.tv_mensagem));
	}

	@Test
	public void porCpfComVariosResultadosAbreAListaEUmToqueODetalhe() {
		// This CPF has two requests, so the search opens the list, with the requester's name and
		// masked CPF in the header.
		PedidosIsencaoListaActivity lista = proxima(pesquisa(R.id.et_ni, "52998224725"), PedidosIsencaoListaActivity.class);
		assertEquals("MARIA APARECIDA DOS SANTOS", texto(lista, R.id.tv_cabecalho_nome));
		assertEquals("529.982.247-25", texto(lista, R.id.tv_cabecalho_cpf));
		ListView protocolos = lista.findViewById(R.id.listview_protocolos);
		assertEquals(2, protocolos.getAdapter().getCount());
		assertEquals("DEFERIDO", ((TextView) protocolos.getChildAt(1).findViewById(R.id.historico_situacao)).getText().toString());

		// The second row, whose status reads DEFERIDO, opens the detail of that request when
		// tapped.
		shadowOf(protocolos).performItemClick(1);
		PedidosIsencaoDetalheActivity detalhe = proxima(lista, PedidosIsencaoDetalheActivity.class);
		assertEquals("10166.720146/2019-12", texto(detalhe, R.id.tv_cabecalho_numero));
		assertTrue(texto(detalhe, R.id.tv_mensagem).startsWith("Este requerimento foi deferido!"));
	}

	@Test
	public void favoritosListaOsAcompanhadosAbremODetalheEODeslizarExclui() {
		// Two requests are starred through their own searches, so the local table holds two
		// tracked rows before the favourites screen opens.
		clicar(detalhe(R.id.et_numero_protocolo, EM_ANALISE), R.id.image_star);
		clicar(detalhe(R.id.et_numero_protocolo, "10120456789201805"), R.id.image_star);
		assertEquals(2, Requerimento.consultarAcompanhados().size());

		PedidosIsencaoActivity tela = Robolectric.buildActivity(PedidosIsencaoActivity.class).setup().get();
		clicar(tela, R.id.dashboard_favoritos);
		PedidosIsencaoFavoritosActivity favoritos = proxima(tela, PedidosIsencaoFavoritosActivity.class);
		// Extra wait lets the favourites screen load its rows before the list is read.
		esperar();
		ListView protocolos = favoritos.findViewById(R.id.listview_protocolos);
		assertEquals(2, protocolos.getAdapter().getCount());

		shadowOf(protocolos).performItemClick(0);
		esperar();
		String aberto = texto(proxima(favoritos, PedidosIsencaoDetalheActivity.class), R.id.tv_cabecalho_numero);
		// The opened detail must match the adapter's first item, so the check holds whatever order
		// the favourites screen uses.
		assertEquals(((Requerimento) protocolos.getAdapter().getItem(0)).numeroProtocoloFormatado, aberto);

		// Always removes the row at position 0: each confirmed deletion shrinks the adapter, so
		// the count goes 2, then 1, then 0, and the second pass finds the former second row at the
		// top.
		for (int i = 0; i < 2; i++) {
			String protocolo = ((Requerimento) protocolos.getAdapter().getItem(0)).numeroProtocolo;
			ViewGroup linha = (ViewGroup) protocolos.getChildAt(0);
			// The swipe reveals the row's first child, a hidden layer whose own first child is the
			// delete control; deleting asks for confirmation, and confirming removes both the
			// local row and the server tracking.
			deslizar(protocolos, linha);
			assertEquals(View.VISIBLE, linha.getChildAt(0).getVisibility());
			((ViewGroup) linha.getChildAt(0)).getChildAt(0).performClick();
			assertEquals(s(R.string.alertDialogRestituicaoMessage), alerta());
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			esperar();
			assertNull(Requerimento.obterAcompanhado(protocolo));
			assertFalse(servidor.acompanhaRequerimento(FCM.getRegistrationId(), protocolo));
			assertEquals(1 - i, protocolos.getAdapter().getCount());
		}
	}

	/**
	 * Sends a down, two moves and an up along the row's vertical middle, starting 10 px inside the
	 * list's right edge and ending 300 px further left over 150 ms; for a list 1080 px wide, x
	 * runs from 1070 to 770. The events go to the list, not the row, so the list's own touch
	 * handling sees the swipe.
	 */
	static void deslizar(View lista, View linha) {
		long t = SystemClock.uptimeMillis();
		float y = linha.getTop() + linha.getHeight() / 2f, x = lista.getWidth() - 10;
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 300, y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x - 300, y, 0));
	}

	@Test
	public void orientacoesAbremSeusLinks() {
		PedidosIsencaoActivity tela = Robolectric.buildActivity(PedidosIsencaoActivity.class).setup().get();
		// The first guidance entry starts a VIEW intent whose link ends in /isencao/taxista.
		clicar(tela, R.id.dashboard_orientacoes);
		OrientacoesListaActivity orientacoes = proxima(tela, OrientacoesListaActivity.class);
		shadowOf((ListView) orientacoes.findViewById(R.id.listview_orientacoes)).performItemClick(0);
		Intent link = shadowOf(orientacoes).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().endsWith("/isencao/taxista"));
	}

	@Test
	public void mascarasEUmCampoLimpaOOutro() {
		PedidosIsencaoActivity tela = Robolectric.buildActivity(PedidosIsencaoActivity.class).setup().get();
		// Typing 18 digits into the protocol field keeps 17 in the 5.6/4-2 mask and drops the
		// final 9. Typing into the CPF field clears the protocol field, 11 digits take the CPF
		// mask, and 3 more make 14 digits in the 2.3.3/4-2 mask. One digit typed back into the
		// protocol field clears the CPF field.
		digitar(tela, R.id.et_numero_protocolo, "123451234561234129");
		assertEquals("12345.123456/1234-12", texto(tela, R.id.et_numero_protocolo));
		digitar(tela, R.id.et_ni, "52998224725");
		assertEquals("529.982.247-25", texto(tela, R.id.et_ni));
		assertEquals("", texto(tela, R.id.et_numero_protocolo));
		digitar(tela, R.id.et_ni, "123");
		assertEquals("52.998.224/7251-23", texto(tela, R.id.et_ni));
		digitar(tela, R.id.et_numero_protocolo, "1");
		assertEquals("", texto(tela, R.id.et_ni));
		assertEquals("1", texto(tela, R.id.et_numero_protocolo));
	}

	/**
	 * Resource string with format arguments, so alerts are compared with the app's own texts
	 * rather than with literals.
	 */
	static String s(int id, Object... args) {
		return app().getString(id, args);
	}

	@Test
	public void errosTerminamEmSuasMensagens() throws Exception {
		// Empty input, a CPF that differs from the valid one only in its last digit, a protocol
		// the server does not know, and non-digit text each end in their own alert.
		pesquisa(R.id.et_ni, "");
		assertEquals("Informe o número do protocolo ou o CPF.", alerta());
		pesquisa(R.id.et_ni, "52998224724");
		assertEquals("CPF inválido.", alerta());
		pesquisa(R.id.et_numero_protocolo, "10166720145201999");
		assertEquals("Nenhum requerimento encontrado.", alerta());
		pesquisa(R.id.et_numero_protocolo, "*#");
		assertEquals(s(R.string.restituicaoErro01), alerta());

		// Each case writes the reply body into the one-element array passed to servidorQueResponde
		// and then searches: code 02 or 99 with an empty message shows the app's Erro02 or Erro99
		// string, while code 07 shows the server's own message.
		String[] resposta = new String[1];
		HttpServer falso = servidorQueResponde(resposta);
		String[][] casos = {{"02", "", s(R.string.Erro02)}, {"99", "", s(R.string.Erro99)}, {"07", "Em manutenção.", "Em manutenção."}};
		for (String[] caso : casos) {
			resposta[0] = "{\"codigoRetorno\":\"" + caso[0] + "\",\"mensagemRetorno\":\"" + caso[1] + "\"}";
			pesquisa(R.id.et_numero_protocolo, EM_ANALISE);
			assertEquals(caso[2], alerta());
		}
		// Once the replacement server is stopped, the failed search shows Erro99; with no active
		// network the app reports erroSemConexao instead.
		falso.stop(0);
		pesquisa(R.id.et_numero_protocolo, EM_ANALISE);
		assertEquals(s(R.string.Erro99), alerta());

		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pesquisa(R.id.et_ni, "11144477735");
		assertEquals(s(R.string.erroSemConexao), alerta());
	}

	@Test
	public void limiteDeQuarentaAcompanhados() {
		// Seeds 40 tracked rows with protocols 90 to 939 under one requester; a star for any
		// further protocol is refused with the limit text formatted with 40, nothing reaches the
		// server, and the count stays 40.
		for (int i = 0; i < 40; i++) {
			Model.executeSQL("INSERT INTO Requerimento (numeroProtocolo, niRequerente, acompanhamento, favorito) VALUES (?, ?, 1, 0)", "9" + i, "00000000191");
		}
		String limite = s(R.string.favoritoLimiteExcedido, 40);
		clicar(detalhe(R.id.et_numero_protocolo, EM_ANALISE), R.id.image_star);
		assertEquals(limite, alerta());
		assertFalse(servidor.acompanhaRequerimento(FCM.getRegistrationId(), EM_ANALISE));
		clicar(detalhe(R.id.et_numero_protocolo, "10120456789201805"), R.id.image_star);
		assertEquals(limite, alerta());
		assertEquals(40, Requerimento.consultarAcompanhados().size());
	}
}
