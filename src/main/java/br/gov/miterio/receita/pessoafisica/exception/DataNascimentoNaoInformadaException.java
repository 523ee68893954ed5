package br.gov.miterio.receita.pessoafisica.exception;

/**
 * Nenhuma data de nascimento foi informada.
 */
public class DataNascimentoNaoInformadaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

}
