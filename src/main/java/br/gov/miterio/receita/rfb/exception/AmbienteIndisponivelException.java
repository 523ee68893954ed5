package br.gov.miterio.receita.rfb.exception;

/**
 * O serviço não respondeu ou devolveu o código 99 (ambiente indisponível).
 */
public class AmbienteIndisponivelException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
