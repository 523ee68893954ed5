/*
 * Serializable parameter holder extending ParametroPadrao whose five public fields are all
 * Strings, including so, which ConsultaRequerimentoParam holds as an Integer.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class ConsultaRestituicaoParam extends ParametroPadrao implements Serializable {
    public String cpf;
    public String exercicio;
    public String idDispositivo;
    public String operacao;
    public String so;
}
