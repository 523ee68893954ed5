/*
 * Plain data holder for an evaluation: app, email, comment and scored features.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

import java.util.List;

public class AvaliacaoParam {

	public String aplicativo;

	public String so;

	public String email;

	public String comentario;

	public List<Funcionalidade> listFuncionalidade;

}
