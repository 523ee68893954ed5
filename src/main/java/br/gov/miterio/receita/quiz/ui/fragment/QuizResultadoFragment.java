/*
 * Shows the final result of a quiz run by a QuizResultadoBaseActivity host, reading the host's
 * question list and start and end times. onViewCreated binds the text views and restart button,
 * then calls showMensagemFinal. That method counts correct answers per difficulty and weighs them
 * into a score. It then writes the elapsed time, the hit, miss and question counts and a
 * percentage, and picks a closing message from the score's band. The elapsed time is written only
 * while the host's end time is still zero, and that same call records the end time on the host.
 */
package br.gov.miterio.receita.quiz.ui.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.gov.miterio.receita.quiz.R;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.quiz.ui.activity.QuizResultadoBaseActivity;
import br.gov.miterio.receita.rfb.util.FontUtil;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class QuizResultadoFragment extends Fragment {

    public TextView mensagemFinal;
    public TextView tempo;
    public TextView qtdAcertos;
    public TextView qtdErros;
    public TextView pontuacao;
    public TextView qtdPerguntas;

    public Button buttonReiniciar;
    protected QuizResultadoBaseActivity activity;

    @Override
    public void onAttach(Activity atividadePai) {
        super.onAttach(atividadePai);
        // The host must be a QuizResultadoBaseActivity, or this cast throws ClassCastException
        // when the fragment attaches.
        activity = (QuizResultadoBaseActivity) atividadePai;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_quiz_resumo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getView() != null) {
            qtdAcertos = getView().findViewById(R.id.textview_quiz_qtd_acertos);
            qtdErros = getView().findViewById(R.id.textview_quiz_qtd_erros);
            mensagemFinal = getView().findViewById(R.id.textview_quiz_mensagem);
            tempo = getView().findViewById(R.id.textview_quiz_tempo);
            pontuacao = getView().findViewById(R.id.textview_quiz_pontuacao);
            qtdPerguntas = getView().findViewById(R.id.textview_quiz_qtd_perguntas);

            buttonReiniciar = getView().findViewById(R.id.button_reiniciar_quiz_resumo);

            buttonReiniciar.setTypeface(FontUtil.getLatoRegular(activity.getAssets()), Typeface.BOLD);
            buttonReiniciar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.restartQuiz();
                }
            });
        }
        // Runs after the views are bound, since showMensagemFinal writes into them.
        showMensagemFinal();
    }

    private void showMensagemFinal()  {

        // Only correct answers are counted, split by difficulty so that each can be multiplied by
        // its own weight.
        int uCertoF = 0; // usuário acertou pergunta Fácil
        int uCertoM = 0; // usuário acertou pergunta Média
        int uCertoD = 0; // usuário acertou pergunta Difícil
        float pontuacao = 0;

        float pFacil = Float.valueOf(Quiz.PESO_NIVEL_FACIL);
        float pMedio = Float.valueOf(Quiz.PESO_NIVEL_MEDIO);
        float pDificil = Float.valueOf(Quiz.PESO_NIVEL_DIFICIL);

        if (activity.listaPerguntas != null) {
            for (Quiz quiz : activity.listaPerguntas) {

                // equalsIgnoreCase returns false for a null user answer, so an unanswered question
                // counts as wrong; a correct answer adds one to the counter whose difficulty id
                // matches.
                if (quiz.respostaCorreta.equalsIgnoreCase(quiz.respostaUsuario) && quiz.dificuldade.equals(Quiz.ID_NIVEL_FACIL))
                    uCertoF++;

                if (quiz.respostaCorreta.equalsIgnoreCase(quiz.respostaUsuario) && quiz.dificuldade.equals(Quiz.ID_NIVEL_MEDIO))
                    uCertoM++;

                if (quiz.respostaCorreta.equalsIgnoreCase(quiz.respostaUsuario) && quiz.dificuldade.equals(Quiz.ID_NIVEL_DIFICIL))
                    uCertoD++;
            }
        }

        // multiplica valor do peso pela qtd de acertos e depois soma tudo para obter o total
        pontuacao = uCertoF * pFacil + uCertoM * pMedio + uCertoD * pDificil;

        Calendar finalTime = Calendar.getInstance();
        StringBuilder msgTempo = new StringBuilder();
        // The time is computed only while fim is 0; setting fim here means a later call leaves the
        // tempo text as it was.
        if (activity.fim == 0) {

            activity.fim = finalTime.getTimeInMillis();
            finalTime.setTimeInMillis(activity.fim - activity.inicio);
            NumberFormat nf = NumberFormat.getIntegerInstance();
            long tempoMiliSegundos = activity.fim - activity.inicio;
            // Splits the elapsed milliseconds into hours, minutes and seconds; for example,
            // 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds.
            long segundos = (tempoMiliSegundos / 1000) % 60;
            long minutos = (tempoMiliSegundos / 60000) % 60;
            long horas = tempoMiliSegundos / 3600000;

            // Each part below 10 gets a leading zero, so the example above is shown as "01:02:05".
            msgTempo.append((horas < 10 ? "0" + horas : nf.format(horas)));
            msgTempo.append(":");
            msgTempo.append((minutos < 10 ? "0" + minutos : nf.format(minutos)));
            msgTempo.append(":");
            msgTempo.append((segundos < 10 ? "0" + segundos : nf.format(segundos)));

            tempo.setText(msgTempo.toString());
        }

        // With a null list the total is 0, so all three counts show 0.
        int totalPerguntas = activity.listaPerguntas != null ? activity.listaPerguntas.size() : 0;
        // Misses are derived as the total minus the hits, not counted separately.
        qtdErros.setText(String.valueOf(totalPerguntas - (uCertoF + uCertoM + uCertoD)));
        qtdAcertos.setText(String.valueOf(uCertoF + uCertoM + uCertoD));
        qtdPerguntas.setText(String.valueOf(totalPerguntas));
        // The hit count is followed by the literal "0 %", so 7 correct answers show as "70 %".
        this.pontuacao.setText((uCertoF + uCertoM + uCertoD) + "0 %");

        String mensagem = "";

        // The weighted score is matched against bands 0–4, 4.1–6, 6.1–8 and 8.1–9.5. Anything
        // above 9.5, or a value between two bands such as 4.05, falls to the last branch.
        if (pontuacao >= 0 && pontuacao <= 4)
            mensagem = getString(R.string.quiz_poucos_conhecimentos);

        else if (pontuacao >= 4.1F && pontuacao <= 6)
            mensagem = getString(R.string.quiz_bons_conhecimentos);

        else if (pontuacao >= 6.1F && pontuacao <= 8)
            mensagem = getString(R.string.quiz_muitos_conhecimentos);

        else if (pontuacao >= 8.1F && pontuacao <= 9.5F)
            mensagem = getString(R.string.quiz_excelentes_conhecimentos);

        else
            mensagem = getString(R.string.quiz_acertou_tudo);

        mensagemFinal.setText(mensagem);
    }
}
