package br.gov.miterio.receita.rfb.exception;

/**
 * O serviço não respondeu a tempo.
 */
public class TimeoutException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
