/*
 * Entry screen of the quiz, built on QuizBaseActivity. It applies the locale from
 * RestituicaoApplication.localeManager to its base context and supplies intents to open
 * DashboardActivity and QuizResultadoActivity. In onCreate it first checks who launched it. If the
 * launching package is outside the prefix, it shows a blocking alert before the base class sets
 * the screen up.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;
import br.gov.miterio.receita.quiz.ui.activity.QuizBaseActivity;

public class QuizActivity
        extends QuizBaseActivity {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(RestituicaoApplication.localeManager.setLocale(context));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs before super.onCreate, so the check starts before the base quiz setup. The alert
        // does not stop that setup; it only closes the app's task stack once the button is
        // pressed.
        verificarAcessoIndevido();

        super.onCreate(savedInstanceState);
    }

    // Bloqueia o acesso quando a activity é aberta por um aplicativo fora do pacote br.gov.miterio.receita.
    private void verificarAcessoIndevido() {
        // getReferrer is only called from API 22 onward. On older devices, and when the referrer
        // or its authority is null, nothing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getReferrer() != null && getReferrer().getAuthority() != null) {
                if (!getReferrer().getAuthority().startsWith("br.gov.miterio.receita")) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage(getString(R.string.mensagem_acesso_bloqueado));
                    dialog.setTitle(getString(R.string.alertDialogAvisoTitle));
                    dialog.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialogInterface, i) -> finishAffinity());
                    // Back and outside touches cannot close the alert, so finishAffinity through
                    // the button is the only way out.
                    dialog.setCancelable(false);
                    dialog.create().show();
                }
            }
        }
    }

    @Override
    public void setContext() {
        // Both intent builders below read context, so it must be set before they are called.
        context = this;
    }

    @Override
    public Intent getDashboardIntent() {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    public Intent getQuizResultadoIntent() {
        return new Intent(context, QuizResultadoActivity.class);
    }

}
