package br.gov.miterio.receita.rfb.exception;

/**
 * Erro devolvido pelo serviço; getMessage traz a mensagem do servidor.
 */
public class ErroGenericoServidorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ErroGenericoServidorException(String mensagem) {
        super(mensagem);
    }

}
