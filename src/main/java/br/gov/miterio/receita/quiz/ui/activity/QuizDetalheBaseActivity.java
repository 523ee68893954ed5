/*
 * Shows the review of one answered question, built entirely from string extras: category,
 * question, three alternatives, explanation, correct answer and the user's answer. Answers are
 * coded "1", "2" and "3"; any other value is treated as the third alternative. A wrong answer
 * marks the user's pick with a blue border and an error icon, and the correct alternative with a
 * green border and no icon. A right answer gives the correct alternative a blue border and the
 * check icon.
 */
package br.gov.miterio.receita.quiz.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.gov.miterio.receita.quiz.R;

/**
 * Subclasses only provide setContext; layout binding and marking are done here.
 */
public abstract class QuizDetalheBaseActivity extends AppCompatActivity {

    protected Context context;
    protected Toolbar toolBar;

    private TextView perguntaQuiz;
    private TextView infoPerguntaQuiz;
    private RadioButton alternativa1;
    private RadioButton alternativa2;
    private RadioButton alternativa3;
    /**
     * Both references stay null when the intent has no extras; otherwise onCreate points each one
     * at one of the three buttons.
     */
    private RadioButton alternativaUsuario = null;
    private RadioButton alternativaCorreta = null;
    private TextView explicacaoPergunta;
    private ImageView imageAlternativa1Certo;
    private ImageView imageAlternativa1Errado;
    private ImageView imageAlternativa2Certo;
    private ImageView imageAlternativa2Errado;
    private ImageView imageAlternativa3Certo;
    private ImageView imageAlternativa3Errado;

    public String alertDialogTitle;
    public String alertDialogMessage;
    public String alertDialogButtonPositive;
    public String alertDialogButtonNegative;

    /**
     * Called right after the layout is set, before the toolbar and views are bound.
     */
    public abstract void setContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_detalhe);

        setContext();

        initToolBar();

        loadScreenObjects();

        // Receber o obje quiz e exibir os dados corretamente...
        Bundle bundle = getIntent().getExtras();
        // Without extras no text is set, and the screen keeps whatever the layout defines.
        if (bundle != null) {
            infoPerguntaQuiz.setText(bundle.getString("categoria"));
            perguntaQuiz.setText(bundle.getString("pergunta"));
            alternativa1.setText("A) " + bundle.getString("alternativa1"));
            alternativa2.setText("B) " + bundle.getString("alternativa2"));
            alternativa3.setText("C) " + bundle.getString("alternativa3"));
            explicacaoPergunta.setText(bundle.getString("explicacao"));


            // Compared case-insensitively. For example, if the user answered "2" and the correct
            // answer is "1", alternativa2 gets white text, a blue border and its error icon here,
            // and the next block gives alternativa1 a green border.
            if (!bundle.getString("respostaCorreta").equalsIgnoreCase(bundle.getString("respostaUsuario"))) {

                if (bundle.getString("respostaUsuario").equalsIgnoreCase("1")) {
                    alternativaUsuario = alternativa1;
                    imageAlternativa1Errado.setVisibility(View.VISIBLE);
                } else if (bundle.getString("respostaUsuario").equalsIgnoreCase("2")) {
                    alternativaUsuario = alternativa2;
                    imageAlternativa2Errado.setVisibility(View.VISIBLE);
                } else {
                    // Any user answer other than "1" or "2" lands on the third alternative.
                    alternativaUsuario = alternativa3;
                    imageAlternativa3Errado.setVisibility(View.VISIBLE);
                }

                alternativaUsuario.setTextColor(getResources().getColor(android.R.color.white));
                alternativaUsuario.setBackgroundResource(R.drawable.background_border_blue);
            }

            // Repeats the wrong-answer test so the correct alternative can be styled independently
            // of the block above.
            if (!bundle.getString("respostaCorreta").equalsIgnoreCase(bundle.getString("respostaUsuario"))) {

                if (bundle.getString("respostaCorreta").equalsIgnoreCase("1")) {
                    alternativaCorreta = alternativa1;
                } else if (bundle.getString("respostaCorreta").equalsIgnoreCase("2")) {
                    alternativaCorreta = alternativa2;
                } else {
                    alternativaCorreta = alternativa3;
                }

                alternativaCorreta.setTextColor(getResources().getColor(android.R.color.white));
                alternativaCorreta.setBackgroundResource(R.drawable.background_border_green);
            } else {

                // Correct answer: the chosen alternative keeps the same blue style used for
                // selections, and only the check icon is added.
                if (bundle.getString("respostaCorreta").equalsIgnoreCase("1")) {
                    alternativaCorreta = alternativa1;
                    imageAlternativa1Certo.setVisibility(View.VISIBLE);
                } else if (bundle.getString("respostaCorreta").equalsIgnoreCase("2")) {
                    alternativaCorreta = alternativa2;
                    imageAlternativa2Certo.setVisibility(View.VISIBLE);
                } else {
                    alternativaCorreta = alternativa3;
                    imageAlternativa3Certo.setVisibility(View.VISIBLE);
                }

                alternativaCorreta.setTextColor(getResources().getColor(android.R.color.white));
                alternativaCorreta.setBackgroundResource(R.drawable.background_border_blue);
            }
        }
    }

    /**
     * This class does not override onBackPressed, so the back arrow here builds no confirmation
     * dialog.
     */
    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * The dialog strings are loaded the same way as in the quiz and result screens.
     */
    private void loadScreenObjects() {
        perguntaQuiz = findViewById(R.id.textview_pergunta_quiz);
        infoPerguntaQuiz = findViewById(R.id.textview_info_pergunta_quiz);
        alternativa1 = findViewById(R.id.quiz_alternativa1);
        alternativa2 = findViewById(R.id.quiz_alternativa2);
        alternativa3 = findViewById(R.id.quiz_alternativa3);
        explicacaoPergunta = findViewById(R.id.textview_explicacao_quiz);

        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogMessage = getString(R.string.alertDialogQuizMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogSimButton);
        alertDialogButtonNegative = getString(R.string.alertDialogNaoButton);

        // onCreate only ever sets these icons to VISIBLE; they are never hidden again in code.
        imageAlternativa1Certo = findViewById(R.id.image_quiz_alternativa1_certo);
        imageAlternativa1Errado = findViewById(R.id.image_quiz_alternativa1_errado);
        imageAlternativa2Certo = findViewById(R.id.image_quiz_alternativa2_certo);
        imageAlternativa2Errado = findViewById(R.id.image_quiz_alternativa2_errado);
        imageAlternativa3Certo = findViewById(R.id.image_quiz_alternativa3_certo);
        imageAlternativa3Errado = findViewById(R.id.image_quiz_alternativa3_errado);
    }
}
