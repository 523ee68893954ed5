package br.gov.miterio.receita.pessoafisica.exception;

/**
 * Nenhum número de protocolo foi informado.
 */
public class NumeroProtocoloNaoInformadoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
