/*
 * Checks two screens that are started by explicit intents. The guidance pager must open at the
 * page given by its position extra and keep the one-based counter and title in step as pages
 * change. It must also load each page's HTML with the asset folder as base. The units screen must
 * list results with distance, address, hours and a map link, and toggle its filter panel against
 * the results. It must show the range as n/10 and refresh the list from the search icon at the end
 * of its text field. pagina and titulo find the current page's fragment view by its pager tag.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;

import com.viewpagerindicator.UnderlinePageIndicator;

import static br.gov.miterio.receita.pessoafisica.ui.activity.ServicosTest.linha;
import static br.gov.miterio.receita.pessoafisica.ui.activity.ServicosTest.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guidance pager and the RFB units, registered screens opened by explicit intents. */
public class OrientacoesEUnidadesTest extends TesteApp {

	/** The page the pager shows: its fragment's view, found under FragmentPagerAdapter's tag. */
	private static View pagina(OrientacoesDetalhesActivity tela, ViewPager pager) {
		// The tag ends with the current item, so the lookup follows the page shown; at position 2
		// it is android:switcher:<pager id>:2.
		return tela.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pager_orientacoes + ":" + pager.getCurrentItem()).getView();
	}

	private static String titulo(OrientacoesDetalhesActivity tela, ViewPager pager) {
		return ((TextView) pagina(tela, pager).findViewById(R.id.textview_titulo_orientacao)).getText().toString();
	}

	@Test
	public void paginadorDeOrientacoesAbreNaPosicaoESegueAsTrocasDePagina() {
		Intent intent = new Intent(app(), OrientacoesDetalhesActivity.class).putExtra("position", 2);
		OrientacoesDetalhesActivity tela = Robolectric.buildActivity(OrientacoesDetalhesActivity.class, intent).setup().get();
		esperar();
		ViewPager pager = tela.findViewById(R.id.pager_orientacoes);
		TextView paginacao = tela.findViewById(R.id.pagina_orientacao);
		UnderlinePageIndicator indicador = tela.findViewById(R.id.indicator_orientacoes);
		// Position 2 is the third of 9 pages, shown one-based as 3/9.
		assertEquals("3/9", paginacao.getText().toString());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Atualização de valores", titulo(tela, pager));
		assertEquals(ContextCompat.getColor(tela, R.color.ColorAccent), indicador.getSelectedColor());
		assertFalse(indicador.getFades());
		ShadowWebView web = shadowOf((WebView) pagina(tela, pager).findViewById(R.id.webview_orientacao));
		// HTML is loaded with the asset folder as base URL so the relative
		// style/textos_internos.css resolves; accented text arrives as HTML entities, ã as &#227;.
		assertEquals("file:///android_asset/", web.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("style/textos_internos.css"));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("s&#227;o atualizadas pela taxa Selic.<br/>"));

		pager.setCurrentItem(8);
		esperar();
		assertEquals("9/9", paginacao.getText().toString());
		assertEquals("Declarantes no Exterior", titulo(tela, pager));
		// false jumps without a smooth scroll, and the counter still follows, to 1/9.
		pager.setCurrentItem(0, false);
		esperar();
		assertEquals("1/9", paginacao.getText().toString());
		assertEquals("Exercícios disponíveis", titulo(tela, pager));
	}

	@Test
	public void unidadesAbremEFechamOFiltroAtualizamAlcanceEListamLocalizacoes() {
		UnidadesRFBActivity tela = Robolectric.buildActivity(UnidadesRFBActivity.class,
				new Intent(app(), UnidadesRFBActivity.class)).setup().get();
		esperar();
		ViewGroup filtro = tela.findViewById(R.id.filtro);
		RadioGroup tipos = tela.findViewById(R.id.radioGroupTipoUnidade);
		SeekBar alcance = tela.findViewById(R.id.seekBarAlcance);
		TextView textoAlcance = tela.findViewById(R.id.textViewAlcance);
		View resultado = tela.findViewById(R.id.layoutResultado);
		ListView lista = tela.findViewById(R.id.listviewResultado);

		assertEquals(2, lista.getAdapter().getCount());
		View primeira = linha(lista, 0);
		assertEquals("CAC RJO I – Tijuca", texto(primeira, R.id.textview_titulo));
		assertEquals("12,3 km", texto(primeira, R.id.textview_distancia));
		assertEquals("Rua Pereira Nunes, nº 419 - Vila Isabel\n20541-022\nRio de Janeiro – RJ", texto(primeira, R.id.textview_endereco));
		assertEquals("Das 09:00 às 17:00", texto(primeira, R.id.textview_horario));
		primeira.findViewById(R.id.imagebutton_mapa).performClick();
		// The map link puts the address into a URL-encoded q parameter with its line breaks as
		// spaces: space as %20, comma as %2C, º as %C2%BA and the dash – as %E2%80%93, plus zoom
		// z=16.
		assertEquals("http://maps.google.com/maps?q=Rua%20Pereira%20Nunes%2C%20n%C2%BA%20419%20-%20Vila%20Isabel%2020541-022%20Rio%20de%20Janeiro%20%E2%80%93%20RJ&z=16",
				shadowOf(tela).getNextStartedActivity().getDataString());

		// With the filter closed, the types are hidden and the range reads 1/10.
		assertEquals(View.GONE, tipos.getVisibility());
		assertEquals("1/10", textoAlcance.getText().toString());
		// The filter's first child toggles the panel, and opening it hides the results.
		filtro.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, tipos.getVisibility());
		assertEquals(View.GONE, resultado.getVisibility());
		tela.findViewById(R.id.radioAlfandegas).performClick();
		assertEquals(R.id.radioAlfandegas, tipos.getCheckedRadioButtonId());
		// The label follows the seek bar as progress/10.
		alcance.setProgress(7);
		assertEquals("7/10", textoAlcance.getText().toString());
		// Closing the panel hides it, shows the results again and refreshes the list, announced by
		// the Atualizando... toast.
		filtro.getChildAt(0).performClick();
		esperar();
		assertEquals(View.GONE, tipos.getVisibility());
		assertEquals(View.VISIBLE, resultado.getVisibility());
		assertEquals("Atualizando...", ShadowToast.getTextOfLatestToast());
		assertEquals("CAC RJO I – Laranjeiras", texto(linha(lista, 1), R.id.textview_titulo));

		// The search icon at the field's end shows the typed text and refreshes the list.
		EditText campo = tela.findViewById(R.id.editTextCidadeCEP);
		campo.setText("Niterói");
		long agora = SystemClock.uptimeMillis();
		// An ACTION_UP at x = getRight() - 2, y = 5 lands on the search icon, and the field
		// reports the touch as handled.
		MotionEvent toque = MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, campo.getRight() - 2, 5, 0);
		assertTrue(campo.dispatchTouchEvent(toque));
		esperar();
		assertEquals("Niterói", ShadowToast.getTextOfLatestToast());
		// The refreshed list still has two entries.
		assertEquals(2, lista.getAdapter().getCount());
	}
}
