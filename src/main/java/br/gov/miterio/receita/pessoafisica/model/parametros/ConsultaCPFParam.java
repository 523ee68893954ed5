/*
 * Serializable parameter holder extending ParametroPadrao whose public String fields carry a cpf
 * and a dataNascimento.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ConsultaCPFParam extends ParametroPadrao implements Serializable {
    public String cpf;
    public String dataNascimento;
}
