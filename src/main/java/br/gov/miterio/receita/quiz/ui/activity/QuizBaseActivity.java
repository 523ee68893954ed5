/*
 * Runs one multiple-choice quiz session, from loading the questions to handing the answers to the
 * result screen. onCreate inflates the layout, calls the subclass hook setContext, binds the views
 * and attaches the listeners, then loads the question list on a background AsyncTask while a
 * progress bar covers the quiz. The start button records the start time and shows the first
 * question. The next button writes the chosen alternative into the current Quiz object and moves
 * the shared index currentPergunta forward, until showMensagemFinal sends the list and start time
 * on.
 */
package br.gov.miterio.receita.quiz.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.miterio.receita.quiz.R;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.quiz.model.QuizParam;
import br.gov.miterio.receita.rfb.util.FontUtil;
import br.gov.miterio.receita.rfb.util.FragmentUtil;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Calendar;
import java.util.List;

/**
 * Subclasses supply setContext and the intents for the dashboard and the result screen; everything
 * else about the session lives here.
 */
public abstract class QuizBaseActivity extends AppCompatActivity {

    protected Toolbar toolBar;
    protected Context context;
    protected FragmentUtil managerFragment;

    private RadioGroup radioPerguntas;
    private RadioButton alternativa1;
    private RadioButton alternativa2;
    private RadioButton alternativa3;
    private Button proximaPergunta;

    private TextView perguntaQuiz;
    private TextView infoPerguntaQuiz;
    private TextView infoPerguntasRestantes;
    private RelativeLayout quizLayout;
    private ScrollView layoutQuiz;
    private RelativeLayout layoutScrollQuiz;
    private RelativeLayout layoutApresentacao;
    private Button iniciarQuiz;

    /**
     * Zero-based index of the question on screen; only the next-question listener increments it,
     * and showPergunta reads it.
     */
    private int currentPergunta = 0;
    /**
     * Stays null until the background task finishes; showPergunta treats null the same as having
     * no questions left.
     */
    private List<Quiz> listaPerguntas;
    /**
     * Start time in epoch milliseconds, set when the start button is pressed; it stays 0 otherwise
     * and is forwarded as the "inicio" extra.
     */
    private long inicio;

    private ProgressBar progressBar;

    public String alertDialogTitle;
    public String alertDialogMessage;
    public String alertDialogButtonPositive;
    public String alertDialogButtonNegative;

    /**
     * Length in milliseconds of the flip animation played on a chosen alternative.
     */
    final int duration = 600;

    /**
     * Called right after the layout is set; onBackPressed builds its dialog from the context
     * field.
     */
    public abstract void setContext();

    public abstract Intent getDashboardIntent();

    /**
     * showMensagemFinal adds the "quiz" and "inicio" extras to this intent before starting it.
     */
    public abstract Intent getQuizResultadoIntent();

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call in loadScreenObjects and
        // initToolBar.
        setContentView(R.layout.activity_quiz);

        setContext();

        initToolBar();

        // Must run before the typefaces and listeners below, which dereference the bound view
        // fields.
        loadScreenObjects();

        managerFragment = new FragmentUtil(getSupportFragmentManager());

        iniciarQuiz.setTypeface(FontUtil.getLatoRegular(getAssets()), Typeface.BOLD);
        proximaPergunta.setTypeface(FontUtil.getLatoRegular(getAssets()), Typeface.BOLD);

        setButtonListeners();

