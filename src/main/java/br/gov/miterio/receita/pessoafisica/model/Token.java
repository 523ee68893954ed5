/*
 * Active-record model storing a cpf with its apelido and token. palavraChave is transient and not
 * persisted.
 */
package br.gov.miterio.receita.pessoafisica.model;

import com.alienlabz.activerecord.Model;
import com.alienlabz.annotation.Transient;

import java.io.Serializable;

public class Token extends Model implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	public String cpf;

	public String apelido;

	public String token;

	@Transient
	public String palavraChave;

}
