/*
 * Provides guidance entries, each a title, HTML text and an optional link. obterOrientacoes
 * returns nine fixed topics about consulting and receiving a refund. Their texts use <br/>, <ul>,
 * <strong> and anchor tags, including tel: links, so the screen showing them must render HTML.
 * obterOrientacoesPedidosIsencao returns two entries whose text is empty and whose content is only
 * a link. Both methods build a new list on each call.
 */
package br.gov.miterio.receita.pessoafisica.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representa um objeto Orientação dentro do sistema.
 */
public class Orientacao implements Serializable {

    private static final long serialVersionUID = 1L;

    public String titulo;

    public String texto;

    /**
     * Set only by the three-argument constructor; entries made with two arguments keep it null.
     */
    public String link;


    /**
     * Construtor padrão
     *
     * @param titulo
     * @param texto
     */
    public Orientacao(String titulo, String texto) {
        // link is left null here, so code reading it must handle null.
        this.titulo = titulo;
        this.texto = texto;
    }

    public Orientacao(String titulo, String texto, String link) {
        this.titulo = titulo;
        this.texto = texto;
        this.link = link;
    }

    /**
     * Entries are added one at a time, so list order is insertion order, from "Exercícios
     * disponíveis" to "Declarantes no Exterior".
     */
    public static List<Orientacao> obterOrientacoes() {
        List<Orientacao> orientacoes = new ArrayList<>();

        Orientacao orientacao;
        orientacao = new Orientacao("Exercícios disponíveis",
                "Estão disponíveis para consulta informações sobre as restituições " +
                        "dos anos 1999 a até hoje.<br/>" +
                        "Mensalmente, são emitidos lotes para pagamento de restituição dos últimos cinco exercícios.<br/>" +
                        "Há lotes residuais referentes aos exercícios anteriores, que são liberados gradativamente.");

        orientacoes.add(orientacao);

        // The anchors here point both to a web address and to a tel: number, so link handling in
        // the view must accept both schemes.
        orientacao = new Orientacao("Formas de consulta",
                "<strong>A consulta restituição do IRPF poderá ser feita:</strong><br/>" +
                        "<ul>" +
                        "<li>Neste aplicativo, utilizando o serviço Restituição do IRPF</li>" +
                        "<li>Na página da Receita Federal do Brasil na internet, acessando o endereço <a href='http://www.receita.miterio.gov.br'>www.receita.miterio.gov.br</a></li>" +
                        "<li>Pelo ReceitaFone, ligando para o número <a href='tel:146'>146</a>.</li>" +
                        "</ul>"
        );

        orientacoes.add(orientacao);

        // The percent sign is written as the HTML entity &#37;, which only becomes "%" once parsed
        // as HTML.
        orientacao = new Orientacao("Atualização de valores",
                "Todas as restituições, quando liberadas, são atualizadas pela taxa Selic.<br/>" +
                        "A atualização, das declarações de ajuste, compreenderá a variação da Selic " +
                        "de maio do exercício da declaração até o mês anterior ao recebimento do crédito, " +
                        "acrescido de 1&#37;.<br/>Uma vez colocado à disposição do contribuinte, " +
                        "o valor da restituição não sofrerá qualquer acréscimo, permanecerá fixo, " +
                        "independentemente da data em que o contribuinte receba " +
                        "a restituição.");

        orientacoes.add(orientacao);

        // Paragraphs are separated with a double <br/>, which gives a blank line when rendered as
        // HTML.
        orientacao = new Orientacao("Forma de restituição",
                "A restituição do IRPF será realizada, exclusivamente, mediante crédito em " +
                        "conta corrente bancária ou de poupança de titularidade do sujeito passivo.<br/><br/>" +
                        "Ao pleitear a restituição o requerente deverá indicar o banco, a agência " +
                        "e o número da conta corrente bancária ou de poupança de sua " +
                        "titularidade em que pretende seja efetuado o crédito.<br/><br/>" +
                        "No caso de conta conjunta, ambos os contribuintes podem indicá-la " +
                        "para o recebimento da restituição.");

        orientacoes.add(orientacao);

        orientacao = new Orientacao("Disponibilidade", "O tempo de permanência da restituição" +
                " na rede bancária, a disposição do contribuinte, é de 1(um) ano.<br/>" +
                "Após esse período, caso não seja resgatada, o contribuinte deverá solicitar" +
                " um Pedido de Pagamento de Restituição – PERES, na página da RFB, na internet.");

        orientacoes.add(orientacao);

        // The text holds three tel: anchors inline, each followed by a plain-text label in
        // parentheses.
        orientacao = new Orientacao("Valor liberado e não creditado", "Se houver, " +
                "na página da RFB, a informação da liberação da restituição, porém sem " +
                "o efetivo crédito em conta bancária (motivado por qualquer problema com o banco, " +
                "agência ou a conta-corrente informada), o contribuinte deverá solicitar " +
                "agendamento do crédito.<br/>Para isso, o mesmo deverá ligar para a " +
                "Central de Atendimento BB <a href='tel:4004-0001'>4004-0001</a> " +
                "(capitais); <a href='tel:0800-729-0001'>0800-729-0001</a> " +
                "(demais localidades); <a href='tel:0800-729-0088'>0800-729-0088</a>" +
                " (deficientes auditivos) ou entrar em contato, pessoalmente, com" +
                " qualquer agência do Banco do Brasil.");

        orientacoes.add(orientacao);

        // Plain text with no HTML tags; it renders the same whether or not HTML is parsed.
        orientacao = new Orientacao("Contribuinte menor de idade", "Na hipótese de " +
                "restituição para contribuinte menor de idade, o pagamento será efetuado" +
                " a um dos pais, que deverá apresentar autorização do cônjuge ou certidão de " +
                "óbito, se este for falecido, ou, ainda, ao tutor, que deverá apresentar " +
                "termo de tutela.");

        orientacoes.add(orientacao);

        // Two paragraphs split by a double <br/>, one for each case of the estate.
        orientacao = new Orientacao("Contribuinte falecido", "Havendo, além da restituição," +
                " outros bens a inventariar: o pagamento somente será liberado pelo banco" +
                " à pessoa designada em alvará judicial ou por escritura pública.<br/><br/>" +
                "Não havendo outros bens sujeitos a inventário ou arrolamento: o herdeiro" +
                " deverá procurar a unidade local da Receita Federal do Brasil, de seu município," +
                " onde a autoridade fiscal determinará a quem pagar a restituição.");

        orientacoes.add(orientacao);


        orientacao = new Orientacao("Declarantes no Exterior", "O declarante no " +
                "exterior deve indicar a conta bancária de sua titularidade, " +
                "em qualquer banco no Brasil autorizado pela RFB a efetuar a restituição.<br/>" +
                "Caso o contribuinte não possua conta bancária no Brasil, deve nomear " +
                "um procurador no Brasil para receber a sua restituição. O procurador, " +
                "munido de procuração pública, deve comparecer a uma agência do " +
                "Banco do Brasil e indicar uma conta de sua titularidade, em qualquer " +
                "banco, para que seja feito o respectivo crédito."
        );

        orientacoes.add(orientacao);


        // Always nine entries.
        return orientacoes;
    }

    /**
     * Each entry passes "" as text and carries its content in link, so a view that shows only text
     * would show nothing for these.
     */
    public static List<Orientacao> obterOrientacoesPedidosIsencao() {
        List<Orientacao> orientacoes = new ArrayList<>();

        Orientacao orientacao;
        orientacao = new Orientacao("Taxistas",
                "",
                "http://receita.economia.gov.br/interface/lista-de-servicos/isencao/taxista"
        );

        orientacoes.add(orientacao);

        orientacao = new Orientacao("Pessoas com Deficiência",
                "",
                "http://receita.economia.gov.br/interface/lista-de-servicos/isencao/deficiente-autista"
        );

        orientacoes.add(orientacao);

        // Always two entries.
        return orientacoes;
    }
}
