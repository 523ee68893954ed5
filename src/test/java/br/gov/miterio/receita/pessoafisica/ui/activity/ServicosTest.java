/*
 * Checks the About screen and the OutrosServicosActivity lists under Robolectric. It covers rows
 * that open app screens, web pages and nested lists, and rows that launch another installed app or
 * offer its store page. Pages open in a Custom Tab only after instalarNavegador has registered a
 * browser with the package manager; before that the plain VIEW fallback is expected, and
 * assertPagina tells the two apart. The static helpers linha, texto and tocar build, read and
 * click list rows by position, and the other UI tests in this package reuse them.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** About, and the services lists with their app, web and other-app entries. */
public class ServicosTest extends TesteApp {

	/** A browser that offers Custom Tabs: an activity viewing http(s) and the Custom Tabs service. */
	static void instalarNavegador() {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		ComponentName tela = new ComponentName("com.navegador", "com.navegador.Tela");
		IntentFilter filtro = new IntentFilter(Intent.ACTION_VIEW);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		filtro.addCategory(Intent.CATEGORY_BROWSABLE);
		filtro.addDataScheme("http");
		filtro.addDataScheme("https");
		// The IfNotPresent calls let one test install the browser more than once without
		// duplicating components.
		pm.addActivityIfNotPresent(tela);
		pm.addIntentFilterForActivity(tela, filtro);
		ComponentName abas = new ComponentName("com.navegador", "com.navegador.Abas");
		pm.addServiceIfNotPresent(abas);
		pm.addIntentFilterForService(abas, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
	}

	/** Asserts the page was opened in the browser's Custom Tab (comAbas) or by the plain fallback. */
	static void assertPagina(Intent aberta, String url, boolean comAbas) {
		assertEquals(Intent.ACTION_VIEW, aberta.getAction());
		assertEquals(url, aberta.getDataString());
		// A Custom Tab intent names the browser's package and carries the session extra; the
		// fallback has neither.
		assertEquals(comAbas ? "com.navegador" : null, aberta.getPackage());
		assertEquals(comAbas, aberta.hasExtra(CustomTabsIntent.EXTRA_SESSION));
	}

	static OutrosServicosActivity abrirLista(String tela) {
		// The tela extra selects which list the screen shows, such as irpf or unidadesRFB.
		Intent intent = new Intent(app(), OutrosServicosActivity.class).putExtra("tela", tela);
		return Robolectric.buildActivity(OutrosServicosActivity.class, intent).setup().get();
	}

	static View linha(ListView lista, int posicao) {
		// Builds a new row through the adapter with no recycled view, so any position can be read
		// whether or not it is laid out; it is not the view shown on screen.
		return lista.getAdapter().getView(posicao, null, lista);
	}

	static String texto(View linha, int id) {
		TextView tv = linha.findViewById(id);
		// Returns null for a hidden TextView, so a test can assert that an entry has no
		// description.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	static void tocar(ListView lista, int posicao) {
		// Passes the position as the item id as well, with a freshly built row as the clicked
		// view.
		lista.performItemClick(linha(lista, posicao), posicao, posicao);
	}

	@Test
	public void sobreMostraOAplicativoEAbreOLinkEmAbaOuFallback() {
		DashboardActivity painel = iniciarApp();
		painel.findViewById(R.id.myToolBar).performClick();
		AboutActivity sobre = proxima(painel, AboutActivity.class);
		assertEquals("Sobre", sobre.getTitle().toString());
		assertEquals(app().getString(R.string.app_name), ((TextView) sobre.findViewById(R.id.about_nome)).getText().toString());
		assertEquals("Versão 7.1.2", ((TextView) sobre.findViewById(R.id.about_versao)).getText().toString());
		assertEquals("Android " + Build.VERSION.RELEASE, ((TextView) sobre.findViewById(R.id.about_versao_so)).getText().toString());
		assertEquals(R.drawable.ic_launcher, shadowOf(((android.widget.ImageView) sobre.findViewById(R.id.about_icone)).getDrawable()).getCreatedFromResId());

		// The same link opens through the fallback before a browser is installed and in a tab
		// afterwards.
		sobre.findViewById(R.id.about_link).performClick();
		assertPagina(shadowOf(sobre).getNextStartedActivity(), "https://www.receita.miterio.gov.br", false);
		instalarNavegador();
		sobre.findViewById(R.id.about_link).performClick();
		assertPagina(shadowOf(sobre).getNextStartedActivity(), "https://www.receita.miterio.gov.br", true);
	}

	@Test
	public void listasDeServicosMostramSeusItensEAbremTelasLinksEOutrosApps() {
		DashboardActivity painel = iniciarApp();
		painel.findViewById(R.id.dashboard_cpf).performClick();
		OutrosServicosActivity cpf = proxima(painel, OutrosServicosActivity.class);
		ListView lista = cpf.findViewById(R.id.listview_servicos);
		assertEquals("CPF", cpf.getTitle().toString());
		assertEquals(4, lista.getAdapter().getCount());
		assertEquals("Consulta e 2ª via CPF", texto(linha(lista, 0), R.id.tv_nome));
		assertEquals("Consulte e gere seu cartão CPF", texto(linha(lista, 0), R.id.tv_descricao));
		assertEquals(View.VISIBLE, linha(lista, 0).findViewById(R.id.image_icone).getVisibility());
		// The first CPF entry opens an app screen; the second opens its page through the fallback,
		// since no browser is installed yet.
		tocar(lista, 0);
		proxima(cpf, HistoricoCPFActivity.class);
		tocar(lista, 1);
		assertPagina(shadowOf(cpf).getNextStartedActivity(),
				"https://www.receita.miterio.gov.br/Aplicacoes/SSL/ATCTA/CPF/InscricaoPublica/inscricao.asp", false);

		painel.findViewById(R.id.dashboard_outros_servicos).performClick();
		OutrosServicosActivity outros = proxima(painel, OutrosServicosActivity.class);
		lista = outros.findViewById(R.id.listview_servicos);
		assertEquals("Outros Serviços", outros.getTitle().toString());
		assertEquals("Unidades da RFB", texto(linha(lista, 1), R.id.tv_nome));
		instalarNavegador();
		tocar(lista, 2);
		assertPagina(shadowOf(outros).getNextStartedActivity(), "http://receita.economia.gov.br/", true);
		tocar(lista, 1);
		// The Unidades entry starts the same activity with tela set to unidadesRFB; the test
		// builds that screen from the captured intent, because Robolectric records started
		// activities without launching them.
		Intent aberta = shadowOf(outros).getNextStartedActivity();
		assertEquals("unidadesRFB", aberta.getStringExtra("tela"));
		OutrosServicosActivity unidades = Robolectric.buildActivity(OutrosServicosActivity.class, aberta).setup().get();
		lista = unidades.findViewById(R.id.listview_servicos);
		assertEquals("Unidades da RFB", unidades.getTitle().toString());
		// 27 entries without description or icon, each opening its page in a tab; positions 6 and
		// 10 are sampled.
		assertEquals(27, lista.getAdapter().getCount());
		assertEquals("Distrito Federal", texto(linha(lista, 6), R.id.tv_nome));
		assertNull(texto(linha(lista, 6), R.id.tv_descricao));
		assertEquals(View.GONE, linha(lista, 6).findViewById(R.id.image_icone).getVisibility());
		tocar(lista, 6);
		assertPagina(shadowOf(unidades).getNextStartedActivity(),
				"http://receita.economia.gov.br/contato/unidades-de-atendimento/distrito-federal", true);
		tocar(lista, 10);
		assertPagina(shadowOf(unidades).getNextStartedActivity(),
				"http://receita.economia.gov.br/contato/unidades-de-atendimento/mato-grosso", true);
	}

	@Test
	public void outroAppAbreQuandoInstaladoSenaoOfereceALoja() {
		// With activity checking on, starting an intent that no registered activity resolves
		// throws, so every started intent here must have a target.
		shadowOf(app()).checkActivities(true);
		instalarNavegador();
		OutrosServicosActivity irpf = abrirLista("irpf");
		ListView lista = irpf.findViewById(R.id.listview_servicos);
		assertEquals("Meu Imposto de Renda", texto(linha(lista, 5), R.id.tv_nome));

		// Not installed: the dialog offers the store; with no store app, its web page opens.
		tocar(lista, 5);
		assertNull(shadowOf(irpf).getNextStartedActivity());
		AlertDialog oferta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.aplicativoNaoInstalado), shadowOf(oferta).getMessage().toString());
		oferta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertPagina(shadowOf(irpf).getNextStartedActivity(),
				"https://play.google.com/store/apps/details?id=br.gov.miterio.receita.irpf", false);

