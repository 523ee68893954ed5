package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.rfb.ui.widget.CPFEditText;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The refund tests' steps: the look-up opened from the dashboard, and a search as typed there. */
abstract class TesteRestituicao extends TesteApp {

	static ActivityController<HistoricoRestituicaoActivity> historicoControle;

	static HistoricoRestituicaoActivity abrir(DashboardActivity dashboard) {
		dashboard.findViewById(R.id.dashboard_restituicao).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(HistoricoRestituicaoActivity.class.getName(), intent.getComponent().getClassName());
		historicoControle = Robolectric.buildActivity(HistoricoRestituicaoActivity.class, intent).setup();
		esperar();
		return historicoControle.get();
	}

	/** Back from the detail to the look-up, which comes to the front again. */
	static void voltar(RestituicaoActivity detalhe) {
		detalhe.onBackPressed();
		historicoControle.pause().resume();
		esperar();
	}

	/** Types the CPF, picks the year and taps search; the server's pushed token is delivered when entregar. */
	static void pesquisar(HistoricoRestituicaoActivity historico, String cpf, String ano, boolean entregar) {
		((CPFEditText) historico.findViewById(R.id.edittext_cpf)).getEditText().setText(cpf);
		Spinner spinner = historico.findViewById(R.id.spinner_ano);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(ano)) spinner.setSelection(i);
		}
		historico.findViewById(R.id.button_pesquisar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (entregar) entregarPush();
		esperar();
	}

	static RestituicaoActivity consultar(HistoricoRestituicaoActivity historico, String cpf, String ano) {
		pesquisar(historico, cpf, ano, true);
		return proxima(historico, RestituicaoActivity.class);
	}

	static String texto(Activity activity, int id) {
		return texto(activity.getWindow().getDecorView(), id);
	}

	static String texto(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String mensagem() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
