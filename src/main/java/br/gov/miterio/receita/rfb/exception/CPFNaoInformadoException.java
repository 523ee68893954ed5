package br.gov.miterio.receita.rfb.exception;

/**
 * Nenhum CPF foi informado.
 */
public class CPFNaoInformadoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