		// Installed: its activity opens, and the other entries of the same package open theirs.
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		for (String tela : new String[]{"IrpfCordovaActivity", "PerguntasTopicoActivity"}) {
			ComponentName c = new ComponentName("br.gov.miterio.receita.irpf", "br.gov.miterio.receita.irpf.ui.activity." + tela);
			pm.addActivityIfNotPresent(c);
			pm.addIntentFilterForActivity(c, new IntentFilter(Intent.ACTION_MAIN));
		}
		tocar(lista, 5);
		Intent aberta = shadowOf(irpf).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, aberta.getAction());
		assertEquals("br.gov.miterio.receita.irpf.ui.activity.IrpfCordovaActivity", aberta.getComponent().getClassName());
		tocar(lista, 6);
		assertEquals("br.gov.miterio.receita.irpf.ui.activity.PerguntasTopicoActivity",
				shadowOf(irpf).getNextStartedActivity().getComponent().getClassName());

		// A market app present takes the store offer instead of the web page.
		ShadowAlertDialog.reset();
		tocar(lista, 7);
		assertNull(shadowOf(irpf).getNextStartedActivity());
		ComponentName loja = new ComponentName("com.loja", "com.loja.Detalhes");
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		// The market-scheme activity is registered after the dialog appears but before confirming,
		// so the store link is chosen when the positive button is clicked.
		pm.addActivityIfNotPresent(loja);
		pm.addIntentFilterForActivity(loja, market);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertEquals("market://details?id=br.gov.miterio.receita.irpf", shadowOf(irpf).getNextStartedActivity().getDataString());
	}
}
