/*
 * Displays an annual tax calculation summary whose values all arrive as string extras in the
 * launching intent. The amounts rendimentos, deducoes, base_calculo, imposto_devido,
 * outras_deducoes and imposto_pago are shown as plain text. The result extra is rendered as HTML,
 * and anoCalendario is appended to the heading. The screen only reads these values and offers a
 * back arrow.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;

/**
 * Classe que implementa a atividade de Calculo Anual Mensagem
 */
public class CalculoAnualMensagemActivity extends AppCompatActivity {

	private TextView textviewRendimentosTributaveis;
	private TextView textviewDeducoes;
	private TextView textviewBaseCalculo;
	private TextView textviewImpostoDevido;
	private TextView textviewOutrasDeducoes;
	private TextView textviewImpostoPago;
	private TextView textviewMensagemCalculoImposto;
	private TextView textviewResultado;

	protected Toolbar toolBar;

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before initToolBar and loadScreenObjects look up views. The
		// views must be loaded before the extras are written into them.
		setContentView(R.layout.activity_calculo_anual_mensagem);

		initToolBar();

		loadScreenObjects();

		// Every value below comes from these extras; the screen does no calculation itself.
		Bundle extras = getIntent().getExtras();

		textviewRendimentosTributaveis.setText(extras.getString("rendimentos"));
		textviewDeducoes.setText(extras.getString("deducoes"));
		textviewBaseCalculo.setText(extras.getString("base_calculo"));
		textviewImpostoDevido.setText(extras.getString("imposto_devido"));
		textviewOutrasDeducoes.setText(extras.getString("outras_deducoes"));
		textviewImpostoPago.setText(extras.getString("imposto_pago"));
		// Only this extra is parsed as HTML, so its markup is rendered while the other values
		// appear literally.
		textviewMensagemCalculoImposto.setText(Html.fromHtml(extras.getString("resultado")));
		// The heading joins a fixed Portuguese text with the anoCalendario extra, which is why the
		// SetTextI18n lint warning is suppressed.
		textviewResultado.setText("Resultado do cálculo anual do exercício " + extras.getString("anoCalendario"));

	}
	protected void initToolBar(){
		toolBar = findViewById(R.id.myToolBar);
		setSupportActionBar(toolBar);
		toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
		// The back arrow behaves like the system back button and closes this screen.
		toolBar.setNavigationOnClickListener(v -> onBackPressed());

	}
	private void loadScreenObjects() {
		textviewRendimentosTributaveis = findViewById(R.id.textview_ca_rendimentos_tributaveis);
		textviewDeducoes = findViewById(R.id.textview_ca_deducoes);
		textviewBaseCalculo = findViewById(R.id.textview_ca_base_de_calculo);
		textviewImpostoDevido = findViewById(R.id.textview_ca_imposto_devido);
		textviewOutrasDeducoes = findViewById(R.id.textview_ca_outras_deducoes);
		textviewImpostoPago = findViewById(R.id.textview_ca_imposto_pago);
		textviewMensagemCalculoImposto = findViewById(R.id.textview_ca_mensagem_calculo_imposto);
		textviewResultado = findViewById(R.id.textview_ca_resultado);
	}
}
