/*
 * Hosts a two-tab tax calculation screen: onCreate sets the layout, runs a referrer check, then
 * wires the toolbar and a ViewPager whose adapter supplies CalculoMensalFragment at tab 0 and
 * CalculoAnualFragment at tab 1. The check can raise a blocking dialog, but onCreate does not
 * return early, so the toolbar and tabs are still built beneath it. An info menu item opens a help
 * dialog whose text joins two string resources and is rendered as HTML.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.ui.fragment.CalculoAnualFragment;
import br.gov.miterio.receita.pessoafisica.ui.fragment.CalculoMensalFragment;

public class CalculoImpostoActivity extends AppCompatActivity {

    public Toolbar toolBar;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    public String[] anos_disponiveis = new String[] {"2019", "2018", "2017", "2016", "2015", "2014", "2013", "2012"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculo_imposto);

        // This only shows a dialog; the rest of onCreate still runs, and the activity stays alive
        // until the dialog's button is tapped.
        verificarAcessoIndevido();

        initToolBar();
        initTabBar();
    }

    private void verificarAcessoIndevido() {
        // getReferrer exists only from API 22 on, so older devices skip the check entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A null referrer, or one without an authority, passes; only an authority that is
            // present and lacks the app's package prefix triggers the block.
            if(getReferrer() != null && getReferrer().getAuthority() != null && !getReferrer().getAuthority().startsWith("br.gov.miterio.receita"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getString(R.string.mensagem_acesso_bloqueado));
                builder.setTitle(getString(R.string.alertDialogAvisoTitle));

                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so the user can't go back into the flow.
                builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) -> {

                    finishAffinity();
                });

                // Not cancelable, so back or an outside tap cannot dismiss it; the positive button
                // is the only exit.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    protected void initTabBar() {
        tabLayout = findViewById(R.id.tabbar);
        viewPager = findViewById(R.id.viewpager);
        // Forwards page changes from swipes to the tab strip, so the selected tab follows the
        // visible page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setBackgroundResource(R.color.background_white);
        // This must come after setAdapter, because setupWithViewPager builds the tabs from the
        // adapter's count and page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        // The toolbar's back arrow behaves the same as the system back button.
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.rfb_info, menu);
        // Returning true is what makes the inflated menu appear.
        return true;

    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.action_info) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.alertDialogTitle));
            builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);
            builder.setMessage(Html.fromHtml(
                    getString(R.string.ajuda_calculo_imposto_titulo) +
                            " " +
                            getString(R.string.ajuda_calculo_imposto_texto)
            ));

            AlertDialog dialog = builder.create();

            // getWindow can return null, hence the guard before changing its attributes.
            if(dialog.getWindow() != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Setting FLAG_DIM_BEHIND with a dimAmount of 0 leaves the screen behind the
                // dialog undimmed.
                lp.dimAmount = 0.0f;
                dialog.getWindow().setAttributes(lp);
            }

            dialog.show();
        }

        // Every item, the info one included, falls through to the superclass, so the framework
        // receives the superclass's return value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position yet, so each new instance below is created once per position and then reused.
     */
    static class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 0 yields the monthly fragment; any other position, which given getCount
            // means 1, yields the annual one.
            return pos == 0 ?
                    new CalculoMensalFragment() :
                    new CalculoAnualFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles are fixed literals rather than string resources, so they don't change
            // with the app locale.
            return position == 0 ? "Mensal" : "Anual";
        }
    }
}
