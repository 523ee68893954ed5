package br.gov.miterio.receita.rfb.exception;

/**
 * O CPF informado não passa na verificação dos dígitos.
 */
public class CPFInvalidoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
