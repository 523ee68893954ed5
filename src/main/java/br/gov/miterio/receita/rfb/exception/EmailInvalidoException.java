package br.gov.miterio.receita.rfb.exception;

/**
 * O e-mail informado não tem um formato válido.
 */
public class EmailInvalidoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
