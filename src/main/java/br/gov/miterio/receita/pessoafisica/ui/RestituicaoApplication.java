/*
 * Android Application subclass that sets up process-wide state. onCreate initializes AlienDroid,
 * stores itself in a static context read by getContext and getPreferences, registers Crashlytics
 * through Fabric and creates both analytics trackers up front. attachBaseContext, which the
 * framework runs before onCreate, builds the static localeManager, and onConfigurationChanged
 * reapplies its locale. Methods annotated with @Observes for DatabaseCreated and DatabaseUpgrade
 * seed the database and migrate its tables, and both use insertAvaliacaoServico. updateAcompanhado
 * marks a stored Restituicao or Requerimento as unread, using values from a Bundle of extras.
 */
package br.gov.miterio.receita.pessoafisica.ui;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import br.gov.miterio.receita.avaliacao.model.Avaliacao;
import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.model.Requerimento;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.model.Token;
import br.gov.miterio.receita.pessoafisica.util.Constantes;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.LocaleManager;

import com.alienlabz.AlienDroid;
import com.alienlabz.activerecord.Model;
import com.alienlabz.activerecord.event.DatabaseCreated;
import com.alienlabz.activerecord.event.DatabaseUpgrade;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import roboguice.event.Observes;

public class RestituicaoApplication extends Application {
    /**
     * Doubles as the SharedPreferences file name in getPreferences, so renaming it would make the
     * app read a different, empty preferences file.
     */
    private static final String TAG = "RestituicaoApplication";
    /**
     * Set in onCreate. Before that, getContext returns null and getPreferences throws a
     * NullPointerException.
     */
    private static Context context;

    /**
     * Assigned in attachBaseContext, which runs before onCreate, so onConfigurationChanged can use
     * it without a null check.
     */
    public static LocaleManager localeManager;

    @Override
    public void onCreate() {
        super.onCreate();
        AlienDroid.init(this);
        // Publishing the application instance statically lets code without its own Context reach
        // preferences and resources for the life of the process.
        RestituicaoApplication.context = this;
        Fabric.with(this, new Crashlytics());

        //Cria os trackers do Google Analytics
        getTracker(TrackerName.APP_TRACKER);
        // As with the call above, the return value is ignored; the call only fills mTrackers so
        // that later getTracker calls return the cached tracker.
        getTracker(TrackerName.ECOMMERCE_TRACKER);
    }

    @Override
    protected void attachBaseContext(Context base) {
        localeManager = new LocaleManager(base);
        // The context returned by setLocale becomes the base context, so resources resolved
        // through the application use the managed locale from the start.
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the managed locale after each configuration change; unlike in
        // attachBaseContext, the returned context is discarded.
        localeManager.setLocale(this);
    }

    public static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file private to this app, and every call opens the same file,
        // named by TAG.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static Context getContext() {
        return context;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String[] getStoragePermissions() {
        return new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    //Mantém uma lista com os trackers do Google Analytics
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    //Tipos de trackers (os identificadores são definidos em xml/app_tracker.xml e xml/ecommerce_tracker.xml)
    public enum TrackerName {
        APP_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Lazily creates one tracker per TrackerName and caches it in mTrackers. The method is
     * synchronized so that two threads asking for the same name cannot both create and store a
     * tracker. Any name other than APP_TRACKER is built from R.xml.ecommerce_tracker, so a new
     * constant would also get that configuration unless this branch changes.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(R.xml.app_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);

            mTrackers.put(trackerId, t);

        }

        return mTrackers.get(trackerId);
    }

