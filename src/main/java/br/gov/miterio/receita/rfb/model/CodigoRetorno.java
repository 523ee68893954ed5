package br.gov.miterio.receita.rfb.model;

/**
 * Códigos de retorno dos serviços REST.
 */
public enum CodigoRetorno {

    OK("00"),
    // parâmetros ausentes ou inválidos, ou operação inválida
    ERRO_01("01"),
    // sem permissão de acesso (token ausente ou desconhecido)
    ERRO_02("02"),
    // nenhum registro encontrado
    ERRO_03("03"),
    // serviço indisponível
    ERRO_99("99");

    private final String value;

    CodigoRetorno(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
