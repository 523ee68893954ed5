/*
 * Adapts the shared evaluation screen to this app. It applies the app locale to the base context
 * and fills each Avaliacao with the form text, device data, fixed version data, and the service
 * host and port. It also decides from the stored version whether the user may evaluate again, and
 * reports three screen events to analytics.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.ui.activity.AvaliacaoBaseActivity;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.pessoafisica.util.Analytics;
import br.gov.miterio.receita.pessoafisica.util.Constantes;

/**
 * Classe que implementa a atividade de Avaliação
 */
public class AvaliacaoActivity extends AvaliacaoBaseActivity {

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(RestituicaoApplication.localeManager.setLocale(context));
	}

	@Override
	public void setContext() {
		this.context = this;
	}

	@Override
	protected void preencheAvaliacao(Avaliacao avaliacao) {
		avaliacao.email = editTextEmail.getText().toString();	
		avaliacao.comentario = editTextComentarios.getText().toString();
		avaliacao.modeloDispositivo = Constantes.DISPOSITIVO;
		avaliacao.versao = Constantes.VERSAO;
		avaliacao.aplicativo = Constantes.NOME_APP;
		avaliacao.versao_app = "7.1.2";
		avaliacao.versao_code = 7010201;
		avaliacao.SERVICO_AVALIACAO_URL = "https://movel02.receita.miterio.gov.br";
		avaliacao.SERVICO_AVALIACAO_PORTA = 443;
	}

	@Override
	public boolean podeAvaliar(Avaliacao avaliacao) {
		// Allows a new evaluation only when a stored one exists under another version code or
		// version name. For example, a stored 7010201 with "7.1.2" gives false, another code gives
		// true, and null gives false.
		return avaliacao != null && (7010201 != avaliacao.versao_code || !"7.1.2".equalsIgnoreCase(avaliacao.versao_app));
	}

	@Override
	public SharedPreferences getPreferences() {
		return RestituicaoApplication.getPreferences();
	}

	@Override
	public void registrarAnalytics(int tipo) {
		String nomeTela = "";
		switch (tipo) {
			case 1:
				nomeTela = "Acionou Avaliação";
				break;
			case 2:
				nomeTela = "Pedido de Avaliação";
				break;
			case 3:
				nomeTela = "Resultado de Avaliação";
				break;
		}
		// Codes other than 1, 2 or 3 leave nomeTela empty, so no event is sent.
		if (!nomeTela.equals(""))
			Analytics.startGoogleAnalytics(this, nomeTela);
	}
}
