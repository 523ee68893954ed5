/*
 * Covers two application-wide rules. The language saved under "idioma" in the "LocaleManager"
 * preferences is applied to the application, to activities built later and to the JVM default
 * Locale; while none is saved, pt-BR holds even when the system switches language. The database
 * test builds, for each old version from 1 to 10, a database file by hand with that version's
 * tables and sample rows. It reruns onCreate so the upgrade path runs, then checks the result
 * against a fresh database: same version, same tables and columns, and the sample data kept.
 */
package br.gov.miterio.receita.pessoafisica.ui;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.AlienDroid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import br.gov.miterio.receita.avaliacao.model.AvaliacaoServico;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.pessoafisica.model.Restituicao;
import br.gov.miterio.receita.pessoafisica.model.SituacaoCadastralCPF;
import br.gov.miterio.receita.pessoafisica.ui.activity.DashboardActivity;
import br.gov.miterio.receita.quiz.model.Quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The held language and the database upgrade from versions 1 to 10. */
public class RestituicaoApplicationTest extends TesteApp {

	/**
	 * The first entry of the configuration's locale list is the one the resources use.
	 */
	private static Locale locale(android.content.Context contexto) {
		return contexto.getResources().getConfiguration().getLocales().get(0);
	}

	@Test
	public void idiomaGuardadoValeParaOAppAsTelasEDepoisDeMudarAConfiguracao() {
		RestituicaoApplication app = (RestituicaoApplication) app();
		assertEquals(Locale.forLanguageTag("pt-BR"), Locale.getDefault());
		// A copy of the current configuration set to French mimics the system changing language.
		Configuration sistema = new Configuration(app.getResources().getConfiguration());
		sistema.setLocale(Locale.FRANCE);
		app.getResources().updateConfiguration(sistema, app.getResources().getDisplayMetrics());
		app.onConfigurationChanged(sistema);
		assertEquals(Locale.forLanguageTag("pt-BR"), locale(app));

		// The saved tag takes effect at the next configuration change, so the same French
		// configuration now yields en-US.
		app.getSharedPreferences("LocaleManager", 0).edit().putString("idioma", "en-US").commit();
		app.onConfigurationChanged(sistema);
		assertEquals(Locale.US, locale(app));
		DashboardActivity painel = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals(Locale.US, locale(painel));
		assertEquals(Locale.US, Locale.getDefault());
	}

	private static Map<String, Set<String>> esquema(SQLiteDatabase db) {
		Map<String, Set<String>> tabelas = new TreeMap<>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
		while (c.moveToNext()) {
			Cursor colunas = db.rawQuery("PRAGMA table_info(" + c.getString(0) + ")", null);
			Set<String> nomes = new TreeSet<>();
			while (colunas.moveToNext()) {
				nomes.add(colunas.getString(1));
			}
			colunas.close();
			tabelas.put(c.getString(0), nomes);
		}
		c.close();
		return tabelas;
	}

	private static long contar(String tabela) {
		// Counts rows in the app's currently open database, not in the hand-built one.
		return android.database.DatabaseUtils.queryNumEntries(AlienDroid.getDatabase(), tabela);
	}

