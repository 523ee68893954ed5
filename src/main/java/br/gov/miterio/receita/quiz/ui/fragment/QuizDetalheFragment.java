/*
 * Shows the per-question summary of a finished quiz. It runs inside a host of type
 * QuizResultadoBaseActivity and uses the host's question list, context, restart action and detail
 * intent. Once the view exists, it wires the restart button to the host and fills the list through
 * a QuizResumoAdapter. Tapping a row copies that question's fields into the host's intent as
 * extras keyed by field name, then starts the detail screen.
 */
package br.gov.miterio.receita.quiz.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.gov.miterio.receita.quiz.R;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.quiz.ui.activity.QuizResultadoBaseActivity;
import br.gov.miterio.receita.quiz.ui.adapter.QuizResumoAdapter;
import br.gov.miterio.receita.rfb.util.FontUtil;

public class QuizDetalheFragment extends Fragment {

    // lista com o resumo das perguntas; um toque abre a explicação
    private ListView listaQuizResumo;
    private Button buttonReiniciar;
    private QuizResumoAdapter listAdapter;
    private QuizResultadoBaseActivity activity;

    @Override
    public void onAttach(Activity atividadePai) {
        super.onAttach(atividadePai);
        // The host must be a QuizResultadoBaseActivity; any other activity makes this cast throw
        // ClassCastException when the fragment attaches.
        activity = (QuizResultadoBaseActivity) atividadePai;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_quiz_detalhes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() here returns the layout just inflated in onCreateView.
        listaQuizResumo = getView().findViewById(R.id.listview_quiz_resumo);
        buttonReiniciar = getView().findViewById(R.id.button_reiniciar_quiz_detalhes);

        buttonReiniciar.setTypeface(FontUtil.getLatoRegular(getActivity().getAssets()), Typeface.BOLD);
        buttonReiniciar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.restartQuiz();
            }
        });

        // The adapter reads the host's list as it is, so the list should be filled before the view
        // is created; a null list shows no rows.
        listAdapter = new QuizResumoAdapter(activity.context, activity.listaPerguntas);
        listAdapter.notifyDataSetChanged();

        listaQuizResumo.setAdapter(listAdapter);
        listaQuizResumo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions in the adapter match indexes in the host's list, so the tapped row
                // yields its own question.
                Quiz item = (Quiz) listaQuizResumo.getAdapter().getItem(position);
                exibeDetalheQuiz(item);
            }

        });
    }

    public void exibeDetalheQuiz(Quiz pQuiz) {

        // The host builds the target intent; this method only adds the question's fields to it.
        Intent iDetalheQuiz = activity.getQuizDetalheIntent();
        iDetalheQuiz.putExtra("pergunta", pQuiz.pergunta);
        iDetalheQuiz.putExtra("alternativa1", pQuiz.alternativa1);
        iDetalheQuiz.putExtra("alternativa2", pQuiz.alternativa2);
        iDetalheQuiz.putExtra("alternativa3", pQuiz.alternativa3);
        iDetalheQuiz.putExtra("respostaCorreta", pQuiz.respostaCorreta);
        iDetalheQuiz.putExtra("respostaUsuario", pQuiz.respostaUsuario);
        iDetalheQuiz.putExtra("categoria", pQuiz.categoria);
        iDetalheQuiz.putExtra("explicacao", pQuiz.explicacao);

        getActivity().startActivity(iDetalheQuiz);
    }

}
