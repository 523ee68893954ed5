/*
 * Covers the refund detail screen. The tests track a refund by star with the server down and then
 * up, share a screenshot, open a tracked refund from a push through the splash and navigate back,
 * and open the screen with no refund. They build on TesteRestituicao's abrir, consultar, mensagem,
 * voltar and entregarPush. The server is made unreachable through the rfb.servidor system
 * property, which a test must restore before its later server calls. Native graphics mode is on so
 * the shared image has real bitmap content.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestituicaoActivityTest extends TesteRestituicao {

	/**
	 * Part of the situation text shown while a refund is untracked; its absence after tracking
	 * shows the hint is gone.
	 */
	private static final String AVISO_70 = "clique na estrela";

	@Test
	public void estrelaAcompanhaEDeixaDeAcompanhar() throws Exception {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		// The CPF is typed masked here and unmasked later; both reach the same refund, which is
		// stored under the bare digits.
		RestituicaoActivity detalhe = consultar(historico, "111.444.777-35", "2019");
		assertTrue(texto(detalhe, R.id.textview_situacao).contains(AVISO_70));
		String id = FCM.getRegistrationId();
		String servidorAtual = System.getProperty("rfb.servidor");
		// With no server reachable, the star click shows Erro99 and leaves both the star and the
		// local table unchanged.
		pararDeUsarOServidor();
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		assertEquals(detalhe.getString(R.string.Erro99), mensagem());
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star).getVisibility());
		assertNull(Restituicao.obterAcompanhado("11144477735", "2019"));

		// Restores the saved address before retrying, so the second click reaches the test server.
		System.setProperty("rfb.servidor", servidorAtual);
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		assertTrue(servidor.acompanhaRestituicao(id, "11144477735", "2019"));
		assertEquals(1, Restituicao.obterAcompanhado("11144477735", "2019").acompanhamento.intValue());
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star_mark).getVisibility());

		voltar(detalhe);
		detalhe = consultar(historico, "11144477735", "2019");
		assertFalse(texto(detalhe, R.id.textview_situacao).contains(AVISO_70));
		detalhe.findViewById(R.id.image_star_mark).performClick();
		esperar();
		assertFalse(servidor.acompanhaRestituicao(id, "11144477735", "2019"));
		assertNull(Restituicao.obterAcompanhado("11144477735", "2019"));
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star).getVisibility());
	}

	@Test
	public void compartilhaAImagemDaTela() throws Exception {
		RestituicaoActivity detalhe = consultar(abrir(iniciarApp()), "52998224725", "2019");
		shadowOf(detalhe).clickMenuItem(R.id.action_share);
		Intent escolha = shadowOf(detalhe).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", envio.getType());
		Uri uri = envio.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("br.gov.miterio.receita.pessoafisica.provider", uri.getAuthority());
		// Reads the shared file back through the provider and checks the PNG signature, whose
		// bytes 1 to 3 are the ASCII letters PNG.
		try (InputStream in = detalhe.getContentResolver().openInputStream(uri)) {
			byte[] cabecalho = new byte[4];
			assertEquals(4, in.read(cabecalho));
			assertEquals("PNG", new String(cabecalho, 1, 3, "US-ASCII"));
		}
	}

	@Test
	public void notificacaoAbreARestituicaoEVoltaPelaConsulta() throws Exception {
		HistoricoRestituicaoActivity historico = abrir(iniciarApp());
		RestituicaoActivity detalhe = consultar(historico, "11144477735", "2019");
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();

		// The test server reports one device notified and one push is delivered, which raises the
		// unread count and the stored badge to 1.
		assertEquals(1, servidor.notificarRestituicao("11144477735", "2019", "Sua restituição foi enviada ao banco."));
		assertEquals(1, entregarPush());
		assertEquals(1, Restituicao.obterAcompanhado("11144477735", "2019").naoLido.intValue());
		assertEquals("1", GCM.getGCMPreferences(app()).getString("badge_restituicao_count", null));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notificacao = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sua restituição foi enviada ao banco.", notificacao.extras.getString(Notification.EXTRA_TEXT));

		// The tap intent targets the splash, which opens the refund with the notification extra
		// set and clears the badge to an empty string.
		Intent toque = shadowOf(notificacao.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), toque.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toque).setup().get();
		esperar();
		detalhe = proxima(splash, RestituicaoActivity.class);
		assertTrue(detalhe.getIntent().getBooleanExtra("notification", false));
		assertEquals("JOSE CARLOS PEREIRA", texto(detalhe, R.id.tv_cabecalho_nome));
		assertEquals("", GCM.getGCMPreferences(app()).getString("badge_restituicao_count", null));

		// Back from a refund opened by notification goes to the history screen, and back from
		// there starts the dashboard.
		detalhe.onBackPressed();
		historico = proxima(detalhe, HistoricoRestituicaoActivity.class);
		historico.onBackPressed();
		Intent painel = shadowOf(historico).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), painel.getComponent().getClassName());

		// With the server out of reach, the tap still leads on, to the dashboard.
		pararDeUsarOServidor();
		splash = Robolectric.buildActivity(SplashActivity.class, toque).setup().get();
		esperar();
		proxima(splash, DashboardActivity.class);
	}

	@Test
	public void semRestituicaoAbreEAEstrelaNadaFaz() {
		// Built with no extras, the screen has no refund, so the star stays as it is and no
		// favourite row is stored.
		RestituicaoActivity detalhe = Robolectric.buildActivity(RestituicaoActivity.class).setup().get();
		detalhe.findViewById(R.id.image_star).performClick();
		esperar();
		assertEquals(View.VISIBLE, detalhe.findViewById(R.id.image_star).getVisibility());
		assertEquals(0, Restituicao.consultarFavoritos().size());
	}
}