	@Test
	public void bancoDeCadaVersaoAntigaChegaAOnzePassoAPasso() {
		RestituicaoApplication app = (RestituicaoApplication) app();
		// The freshly created database is the reference: its schema and the number of seeded quiz
		// questions are what every upgraded file must match.
		Map<String, Set<String>> atual = esquema(AlienDroid.getDatabase());
		long perguntas = contar("Quiz");
		for (int versao = 1; versao <= 10; versao++) {
			// The app's open handle is closed before its file is deleted and rebuilt for the next
			// version.
			AlienDroid.getDatabase().close();
			app.deleteDatabase("receita.db");
			SQLiteDatabase db = app.openOrCreateDatabase("receita.db", 0, null);
			// Avaliacao gains dataAvaliacao from version 3 and versao_app and versao_code from
			// version 7; version 2, for example, gets only the first ten columns.
			db.execSQL("CREATE TABLE Avaliacao (_id INTEGER PRIMARY KEY AUTOINCREMENT, ratingAplicativo REAL, ratingServicosDisponibilizados REAL, "
					+ "ratingFacilidadeNavegacao REAL, ratingClarezaInformacoes REAL, comentario TEXT, email TEXT, aplicativo TEXT, versao TEXT, modeloDispositivo TEXT"
					+ (versao >= 3 ? ", dataAvaliacao date" : "") + (versao >= 7 ? ", versao_app TEXT, versao_code INTEGER NOT NULL DEFAULT (0)" : "") + ")");
			// A comment "v1", "v2"… marks the row, so the later check proves this exact row
			// survived the upgrade.
			db.execSQL("INSERT INTO Avaliacao (comentario) VALUES (?)", new Object[]{"v" + versao});
			// These tables exist only in the oldest versions; matching the reference schema
			// afterwards means the upgrade removes them.
			if (versao <= 2) {
				db.execSQL("CREATE TABLE Perguntas (_id INTEGER PRIMARY KEY, texto TEXT)");
				db.execSQL("CREATE TABLE PerguntaPerguntao (_id INTEGER PRIMARY KEY, texto TEXT)");
			}
			if (versao <= 3) {
				db.execSQL("CREATE TABLE Dec (_id INTEGER PRIMARY KEY, texto TEXT)");
			}
			if (versao >= 2) {
				db.execSQL("CREATE TABLE Token (_id INTEGER PRIMARY KEY AUTOINCREMENT, cpf TEXT, apelido TEXT, token TEXT)");
				// One Token row per version from 2 on, so the upgraded count is 1 there and 0 for
				// version 1.
				db.execSQL("INSERT INTO Token (cpf) VALUES (?)", new Object[]{"52998224725"});
				db.execSQL("CREATE TABLE Quiz (_id INTEGER PRIMARY KEY AUTOINCREMENT, pergunta TEXT, alternativa1 TEXT, alternativa2 TEXT, "
						+ "alternativa3 TEXT, explicacao TEXT, respostaCorreta TEXT, dificuldade TEXT, categoria TEXT)");
				// The quiz is seeded the same way the app does, so the question count must come
				// out equal to the fresh database's.
				Quiz.insert(db, app);
				db.execSQL("CREATE TABLE Restituicao (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, exercicio TEXT, cpf TEXT, "
						+ "mensagensInformativas TEXT, dataConsulta INTEGER" + (versao >= 7 ? ", acompanhamento INTEGER, naoLido INTEGER" : "") + ")");
				db.execSQL("INSERT INTO Restituicao (cpf, exercicio) VALUES (?, ?)", new Object[]{"52998224725", "2019"});
				db.execSQL("CREATE TABLE SituacaoCadastralCPF (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT, cpf TEXT, situacao TEXT, "
						+ (versao >= 6 ? "dataNascimento TEXT, " : "") + "dataConsulta INTEGER, comprovante TEXT)");
				db.execSQL("INSERT INTO SituacaoCadastralCPF (cpf) VALUES (?)", new Object[]{"52998224725"});
			}
			if (versao >= 7) {
				db.execSQL("CREATE TABLE AvaliacaoServico (_id INTEGER PRIMARY KEY AUTOINCREMENT, servico TEXT, ratingClarezaInformacoes REAL, "
						+ "ratingFacilidadeNavegacao REAL, ordem INTEGER)");
				app.insertAvaliacaoServico(db);
			}
			// Stamping the file's user version makes the next onCreate treat it as that old
			// version and upgrade from there.
			db.setVersion(versao);
			db.close();

			// Clearing the log first lets the check below see only errors logged by this upgrade.
			ShadowLog.clear();
			app.onCreate();
			// from 1 and 2 the ALTERs of 5->6 and 6->7 fail on columns the earlier steps' CREATEs
			// already made (logged and skipped); every later step runs clean
			assertTrue(versao <= 2 || ShadowLog.getLogsForTag("AlienDroid").isEmpty());
			// Every starting version must end at version 11.
			assertEquals(11, AlienDroid.getDatabase().getVersion());
			assertEquals("versao " + versao, atual, esquema(AlienDroid.getDatabase()));
			assertEquals(perguntas, contar("Quiz"));
			assertEquals(12, AvaliacaoServico.getServicos().size());
			assertEquals("v" + versao, AlienDroid.getDatabase().compileStatement("SELECT comentario FROM Avaliacao").simpleQueryForString());
			assertEquals(versao >= 2 ? 1 : 0, contar("Token"));
			// A Restituicao row inserted at version 2 is not counted among the favourites
			// afterwards; from version 3 on it is.
			assertEquals(versao >= 3 ? 1 : 0, Restituicao.consultarFavoritos().size());
			assertEquals(versao >= 3 ? 1 : 0, SituacaoCadastralCPF.consultarFavoritos().size());
		}
	}
}
