/*
 * Shows the result of a monthly tax calculation that arrives as intent extras: loadScreenObjects
 * binds the views, then onCreate copies the received strings into them unchanged. When the
 * anoCalendario extra is exactly "2015", a second table's values are filled in and its layouts and
 * captions made visible. For any other year, or a missing one, only the first table is filled. No
 * calculation happens here.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;

public class CalculoMensalMensagemActivity extends AppCompatActivity {

    private TextView
            textviewRendimentos,
            textviewDeducoes,
            textviewBaseCalculo,
            textviewImpostoCalculado,
            textviewResultado;

    private TextView
            textviewRendimentosT2,
            textviewDeducoesT2,
            textviewBaseCalculoT2,
            textviewImpostoCalculadoT2,
            textviewMensagemT1,
            textviewMensagemT2;

    protected Toolbar toolBar;
    private LinearLayout layoutValoresT2;
    private LinearLayout layoutCalculoT2;

    /**
     * The result line joins a hardcoded literal with the year, which is what this lint suppression
     * covers.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculo_mensal_mensagem);

        initToolBar();

        // This must run before the setText calls below, which would otherwise hit unassigned
        // fields.
        loadScreenObjects();


        // The activity expects its starter to supply extras; every value read below is a plain
        // string, and a missing key makes getString return null.
        Bundle bundle = getIntent().getExtras();
        String anoCalendario = bundle.getString("anoCalendario");
        // The match is case-sensitive and exact: "2015" gives two tables, while null, "2016" or "
        // 2015" each give one.
        int numeroTabelas = (anoCalendario != null && anoCalendario.equals("2015")) ? 2 : 1;

        textviewDeducoes.setText(bundle.getString("deducoesT1"));
        textviewRendimentos.setText(bundle.getString("rendimentos"));
        textviewImpostoCalculado.setText(bundle.getString("imposto_calculadoT1"));
        textviewBaseCalculo.setText(bundle.getString("base_calculoT1"));
        textviewResultado.setText("Resultado do cálculo mensal para o ano-calendário " + anoCalendario);

        if(numeroTabelas == 2) {
            textviewDeducoesT2.setText(bundle.getString("deducoesT2"));
            // Both tables reuse the same rendimentos extra; only deductions, calculation base and
            // computed tax have separate keys per table.
            textviewRendimentosT2.setText(bundle.getString("rendimentos"));
            textviewImpostoCalculadoT2.setText(bundle.getString("imposto_calculadoT2"));
            textviewBaseCalculoT2.setText(bundle.getString("base_calculoT2"));

            // The per-table captions and second-table layouts are made visible only here, in the
            // two-table case.
            textviewMensagemT1.setVisibility(View.VISIBLE);
            textviewMensagemT2.setVisibility(View.VISIBLE);
            layoutValoresT2.setVisibility(View.VISIBLE);
            layoutCalculoT2.setVisibility(View.VISIBLE);
        }
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void loadScreenObjects() {
        textviewRendimentos = findViewById(R.id.textview_cm_mensagem_rendimentos);
        textviewDeducoes = findViewById(R.id.textview_cm_mensagem_deducoes);
        textviewBaseCalculo = findViewById(R.id.textview_cm_base_de_calculo);
        textviewImpostoCalculado = findViewById(R.id.textview_cm_imposto_calculado);
        textviewResultado = findViewById(R.id.textview_cm_resultado);

        layoutValoresT2 = findViewById(R.id.calculo_imposto_mensal_valores_tabela2);
        layoutCalculoT2 = findViewById(R.id.calculo_imposto_mensal_calculo_tabela2);

        textviewMensagemT1 = findViewById(R.id.mensagem_tabela1);
        textviewMensagemT2 = findViewById(R.id.mensagem_tabela2);

        textviewRendimentosT2 = findViewById(R.id.textview_cm_mensagem_rendimentos_tabela2);
        textviewDeducoesT2 = findViewById(R.id.textview_cm_mensagem_deducoes_tabela2);
        textviewBaseCalculoT2 = findViewById(R.id.textview_cm_base_de_calculo_tabela2);
        textviewImpostoCalculadoT2 = findViewById(R.id.textview_cm_imposto_calculado_tabela2);
    }
}
