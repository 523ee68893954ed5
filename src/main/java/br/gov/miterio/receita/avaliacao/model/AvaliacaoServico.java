/*
 * Stores each service's navigation-ease and clarity ratings with a display order as rows of the
 * AvaliacaoServico SQL table, and lists them sorted by that order.
 */
package br.gov.miterio.receita.avaliacao.model;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.util.List;

public class AvaliacaoServico extends Model {

	@Transient
	public static final String DROP_SERVICO_AVALIACAO = "DROP TABLE IF EXISTS AvaliacaoServico";

	@Transient
	public static final String CREATE_SERVICO_AVALIACAO = "CREATE TABLE AvaliacaoServico("
			+ "_id INTEGER PRIMARY KEY,"
			+ "servico TEXT collate nocase,"
			+ "ratingClarezaInformacoes REAL collate nocase,"
			+ "ratingFacilidadeNavegacao REAL collate nocase,"
			+ "ordem INTEGER"
			+ ")";
	
	@Transient
	public static final String INSERT_SERVICO_AVALIACAO = "INSERT INTO AvaliacaoServico (servico, ratingClarezaInformacoes, ratingFacilidadeNavegacao, ordem)";
	
	public String servico;

	public Float ratingClarezaInformacoes;
	
	public Float ratingFacilidadeNavegacao;
	
	public int ordem;	
	
	private static final String TAG = "AvaliacaoServico";
			
	public static List<AvaliacaoServico> getServicos() {
		
		// The always-true condition lets the ORDER BY clause go in the where argument, so every
		// row is returned sorted by ordem ascending.
		return Model.where(AvaliacaoServico.class, "1=1 ORDER BY ordem ASC");
				
	}	

}
