package br.gov.miterio.receita.quiz.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.miterio.receita.quiz.R;
import br.gov.miterio.receita.quiz.model.Quiz;

import java.util.Collections;
import java.util.List;

/**
 * Feeds the quiz summary list, one row per question, showing its number, its text and a right or
 * wrong icon. The list is used as given, not copied; a null list counts as empty.
 */
public class QuizResumoAdapter extends BaseAdapter {

    private List<Quiz> listaPergunta = Collections.emptyList();
    private Context context;

    public QuizResumoAdapter(Context context, List<Quiz> listaPergunta) {
        this.context = context;
        if (listaPergunta != null) this.listaPergunta = listaPergunta;
    }

    public int getCount() {
        return listaPergunta.size();
    }

    public Object getItem(int position) {
        return listaPergunta.get(position);
    }

    /**
     * Ids are just positions, so they are not stable if the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView textviewPerguntaQuiz;
        TextView textviewResumoQuiz;
        ImageView imageCerto;
        ImageView imageErrado;
        int position;
    }

    @SuppressWarnings("RFB_20")
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        /* create a new view of my layout and inflate it in the row */
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_quiz_resumo_item, null);
            holder = new ViewHolder();
            holder.textviewPerguntaQuiz = convertView.findViewById(R.id.textview_pergunta_quiz);
            holder.textviewResumoQuiz = convertView.findViewById(R.id.textview_resumo_quiz);
            holder.imageCerto = convertView.findViewById(R.id.image_quiz_detalhe_certo);
            holder.imageErrado = convertView.findViewById(R.id.image_quiz_detalhe_errado);

            holder.position = position;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Quiz item = (Quiz) getItem(position);

        if (item != null) {

            StringBuilder titulo = new StringBuilder();

            titulo.append("<font color='black'><b>Pergunta ");
            // Pads to two digits: position 0 shows "01", position 9 shows "10".
            titulo.append((position + 1 < 10 ? "0"+ (position + 1) : (position + 1)));
            titulo.append(": </b></font>");

            holder.textviewPerguntaQuiz.setText(Html.fromHtml(titulo.toString()));

            // faz a parte que não está em negrito na mesma linha
            String pergunta = item.pergunta;

            // The question text goes through the HTML parser, so markup inside it is rendered.
            holder.textviewResumoQuiz.setText(Html.fromHtml("<font color='#21467A'>" + pergunta + "</font>"));

            // se o usuário acertou, coloca a verinha já esverdiada
            if (item.respostaCorreta.equalsIgnoreCase(item.respostaUsuario)) {

                // Both icons are set on every call because a recycled row may still show the
                // previous state.
                holder.imageCerto.setVisibility(View.VISIBLE);
                holder.imageErrado.setVisibility(View.GONE);
            }
            else { // Usuário errou a pergunta
                holder.imageCerto.setVisibility(View.GONE);
                holder.imageErrado.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

}
