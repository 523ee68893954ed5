/*
 * Quiz result screen built on QuizResultadoBaseActivity. It applies the application locale and
 * supplies intents to restart the quiz, open the detail screen or return to the dashboard. Each
 * intent is built from the inherited context field.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.content.Context;
import android.content.Intent;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.quiz.ui.activity.QuizResultadoBaseActivity;

public class QuizResultadoActivity
        extends QuizResultadoBaseActivity {

    @Override
    public void setContext() {
        // getQuizIntent, getQuizDetalheIntent and getDashboardIntent all read context, so it must
        // be assigned before any of them is called.
        context = this;
    }

    @Override
    public Intent getQuizIntent() {
        return new Intent(context, QuizActivity.class);
    }

    @Override
    public Intent getQuizDetalheIntent() {
        return new Intent(context, QuizDetalheActivity.class);
    }

    @Override
    public Intent getDashboardIntent() {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(RestituicaoApplication.localeManager.setLocale(context));
    }
}
