/*
 * Checks that refreshing the push id writes the current Firebase id into the FCM preferences, and
 * that an "old>new" token change goes to the test server only while a legacy GCM registration id
 * is stored. Two refreshes in a row must still send that change just once. The second test starts
 * the app with such an id already stored and expects that change, then one delivered push that
 * fills the session token.
 */
package br.gov.miterio.receita.pessoafisica.fcm;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.util.FCM;
import br.gov.miterio.receita.pessoafisica.util.GCM;
import br.gov.miterio.receita.pessoafisica.util.TokenStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A refreshed push id is stored and sent once to the server in place of the legacy one. */
public class ProcessoInstanceIdServiceTest extends TesteApp {

	/** The alterarToken calls the server received for this install's id, as "old>new". */
	private static String alteracoes() {
		// Keeps only the server's recorded changes whose new value is this install's current id;
		// each is written "old>new " with a trailing space, so an empty result means none was
		// sent.
		StringBuilder recebidas = new StringBuilder();
		for (String[] alteracao : servidor.getAlteracoesToken()) {
			if (alteracao[1].equals(FirebaseInstanceId.getInstance().getToken())) {
				recebidas.append(alteracao[0]).append('>').append(alteracao[1]).append(' ');
			}
		}
		return recebidas.toString();
	}

	@Test
	public void idRenovadoEGuardadoEEnviadoUmaVezQuandoHaIdAntigo() {
		String id = FirebaseInstanceId.getInstance().getToken();
		ProcessoInstanceIdService servico = Robolectric.setupService(ProcessoInstanceIdService.class);
		servico.onTokenRefresh();
		assertEquals(id, FCM.getPreferences(app()).getString("fcm_registration_id", null));
		// No legacy id is stored yet, so the first refresh only saves the id locally.
		assertEquals("", alteracoes());

		GCM.getGCMPreferences(app()).edit().putString("registration_id", "gcm-antigo").commit();
		servico.onTokenRefresh();
		// A second refresh with the same ids must not repeat the change; the expected text holds
		// exactly one entry.
		servico.onTokenRefresh();
		assertEquals("gcm-antigo>" + id + " ", alteracoes());
	}

	@Test
	public void inicioDoAppComIdGuardadoAtualizaOTokenEPedeOTokenDeSessao() {
		GCM.getGCMPreferences(app()).edit().putString("registration_id", "gcm-antigo").commit();
		iniciarApp();
		assertEquals("gcm-antigo>" + FirebaseInstanceId.getInstance().getToken() + " ", alteracoes());
		// Exactly one push is expected, the one that brings the session token checked next.
		assertEquals(1, entregarPush());
		assertTrue(TokenStore.getTokenId().length() > 0);
	}
}
