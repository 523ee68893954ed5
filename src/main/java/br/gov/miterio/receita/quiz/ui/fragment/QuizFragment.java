/*
 * Inflates the fragment_quiz layout into its container without attaching it, and adds no behaviour
 * of its own.
 */
package br.gov.miterio.receita.quiz.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.gov.miterio.receita.quiz.R;

public class QuizFragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

}
