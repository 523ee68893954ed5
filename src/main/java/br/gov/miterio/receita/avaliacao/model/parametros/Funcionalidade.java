/*
 * A named feature and the scored items grouped under it.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

import java.util.List;

public class Funcionalidade {

	public String funcionalidade;

	public List<Item> listItem;

}
