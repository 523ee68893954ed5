/*
 * Shows guidance entries one per page in a swipeable pager, opening at the page passed in the
 * "position" extra. The entries load on a background task. When it ends, atualizaTela builds the
 * pager adapter over the loaded list, jumps to the saved position and ties an underline indicator
 * to the pager. A "current/total" counter and the pos field are updated on each page change.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Orientacao;
import br.gov.miterio.receita.pessoafisica.ui.adapter.OrientacoesPagerAdapter;

import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.List;

public class OrientacoesDetalhesActivity extends AppCompatActivity {
    protected Toolbar toolBar;

    private ViewPager viewPager;
    private UnderlinePageIndicator viewPagerIndicator;
    private TextView paginacao;
    private List<Orientacao> lista;
    private ProgressBar progressBar;
    private Integer pos;

    @Override
    @SuppressLint("StaticFieldLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orientacoes_detalhes);

        initToolBar();
        loadScreenObjects();

        if (getIntent().getExtras() != null) {
            // Zero-based index of the entry to open first, sent by the calling screen.
            pos = getIntent().getExtras().getInt("position");
        }

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The list is assigned on the worker thread and read in onPostExecute, which runs
                // on the main thread after this returns.
                lista = Orientacao.obterOrientacoes();

                return null;
            }

            @SuppressLint("SetTextI18n")
            @Override
            protected void onPostExecute(Void aVoid) {
                progressBar.setVisibility(View.GONE);

                // The counter is one-based: pos 0 with 5 entries shows "1/5".
                paginacao.setText((pos + 1) + "/" + lista.size());

                atualizaTela(pos);
            }
        }.execute();
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolBar.setNavigationOnClickListener(v -> OrientacoesDetalhesActivity.this.onBackPressed());
    }

    private void loadScreenObjects() {
        viewPager = findViewById(R.id.pager_orientacoes);
        viewPagerIndicator = findViewById(R.id.indicator_orientacoes);
        paginacao = findViewById(R.id.pagina_orientacao);
        progressBar = findViewById(R.id.progress);
    }

    public void atualizaTela(int posicao) {
        OrientacoesPagerAdapter adapter =
            new OrientacoesPagerAdapter(getSupportFragmentManager(), lista);

        // Each call builds a new adapter over the current list before the starting page is chosen.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(posicao);

        // The indicator is attached after the adapter is set and the page is chosen, so it starts
        // on the same page as the pager.
        viewPagerIndicator.setViewPager(viewPager);
        viewPagerIndicator.setCurrentItem(posicao);
        viewPagerIndicator.setFades(false);
        viewPagerIndicator.setSelectedColor(getResources().getColor(R.color.ColorAccent));

        // The listener is set on the indicator because the indicator takes over the pager's
        // page-change callbacks and forwards them, so swipes still reach this listener.
        viewPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                paginacao.setText((position + 1) + "/" + lista.size());
                // pos keeps the last selected page in step with the counter text.
                pos = position;
            }
        });

    }

}
