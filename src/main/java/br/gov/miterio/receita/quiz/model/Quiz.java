/*
 * Active-record model for quiz questions kept in a local Quiz table. insert fills the table from
 * an asset file, one INSERT per line. obterPerguntas draws a random set by difficulty: four easy,
 * four medium and two hard, matching the ten of MAX_PERGUNTAS_QUIZ. The @Transient fields, the
 * user's answer and the constants, are not among the inserted columns.
 */
package br.gov.miterio.receita.quiz.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.List;

public class Quiz extends Model implements Serializable {
	public String pergunta;
	public String alternativa1;
	public String alternativa2;
	public String alternativa3;
	public String explicacao;
	public String respostaCorreta;
	public String dificuldade;
	public String categoria;
	@Transient
	public String respostaUsuario;

	@Transient
	private static final String SELECT_QUIZ = "SELECT * FROM Quiz WHERE dificuldade = ? ORDER BY random() LIMIT ?";
	@Transient
	public static final String ID_NIVEL_FACIL = "F";
	@Transient
	public static final String LIMIT_NIVEL_FACIL = "4";
	@Transient
	public static final String PESO_NIVEL_FACIL = "0.75";
	@Transient
	public static final String ID_NIVEL_MEDIO = "M";
	@Transient
	public static final String LIMIT_NIVEL_MEDIO = "4";
	@Transient
	public static final String PESO_NIVEL_MEDIO = "1";
	@Transient
	public static final String ID_NIVEL_DIFICIL = "D";
	@Transient
	public static final String LIMIT_NIVEL_DIFICIL = "2";
	@Transient
	public static final String PESO_NIVEL_DIFICIL = "1.5";

	@Transient
	public static final int MAX_PERGUNTAS_QUIZ = 10;

	public static List<Quiz> obterPerguntas() {
		// Each tier is a separate random draw, so the list runs easy, then medium, then hard; a
		// tier with fewer rows than its limit makes the list shorter than ten.
		List<Quiz> list = Quiz.createSQLQuery(Quiz.class, SELECT_QUIZ, ID_NIVEL_FACIL, LIMIT_NIVEL_FACIL);
		List<Quiz> list2 = Quiz.createSQLQuery(Quiz.class, SELECT_QUIZ, ID_NIVEL_MEDIO, LIMIT_NIVEL_MEDIO);
		List<Quiz> list3 = Quiz.createSQLQuery(Quiz.class, SELECT_QUIZ, ID_NIVEL_DIFICIL, LIMIT_NIVEL_DIFICIL);
		list.addAll(list2);
		list.addAll(list3);
		return list;
	}

	@Transient
	public static final String DROP_QUIZ = "DROP TABLE IF EXISTS Quiz";

	@Transient
	public static final String INSERT_QUIZ = "INSERT INTO Quiz (pergunta, alternativa1, alternativa2, alternativa3, explicacao, respostaCorreta, dificuldade, categoria)";

	public static String getDificuldade(String dificuldadePergunta) {
		// Only F and M, in either case, are matched; any other code, including an empty one, reads
		// as high difficulty, and null throws NullPointerException.
		if (dificuldadePergunta.equalsIgnoreCase(ID_NIVEL_FACIL)) {
			return "Dificuldade Baixa";
		} else if (dificuldadePergunta.equalsIgnoreCase(ID_NIVEL_MEDIO)) {
			return "Dificuldade Média";
		}
		return "Dificuldade Alta";
	}

	public static void insert(SQLiteDatabase db, Context context) {
		// Each non-blank line of quiz.txt holds the VALUES of one question
		InputStream is;
		try {
			is = context.getAssets().open("quiz.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().equals("")) {
					// Each line is pasted in as raw SQL values, so it must hold eight
					// comma-separated literals in the column order of INSERT_QUIZ.
					db.execSQL(Quiz.INSERT_QUIZ + " VALUES (" + line + ")");
				}
			}
			reader.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