    /**
     * Each branch tests the exact pair of old and new versions, so it runs only for that one-step
     * upgrade, such as 4 to 5. Any other pair, including a jump such as 8 to 11, runs none of the
     * branches.
     */
    public void databaseUpgrade(@Observes DatabaseUpgrade databaseUpgrade) {
        //Atualizar de versão 1 para versão 2
        if (databaseUpgrade.getOldVersion() == 1 && databaseUpgrade.getNewVersion() == 2) {
            // Creates the SituacaoCadastralCPF, Restituicao, Token and Quiz tables from their
            // model classes. Quiz.insert then runs against the upgrade's database only after the
            // Quiz table exists.
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(SituacaoCadastralCPF.class));
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Restituicao.class));
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Token.class));
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
        }
        //atualizar de versão 2 para versão 3
        else if (databaseUpgrade.getOldVersion() == 2 && databaseUpgrade.getNewVersion() == 3) {
            // Statement order matters here: each getSQLCreateTable call follows the DROP_ constant
            // executed just before it for the same model, and Quiz.insert follows the Quiz create.
            databaseUpgrade.getDatabase().execSQL(Constantes.ALTER_AVALIACAO);
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_CPF);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(SituacaoCadastralCPF.class));
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_RESTITUICAO);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Restituicao.class));
            databaseUpgrade.getDatabase().execSQL(Quiz.DROP_QUIZ);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_PERGUNTAO);
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_PERGUNTAS);
        }
        //atualizar de versão 3 para versão 4
        else if (databaseUpgrade.getOldVersion() == 3 && databaseUpgrade.getNewVersion() == 4) {
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_PERGUNTAO);
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_PERGUNTAS);
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_DEC);
        }
        //atualizar de versão 4 para versão 5
        else if (databaseUpgrade.getOldVersion() == 4 && databaseUpgrade.getNewVersion() == 5) {
            // The steps from 4 to 5, 7 to 8, 8 to 9 and 9 to 10 repeat the same Quiz refresh: run
            // Quiz.DROP_QUIZ, recreate the table from the model, then call Quiz.insert on the same
            // database.
            databaseUpgrade.getDatabase().execSQL(Quiz.DROP_QUIZ);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
        }
        //atualizar de versão 5 para versão 6
        else if (databaseUpgrade.getOldVersion() == 5 && databaseUpgrade.getNewVersion() == 6) {
            databaseUpgrade.getDatabase().execSQL(Constantes.DROP_DEC);
            databaseUpgrade.getDatabase().execSQL(Constantes.ALTER_CPF);
        }
        //atualizar de versão 6 para versão 7
        else if (databaseUpgrade.getOldVersion() == 6 && databaseUpgrade.getNewVersion() == 7) {
            // Runs the two Avaliacao ALTER statements, creates the AvaliacaoServico table and
            // fills it through insertAvaliacaoServico, then runs the two Restituicao ALTER
            // statements.
            databaseUpgrade.getDatabase().execSQL(Avaliacao.ALTER_VERSION_APP_AVALIACAO);
            databaseUpgrade.getDatabase().execSQL(Avaliacao.ALTER_VERSION_CODE_AVALIACAO);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(AvaliacaoServico.class));
            insertAvaliacaoServico(databaseUpgrade.getDatabase());
            databaseUpgrade.getDatabase().execSQL(Restituicao.ALTER_ACOMPANHAMENTO);
            databaseUpgrade.getDatabase().execSQL(Restituicao.ALTER_NAO_LIDO);
        }
        //atualizar de versão 7 para versão 8
        else if (databaseUpgrade.getOldVersion() == 7 && databaseUpgrade.getNewVersion() == 8) {
            databaseUpgrade.getDatabase().execSQL(Quiz.DROP_QUIZ);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
        }
        //atualizar de versão 8 para versão 9
        else if (databaseUpgrade.getOldVersion() == 8 && databaseUpgrade.getNewVersion() == 9) {
            databaseUpgrade.getDatabase().execSQL(Quiz.DROP_QUIZ);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
            // AvaliacaoServico is reseeded only after DROP_SERVICO_AVALIACAO and a fresh create,
            // because each call to insertAvaliacaoServico executes all twelve inserts again.
            databaseUpgrade.getDatabase().execSQL(AvaliacaoServico.DROP_SERVICO_AVALIACAO);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(AvaliacaoServico.class));
            insertAvaliacaoServico(databaseUpgrade.getDatabase());
        }
        //atualizar de versão 9 para versão 10
        else if (databaseUpgrade.getOldVersion() == 9 && databaseUpgrade.getNewVersion() == 10) {
            databaseUpgrade.getDatabase().execSQL(Quiz.DROP_QUIZ);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Quiz.class));
            Quiz.insert(databaseUpgrade.getDatabase(), getBaseContext());
        }
        //atualizar de versão 10 para versão 11
        else if (databaseUpgrade.getOldVersion() == 10 && databaseUpgrade.getNewVersion() == 11) {
            // Creates the table for the Requerimento model, then drops, recreates and reseeds
            // AvaliacaoServico exactly as in the step from 8 to 9.
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(Requerimento.class));
            databaseUpgrade.getDatabase().execSQL(AvaliacaoServico.DROP_SERVICO_AVALIACAO);
            databaseUpgrade.getDatabase().execSQL(Model.getSQLCreateTable(AvaliacaoServico.class));
            insertAvaliacaoServico(databaseUpgrade.getDatabase());
        }
    }

    /**
     * Runs for a newly created database and only writes seed rows for Quiz and AvaliacaoServico;
     * it issues no create statements of its own.
     */
    public void databaseCreated(@Observes DatabaseCreated databaseCreated) {
        Quiz.insert(databaseCreated.getDatabase(), getBaseContext());
        insertAvaliacaoServico(databaseCreated.getDatabase());
    }

    /**
     * Executes twelve INSERT statements by appending a VALUES clause to
     * AvaliacaoServico.INSERT_SERVICO_AVALIACAO. Each row holds a service label, two NULL columns
     * and an integer from 1 to 12 in order. The labels are literal SQL text, so a label containing
     * an apostrophe would need it doubled.
     */
    public void insertAvaliacaoServico(final SQLiteDatabase db) {
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Consulta CPF', NULL, NULL, 1)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Consulta Restituição', NULL, NULL, 2)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Inscrição CPF 1ª via', NULL, NULL, 3)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Regularização de suspensos', NULL, NULL, 4)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Perguntas e Respostas', NULL, NULL, 5)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Quiz', NULL, NULL, 6)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Cálculo do Imposto', NULL, NULL, 7)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Cronograma de lotes', NULL, NULL, 8)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Página da IRPF', NULL, NULL, 9)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Unidades da RFB', NULL, NULL, 10)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Página da RFB', NULL, NULL, 11)");
        db.execSQL(AvaliacaoServico.INSERT_SERVICO_AVALIACAO + " VALUES ('Pedidos de Isenção', NULL, NULL, 12)");
    }

    /**
     * Reads data, hora, cpf, exercicio and protocolo from the extras and updates one stored
     * record. If cpf, exercicio, data and hora are all present, a Restituicao is updated and
     * protocolo is ignored. Otherwise, if protocolo, data and hora are present, a Requerimento is
     * updated. With a null Bundle or a missing required key, nothing changes.
     */
    public static void updateAcompanhado(Bundle extras) {

        if (extras != null) {
            String data = extras.getString("data");
            String hora = extras.getString("hora");
            String cpf = extras.getString("cpf");
            String exercicio = extras.getString("exercicio");
            String protocolo = extras.getString("protocolo");

            try {
                if (cpf != null
                        && exercicio != null
                        && data != null
                        && hora != null) {
                    // The Restituicao gets naoLido set to 1 and a dataConsulta parsed from data
                    // and hora joined by one space, so data D and hora H become "D H". Whether
                    // parsing succeeds depends on the format DataUtil.parseDateTime accepts.
                    Restituicao restituicao = Restituicao.obterAcompanhado(cpf, exercicio);
                    restituicao.naoLido = 1;
                    restituicao.dataConsulta = DataUtil.parseDateTime(data + " " + hora);

                    restituicao.save();

                } else if (protocolo != null
                        && data != null
                        && hora != null) {
                    // Unlike the Restituicao branch, this one stores data and hora unparsed, as
                    // two separate strings.
                    Requerimento requerimento = Requerimento.obterAcompanhado(protocolo);
                    requerimento.naoLido = 1;
                    requerimento.dataConsulta = data;
                    requerimento.horaConsulta = hora;

                    requerimento.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
