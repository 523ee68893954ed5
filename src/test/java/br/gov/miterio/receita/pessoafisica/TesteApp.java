package br.gov.miterio.receita.pessoafisica;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import br.gov.miterio.receita.pessoafisica.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.ui.activity.DashboardActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.SplashActivity;
import br.gov.miterio.receita.pessoafisica.util.FCM;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import stubs.servidor.ServidorSubstituto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the replacement server (one per test JVM) with the app pointed at it
 * through the rfb.servidor setting, AsyncTasks run in line, and the device's push client.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteApp {

	protected static ServidorSubstituto servidor;

	@Before
	public void prepararServidor() {
		if (servidor == null) {
			servidor = ServidorSubstituto.iniciar(0);
		}
		System.setProperty("rfb.servidor", "http://127.0.0.1:" + servidor.getPort());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// FileProvider keeps its roots in a static cache, while each test has its own file dirs.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the main looper holds, delayed posts included. */
	protected static void esperar() {
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Points the app at a closed port of this machine, as if the server were down. */
	protected static void pararDeUsarOServidor() throws IOException {
		try (ServerSocket fechada = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("rfb.servidor", "http://127.0.0.1:" + fechada.getLocalPort());
		}
	}

	/**
	 * Points the app at a server of this machine that answers every post with resposta[0], for the
	 * return codes the replacement server never gives; stop it after use.
	 */
	protected static HttpServer servidorQueResponde(String[] resposta) throws IOException {
		HttpServer falso = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		falso.createContext("/", troca -> {
			byte[] corpo = resposta[0].getBytes(StandardCharsets.UTF_8);
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		falso.start();
		System.setProperty("rfb.servidor", "http://127.0.0.1:" + falso.getAddress().getPort());
		return falso;
	}

	/** Delivers the messages the server pushed to this device, as its push client would. */
	protected static int entregarPush() {
		ProcessoMessagingService servico = Robolectric.setupService(ProcessoMessagingService.class);
		int entregues = 0;
		for (Map<String, String> mensagem : servidor.retirarMensagens(FCM.getRegistrationId())) {
			servico.onMessageReceived(new RemoteMessage(mensagem));
			entregues++;
		}
		return entregues;
	}

	/**
	 * The activity that the given one started last, created and resumed; as on a device, its
	 * getReferrer() names the starting app (Robolectric's own default is "referrer").
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T proxima(Activity origem, Class<T> tipo) {
		Intent intent = shadowOf(origem).getNextStartedActivity();
		assertEquals(tipo.getName(), intent.getComponent().getClassName());
		ActivityController<T> controle = Robolectric.buildActivity(tipo, intent);
		ReflectionHelpers.setField(controle.get(), "mReferrer", origem.getPackageName());
		return controle.setup().get();
	}

	/** Starts the app from its launcher, as a user does, storage permissions granted. */
	protected static DashboardActivity iniciarApp() {
		shadowOf(app()).grantPermissions(RestituicaoApplication.getStoragePermissions());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		esperar();
		return proxima(splash, DashboardActivity.class);
	}
}
