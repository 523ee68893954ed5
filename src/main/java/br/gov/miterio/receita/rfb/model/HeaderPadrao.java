package br.gov.miterio.receita.rfb.model;

/**
 * Cabeçalho enviado em toda chamada REST; cada campo não nulo vai como um header HTTP de mesmo
 * nome.
 */
public class HeaderPadrao {

    public String aplicativo;
    public String versao;
    public String dispositivo;
    public String versaoApp;
    public String chave;

    public HeaderPadrao(String aplicativo, String versao, String dispositivo, String versaoApp) {
        this.aplicativo = aplicativo;
        this.versao = versao;
        this.dispositivo = dispositivo;
        this.versaoApp = versaoApp;
    }

    public HeaderPadrao(String aplicativo, String versao, String dispositivo, String versaoApp, String chave) {
        this(aplicativo, versao, dispositivo, versaoApp);
        this.chave = chave;
    }
}
