/*
 * Quiz detail screen built on QuizDetalheBaseActivity. It applies the application locale to the
 * base context and points the inherited context field at itself.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.content.Context;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.quiz.ui.activity.QuizDetalheBaseActivity;

public class QuizDetalheActivity extends QuizDetalheBaseActivity {

    @Override
    public void setContext() {
        context = this;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(RestituicaoApplication.localeManager.setLocale(context));
    }
}
