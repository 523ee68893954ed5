package br.gov.miterio.receita.rfb.exception;

/**
 * O serviço não encontrou registro para os dados informados (código 03).
 */
public class NenhumRegistroEncontradoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
