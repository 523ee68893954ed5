/*
 * Serializable holder that passes a list of quiz questions as one object.
 */
package br.gov.miterio.receita.quiz.model;

import java.io.Serializable;
import java.util.List;

public class QuizParam implements Serializable {
	public List<Quiz> listaPerguntas;
}
