package br.gov.miterio.receita.pessoafisica.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Orientacao;
import br.gov.miterio.receita.rfb.util.Strings;

/**
 * Shows one orientation, picked by index, as a title and an HTML body in a WebView.
 */
public class OrientacoesDetalhesFragment extends Fragment {
	
	/**
	 * Argument key holding the index into Orientacao.obterOrientacoes().
	 */
	public static final String ARG_POSITION = "object";
	
	private WebView webviewOrientacao;
	private TextView textviewTitulo;
	
	@Override
    public View onCreateView(
			LayoutInflater inflater
			, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orientacoes_detalhes, container, false);
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
    	
    	// The views must be found before use, and getView() is only non-null after onCreateView.
    	loadScreenObjects();
    	
    	// A transparent background lets the layout background show behind the page.
    	webviewOrientacao.setBackgroundColor(Color.TRANSPARENT);
    	
    	// A missing key yields 0, the first orientation. An index outside the list makes get()
    	// throw IndexOutOfBoundsException.
    	int position = getArguments().getInt(ARG_POSITION);
    	
    	// Obtém as orientações a serem exibidas
    	Orientacao orientacao = Orientacao.obterOrientacoes()
    			.get(position);
    	
    	// Exibe orientação
	    exibirOrientacao(orientacao.titulo, orientacao.texto);
	}
	
	/**
	 * Exibe a orientação no layout
	 * @param titulo Título da orientação
	 * @param conteudo Conteúdo da orientação
	 */
	public void exibirOrientacao(String titulo, String conteudo) {
		// Seta título da página
		textviewTitulo.setText(titulo);
		
		getResources().getDimension(R.dimen.font_css_ul);
		getResources().getDimension(R.dimen.font_css_body);
		
		// Injeta tags CSS diretamente no stream a ser exibido
		String linkStyleStart = "<html><head>"
				+ "<link href='style/textos_internos.css' type='text/css' rel='stylesheet'/>"
				+ "</head><body>"
				+ "<div class=\"perguntas\">";
		String linkStyleEnd = "</div></body></html>";
		
		// Injeta CSS e conteúdo
		String conteudoHtmlSpecialChars = linkStyleStart + conteudo + linkStyleEnd;
		
		// Codifica todos os caracteres HTML especiais
		conteudoHtmlSpecialChars = Strings.converterParaElementosHTMLEspeciais(conteudoHtmlSpecialChars);
		
		// Carrega conteúdo na webview (at the 'assets' folder)
		webviewOrientacao.loadDataWithBaseURL("file:///android_asset/", conteudoHtmlSpecialChars, "text/html", "iso-8859-1", null);
	}
	
	private void loadScreenObjects() {
		webviewOrientacao = getView().findViewById(R.id.webview_orientacao);
		textviewTitulo = getView().findViewById(R.id.textview_titulo_orientacao);
	}
}
