/*
 * Hosts the end-of-quiz screen: a ViewPager with a "Resumo" tab and a "Detalhe" tab, wired to a
 * TabLayout. onCreate reads the answered QuizParam list and the start time from the intent into
 * public fields. Subclasses supply the context and the intents for the dashboard, the detail
 * screen and a new quiz. Back asks for confirmation, and restartQuiz replaces this screen with a
 * fresh quiz.
 */
package br.gov.miterio.receita.quiz.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.gov.miterio.receita.quiz.R;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.quiz.model.QuizParam;
import br.gov.miterio.receita.quiz.ui.fragment.QuizDetalheFragment;
import br.gov.miterio.receita.quiz.ui.fragment.QuizResultadoFragment;

import java.util.List;

public abstract class QuizResultadoBaseActivity extends AppCompatActivity {

    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected Toolbar toolBar;
    public Context context;
    /**
     * Null when the intent carries no "quiz" extra.
     */
    public List<Quiz> listaPerguntas;

    /**
     * Set to 0 in onCreate; nothing else in this class assigns it.
     */
    public long fim;
    public long inicio;

    /**
     * Fixed two-page adapter: page 0 is QuizResultadoFragment titled "Resumo", and any other
     * position is QuizDetalheFragment titled "Detalhe". FragmentPagerAdapter calls getItem only
     * when the page's fragment does not already exist.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new QuizResultadoFragment() : new QuizDetalheFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Resumo" : "Detalhe";
        }
    }

    public String alertDialogTitle;
    public String alertDialogMessage;
    public String alertDialogButtonPositive;
    public String alertDialogButtonNegative;

    public abstract void setContext();

    public abstract Intent getDashboardIntent();

    public abstract Intent getQuizDetalheIntent();

    public abstract Intent getQuizIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_resultado);

        if (getIntent().getExtras() != null) {
            if (getIntent().getSerializableExtra("quiz") != null) {

                // The cast requires the extra to be a QuizParam, as
                // QuizBaseActivity.showMensagemFinal puts it.
                QuizParam quiz = (QuizParam) getIntent().getSerializableExtra("quiz");
                this.listaPerguntas = quiz.listaPerguntas;
            }
        }

        // Defaults to 0 when the "inicio" extra is missing.
        inicio = getIntent().getLongExtra("inicio", 0);
        fim = 0;

        // Runs after the extras are read and before the toolbar and tabs are built.
        setContext();

        initToolBar();

        initTabBar();

        loadScreenObjects();
    }

    /**
     * setupWithViewPager runs after the adapter is set, because it builds the tabs from the
     * adapter's getPageTitle values.
     */
    protected void initTabBar() {
        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        viewPager.setBackgroundResource(R.color.background_white);
        tabLayout.setupWithViewPager(viewPager);
    }


    protected void initToolBar() {
        // This layout uses the id toolbar, whereas the quiz screens use myToolBar.
        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadScreenObjects() {
        alertDialogTitle = getString(R.string.alertDialogTitle);
        alertDialogMessage = getString(R.string.alertDialogQuizMessage);
        alertDialogButtonPositive = getString(R.string.alertDialogSimButton);
        alertDialogButtonNegative = getString(R.string.alertDialogNaoButton);

    }

    /**
     * Same confirmation flow as the quiz screen: yes finishes, no only dismisses, and the dialog
     * is built from the context field.
     */
    @Override
    public void onBackPressed() {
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

    /**
     * Starts the subclass's quiz intent, then finishes so the old result screen is not left on the
     * back stack.
     */
    public void restartQuiz() {
        startActivity(getQuizIntent());
        finish();
    }


}
