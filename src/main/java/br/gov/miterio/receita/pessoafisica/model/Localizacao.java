/*
 * Models a service location as five display strings and supplies a fixed sample list.
 * consultarLocalizacaoAtual takes no position input and returns the same two hard-coded entries
 * each time. Addresses embed <br/> line breaks, so the view must render HTML. Distances are
 * preformatted text with a comma decimal, so they cannot be sorted numerically without parsing.
 */
package br.gov.miterio.receita.pessoafisica.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representa um objeto Localização dentro do sistema.
 */
public class Localizacao implements Serializable {

    private static final long serialVersionUID = 1L;

    public String titulo;

    public String distancia;

    public String titular;

    public String endereco;

    public String horario;


    /**
     * Construtor padrão
     *
     * @param titulo
     * @param distancia
     * @param titular
     * @param endereco
     * @param horario
     */
    public Localizacao(String titulo, String distancia, String titular, String endereco, String horario) {
        this.titulo = titulo;
        this.distancia = distancia;
        this.titular = titular;
        this.endereco = endereco;
        this.horario = horario;
    }

    /**
     * Each call builds a new list, so a caller may change it without affecting other callers.
     */
    public static List<Localizacao> consultarLocalizacaoAtual() {
        List<Localizacao> localizacoes = new ArrayList<>();

        Localizacao localizacao;
        localizacao = new Localizacao("CAC RJO I – Tijuca", "12,3 km", "Helena Costa Ramos"
                , "Rua Pereira Nunes, nº 419 - Vila Isabel<br/>20541-022<br/>Rio de Janeiro – RJ"
                , "Das 09:00 às 17:00");

        localizacoes.add(localizacao);

        localizacao = new Localizacao("CAC RJO I – Laranjeiras", "18,5 km", "Carlos Mendes"
                , "Rua das Laranjeiras, 28 térreo - " + "" +
                "Laranjeiras<br/>22240-000<br/>Rio de Janeiro – RJ"
                , "Das 09:00 às 18h00");

        localizacoes.add(localizacao);

        return localizacoes;
    }

}
