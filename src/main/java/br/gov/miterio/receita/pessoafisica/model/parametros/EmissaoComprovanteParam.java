/*
 * Serializable parameter holder extending ParametroPadrao with five public String fields (cpf,
 * dataNascimento, nome, nomeMae and tituloEleitor), each null until assigned.
 */
package br.gov.miterio.receita.pessoafisica.model.parametros;

import br.gov.miterio.receita.rfb.model.ParametroPadrao;

import java.io.Serializable;

public class EmissaoComprovanteParam extends ParametroPadrao implements Serializable {
    public String cpf;
    public String dataNascimento;
    public String nome;
    public String nomeMae;
    public String tituloEleitor;
}