        // Loads the questions off the main thread; the quiz layout stays hidden and the progress
        // bar shows until onPostExecute runs back on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                // findViewById returns null when the id is absent from the inflated layout, hence
                // the guard here and in onPostExecute.
                if (quizLayout != null) {
                    quizLayout.setVisibility(View.GONE);
                }

            }

            @SuppressLint("WrongThread")
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on the worker thread; the list is assigned to the field that the UI-thread
                // listeners later read.
                listaPerguntas = Quiz.obterPerguntas();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressBar.setVisibility(View.GONE);
                if (quizLayout != null) {
                    quizLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();


    }

    /**
     * Routes the toolbar back arrow to onBackPressed, so the arrow and the system back key both
     * ask for confirmation.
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
     * Binds every view used by the listeners and loads the dialog strings from resources.
     */
    private void loadScreenObjects() {
        progressBar = findViewById(R.id.progress);
        perguntaQuiz = findViewById(R.id.textview_pergunta_quiz);
        infoPerguntaQuiz = findViewById(R.id.textview_info_pergunta_quiz);
        infoPerguntasRestantes = findViewById(R.id.textview_info_pergunta_restantes);
        radioPerguntas = findViewById(R.id.quiz_respostas);
        alternativa1 = findViewById(R.id.quiz_alternativa1);
        alternativa2 = findViewById(R.id.quiz_alternativa2);
        alternativa3 = findViewById(R.id.quiz_alternativa3);
        proximaPergunta = findViewById(R.id.btnProximaPerguntaQuiz);
        iniciarQuiz = findViewById(R.id.button_iniciar_quiz);
        quizLayout = findViewById(R.id.quiz_master_layout);
        layoutQuiz = findViewById(R.id.quiz_layout);
        layoutScrollQuiz = findViewById(R.id.quiz_scroll_layout);
        layoutApresentacao = findViewById(R.id.quiz_apresentacao_layout);

        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogMessage = getString(R.string.alertDialogQuizMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogSimButton);
        alertDialogButtonNegative = getString(R.string.alertDialogNaoButton);
    }

    @Override
    public void onBackPressed() {
        // The positive button finishes the activity and discards the answers; the negative button
        // has no listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(alertDialogMessage);
        builder.setTitle(alertDialogTitle);
        builder.setPositiveButton(alertDialogButtonPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(alertDialogButtonNegative, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setButtonListeners() {

        iniciarQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Timestamp taken when the user starts, not when loading ends; it travels to the
                // result screen as "inicio".
                inicio = Calendar.getInstance().getTimeInMillis();
                layoutApresentacao.setVisibility(View.GONE);
                iniciarQuiz.setVisibility(View.GONE);
                showPergunta();
            }
        });

        proximaPergunta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked radio button to "1", "2" or "3"; the empty string means nothing
                // is selected.
                String alternativa = "";

                if (alternativa1.isChecked()) {
                    alternativa = "1";
                } else if (alternativa2.isChecked()) {
                    alternativa = "2";
                } else if (alternativa3.isChecked()) {
                    alternativa = "3";
                }

                if (alternativa.equals("")) {
                    // With no selection, a toast appears and the index does not change, so the
                    // same question stays on screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.quiz_nenhuma_alternativa), Toast.LENGTH_SHORT).show();
                } else if (currentPergunta < listaPerguntas.size()) {
                    // The answer is written into the Quiz object inside the list, and that same
                    // list is later wrapped in QuizParam.
                    listaPerguntas.get(currentPergunta).respostaUsuario = alternativa;

                    // Exibe a próxima pergunta caso exista
                    if (currentPergunta < Quiz.MAX_PERGUNTAS_QUIZ) {
                        // The index moves forward before showPergunta so that the next question is
                        // rendered. When the new index equals the list size, showPergunta itself
                        // opens the results. If the index has already reached
                        // Quiz.MAX_PERGUNTAS_QUIZ, the else branch ends the session even if more
                        // questions remain.
                        currentPergunta++;
                        limparRespostas();
                        showPergunta();
                    } else {
                        showMensagemFinal();
                    }
                } else {
                    // An index already past the end of the list goes straight to the results.
                    showMensagemFinal();
                }
            }
        });


        // Each alternative flips around its X axis (0 to 180 to 0 degrees over duration ms) when
        // checked. Its highlight is applied by hand, and the other two are reset to the plain
        // style.
        alternativa1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alternativa1.isChecked()) {
                    ObjectAnimator animacao = ObjectAnimator.ofFloat(alternativa1, "rotationX", 0, 180, 0);
                    animacao.setDuration(duration);
                    animacao.start();
                    checkRadioButton(alternativa1, true);
                    checkRadioButton(alternativa2, false);
                    checkRadioButton(alternativa3, false);
                }
            }
        });

        alternativa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (alternativa2.isChecked()) {
                    ObjectAnimator animacao = ObjectAnimator.ofFloat(alternativa2, "rotationX", 0, 180, 0);
                    animacao.setDuration(duration);
                    animacao.start();
                    checkRadioButton(alternativa2, true);
                    checkRadioButton(alternativa1, false);
                    checkRadioButton(alternativa3, false);
                }
            }
        });

        alternativa3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alternativa3.isChecked()) {
                    ObjectAnimator animacao = ObjectAnimator.ofFloat(alternativa3, "rotationX", 0, 180, 0);
                    animacao.setDuration(duration);
                    animacao.start();
                    checkRadioButton(alternativa3, true);
                    checkRadioButton(alternativa1, false);
                    checkRadioButton(alternativa2, false);
                }
            }
        });
    }

    /**
     * The true branch applies the blue border drawable with white text; the false branch applies a
     * transparent background with the quiz label colour. limparRespostas uses the false branch to
     * reset all three alternatives.
     */
    private void checkRadioButton(RadioButton radioButton, Boolean isCheck) {
        if (isCheck) {
            radioButton.setBackgroundResource(R.drawable.background_border_blue);
            radioButton.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            radioButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            radioButton.setTextColor(getResources().getColor(R.color.label_quiz_perguntas));
        }
    }

    // Altera a pergunta exibida na tela
    private void showPergunta() {
        // Nothing left to show, either because the list is not loaded or because the index has run
        // past the end, so the session closes.
        if (listaPerguntas == null || (currentPergunta >= listaPerguntas.size())) {
            showMensagemFinal();
        } else {
            final Quiz perguntaAtual = listaPerguntas.get(currentPergunta);

            // Hides the fragment container, posts the text update 50 ms later on a Handler tied to
            // the current thread, and calls show immediately, so show runs before the posted
            // update.
            managerFragment.hide(R.id.quiz_fragment, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Converts the index to a one-based counter; for example, index 2 of a
                    // 10-question list displays "3/10".
                    int numeroPergunta = currentPergunta + 1;
                    infoPerguntaQuiz.setText(perguntaAtual.categoria);
                    infoPerguntasRestantes.setText(numeroPergunta + "/" + listaPerguntas.size());
                    // Scrolls to the top for each question so a long previous question does not
                    // leave the view scrolled down.
                    layoutQuiz.fullScroll(ScrollView.FOCUS_UP);
                    perguntaQuiz.setText(perguntaAtual.pergunta);
                    alternativa1.setText("A) " + perguntaAtual.alternativa1);
                    alternativa2.setText("B) " + perguntaAtual.alternativa2);
                    alternativa3.setText("C) " + perguntaAtual.alternativa3);
                    // The scroll layout is revealed the first time a question is shown and then
                    // stays visible.
                    if (layoutScrollQuiz.getVisibility() == View.GONE) {
                        layoutScrollQuiz.setVisibility(View.VISIBLE);
                    }
                }
            }, 50);
            managerFragment.show(R.id.quiz_fragment, true);
        }
    }

    /**
     * clearCheck only unchecks the group; the custom backgrounds and text colours have to be reset
     * separately through checkRadioButton.
     */
    private void limparRespostas() {
        radioPerguntas.clearCheck();
        checkRadioButton(alternativa1, false);
        checkRadioButton(alternativa2, false);
        checkRadioButton(alternativa3, false);
    }

    /**
     * Wraps the list in QuizParam under "quiz", which QuizResultadoBaseActivity reads with
     * getSerializableExtra, and adds the start time. The quiz screen is then finished so back does
     * not return to it.
     */
    private void showMensagemFinal() {
        QuizParam quizParam = new QuizParam();
        quizParam.listaPerguntas = listaPerguntas;
        Intent intent = getQuizResultadoIntent();
        intent.putExtra("quiz", quizParam);
        intent.putExtra("inicio", inicio);
        startActivity(intent);
        finish();
    }
}
