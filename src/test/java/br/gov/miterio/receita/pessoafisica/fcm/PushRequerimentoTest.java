/*
 * Follows a tracked request from a pushed status change to its detail screen. Starring the request
 * makes it tracked, and the test server pushes a message for it. The test then checks the stored
 * unread mark, the consultation date and time formats, the badge count preference, the
 * notification channel and text, and the badge on the requests list. Replaying the notification's
 * saved intent through the splash screen delivers a session token by push, opens the detail, and
 * clears the unread mark and badge. Back presses then walk to the dashboard; with the server
 * unreachable, the same tap still ends on the dashboard.
 */
package br.gov.miterio.receita.pessoafisica.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;

import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.ui.activity.DashboardActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoDetalheActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.SplashActivity;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;

import static br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoTest.EM_ANALISE;
import static br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoTest.clicar;
import static br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoTest.detalhe;
import static br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tracked request's status change pushed, notified, and opened. */
public class PushRequerimentoTest extends TesteApp {

	@Test
	public void notificacaoDeRequerimentoAbreSeuDetalhe() throws Exception {
		// Tapping the star on the detail of EM_ANALISE is what makes it tracked, so the server has
		// a target for the push.
		clicar(detalhe(R.id.et_numero_protocolo, EM_ANALISE), R.id.image_star);
		// The server must address exactly one device for this request.
		assertEquals(1, servidor.notificarRequerimento(EM_ANALISE, "Seu requerimento foi analisado."));
		assertEquals(1, entregarPush());

		Requerimento acompanhado = Requerimento.obterAcompanhado(EM_ANALISE);
		assertEquals(1, acompanhado.naoLido.intValue());
		// The consultation date must read dd/MM/yyyy and the time HH:mm:ss, for example 05/03/2019
		// and 14:07:09.
		assertTrue(acompanhado.dataConsulta.matches("\\d\\d/\\d\\d/\\d{4}") && acompanhado.horaConsulta.matches("\\d\\d:\\d\\d:\\d\\d"));
		// The unread badge count is kept as a string in the GCM preferences.
		assertEquals("1", GCM.getGCMPreferences(app()).getString("badge_requerimento_count", null));
		ShadowNotificationManager notificacoes = shadowOf(app().getSystemService(NotificationManager.class));
		// The notification channel with id "default" must be named "Geral".
		assertEquals("Geral", app().getSystemService(NotificationManager.class).getNotificationChannel("default").getName());
		Notification notificacao = notificacoes.getAllNotifications().get(0);
		assertEquals("Pessoa Física", notificacao.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Seu requerimento foi analisado.", notificacao.extras.getString(Notification.EXTRA_TEXT));

		PedidosIsencaoActivity pedidos = Robolectric.buildActivity(PedidosIsencaoActivity.class).setup().get();
		// The badge view is read as the second child of the favorites view's parent.
		ViewGroup favoritos = (ViewGroup) pedidos.findViewById(R.id.dashboard_favoritos).getParent();
		BadgeView badge = (BadgeView) favoritos.getChildAt(1);
		assertEquals("1", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Building the splash screen from the notification's saved intent plays the part of the
		// user tapping the notification.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(notificacao.contentIntent).getSavedIntent()).setup().get();
		esperar();
		// Opening from the notification asks for a session token, which arrives as one more push.
		assertEquals(1, entregarPush());
		assertTrue(TokenStore.getTokenId().length() > 0);
		// Opening the notification must not post another one.
		assertEquals(1, notificacoes.size());

		PedidosIsencaoDetalheActivity detalhe = proxima(splash, PedidosIsencaoDetalheActivity.class);
		assertEquals("10166.720145/2019-31", texto(detalhe, R.id.tv_cabecalho_numero));
		assertEquals(0, Requerimento.obterAcompanhado(EM_ANALISE).naoLido.intValue());
		// After the detail is viewed, the badge count is left as an empty string, not removed.
		assertEquals("", GCM.getGCMPreferences(app()).getString("badge_requerimento_count", null));
		detalhe.onBackPressed();
		pedidos = proxima(detalhe, PedidosIsencaoActivity.class);
		pedidos.onBackPressed();
		proxima(pedidos, DashboardActivity.class);

		// With the server out of reach, the tap still leads on, to the dashboard.
		pararDeUsarOServidor();
		splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(notificacao.contentIntent).getSavedIntent()).setup().get();
		esperar();
		proxima(splash, DashboardActivity.class);
	}
}
