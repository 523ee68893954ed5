/*
 * Result holder extending RetornoPadrao with eight public String fields, among them cpf, nome,
 * dataNascimento, codigoControle and the emission date and hour.
 */
package br.gov.miterio.receita.pessoafisica.model.resultado;

import br.gov.miterio.receita.rfb.model.RetornoPadrao;

public class EmitirComprovanteResult extends RetornoPadrao {
    public String codigoControle;
    public String codigoEmissor;
    public String cpf;
    public String dataEmissao;
    public String dataNascimento;
    public String digitoVerificador;
    public String horaEmissao;
    public String nome;
}
