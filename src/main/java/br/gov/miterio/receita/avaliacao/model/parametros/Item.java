/*
 * One named item and its score, a boxed Float that may be null.
 */
package br.gov.miterio.receita.avaliacao.model.parametros;

public class Item {

	public String item;

	public Float nota;

}
