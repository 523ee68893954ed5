/*
 * Builds the fixed catalogs of service entries, where each Servico pairs an icon resource, a title
 * and a description with a tipo that says how the service is opened, plus the target data that
 * tipo needs. APP entries carry an activity class and at most one extra key/value pair, WEB
 * entries carry a link, and OUTRO_APP entries carry a package name with a relative activity name.
 * Four static methods each return a newly built list for one group: CPF, IRPF, other services, and
 * one web page per federative unit for RFB service units. Nothing is cached or shared between
 * calls, so callers own the list they get.
 */
package br.gov.miterio.receita.pessoafisica.model;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.ui.activity.CalculoImpostoActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoCPFActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.HistoricoRestituicaoActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.OutrosServicosActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.PedidosIsencaoActivity;
import br.gov.miterio.receita.pessoafisica.ui.activity.QuizActivity;
import br.gov.miterio.receita.pessoafisica.util.Constantes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and mutable, and no constructor checks that the fields set match tipo. Fields
 * a constructor does not set stay null, or 0 for icone. Serializing an instance also writes cls,
 * which works because Class is itself Serializable.
 */
public class Servico implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized entries readable across builds as long as field
     * changes stay compatible. Without it, Java derives the value from the class shape, so any
     * edit would reject older streams.
     */
    private static final long serialVersionUID = 1L;

    // Values for tipo: how the service is opened
    public static final int APP = 1;
    public static final int WEB = 2;
    /**
     * For OUTRO_APP entries, the code below fills packageApp and activityApp and leaves link and
     * cls null.
     */
    public static final int OUTRO_APP = 3;

    /**
     * Holds a drawable resource id; it is 0 for entries built with the three-argument constructor,
     * such as every federative unit entry.
     */
    public int icone;
    public String nome;
    public String descricao;
    /**
     * Any int is stored as given; only APP, WEB and OUTRO_APP appear in the shown catalogs.
     */
    public int tipo;
    public String link;
    public String packageApp;
    public String activityApp;
    /**
     * Set only by the constructors that take a Class argument, which in the catalogs are always
     * APP entries.
     */
    public Class<?> cls;
    /**
     * Set together with extraValue only by the seven-argument constructor; everywhere else both
     * are null.
     */
    public String extraField;
    public String extraValue;

    /**
     * Every other constructor reaches this one, directly or through another constructor, so these
     * four fields are always assigned.
     */
    public Servico(int icone, String nome, String descricao, int tipo) {
        super();
        this.icone = icone;
        this.nome = nome;
        this.descricao = descricao;
        this.tipo = tipo;
    }

    public Servico(int icone, String nome, String descricao, int tipo, String link) {
        this(icone, nome, descricao, tipo);
        this.link = link;
    }

    /**
     * Used for name-only entries. It passes icon 0 and a null descricao, so code that shows
     * descricao must accept null.
     */
    public Servico(String nome, int tipo, String link) {
        this(0, nome, null, tipo, link);
    }

    /**
     * This overload and the link overload differ only in the fifth parameter type, so a call with
     * a literal null there does not compile as it is ambiguous. A typed null, or a cast, picks one
     * of them.
     */
    public Servico(int icone, String nome, String descricao, int tipo, Class<?> cls) {
        this(icone, nome, descricao, tipo);
        this.cls = cls;
    }

    public Servico(
            int icone, String nome, String descricao, int tipo, Class<?> cls, String extraField, String extraValue) {
        // Chains through the Class constructor so cls is set before the single extra key/value
        // pair is stored. Only one pair can be carried.
        this(icone, nome, descricao, tipo, cls);
        this.extraField = extraField;
        this.extraValue = extraValue;
    }

    /**
     * The entries below give activityApp without the package prefix, for example
     * "ui.activity.IrpfCordovaActivity" with packageApp "br.gov.miterio.receita.irpf", so the two
     * are only meaningful together.
     */
    public Servico(int icone, String nome, String descricao, int tipo, String packageApp, String activityApp) {
        // Six arguments with two trailing Strings select this constructor, while five arguments
        // ending in a String select the link constructor. Swapping the two Strings compiles but
        // targets the wrong component.
        this(icone, nome, descricao, tipo);
        this.packageApp = packageApp;
        this.activityApp = activityApp;
    }

    /**
     * List order is the order of the add calls below. All entries but the first are WEB pages.
     */
    public static List<Servico> obterServicosCPF() {
        List<Servico> servicos = new ArrayList<>();
        // The only CPF entry served inside this app, through an activity class instead of a link.
        servicos.add(new Servico(R.drawable.dashboard_cpf, "Consulta e 2ª via CPF",
                "Consulte e gere seu cartão CPF", APP, HistoricoCPFActivity.class));
        servicos.add(new Servico(R.drawable.dashboard_inscricaovia, "Inscrição CPF 1ª via",
                "Somente se possui título de eleitor", WEB,
                "https://www.receita.miterio.gov.br/Aplicacoes/SSL/ATCTA/CPF/InscricaoPublica/inscricao.asp"));
        servicos.add(new Servico(R.drawable.dashboard_regularizacao, "Regularização de Suspensos",
                "Complementação de dados cadastrais", WEB,
                "https://www.receita.miterio.gov.br/Aplicacoes/SSL/ATCTA/cpf/regularizar/Default.asp"));
        servicos.add(new Servico(R.drawable.dashboard_perguntasresposta, "Perguntas e Respostas",
                "Principais dúvidas sobre o CPF", WEB,
                "http://receita.economia.gov.br/orientacao/tributaria/cadastros/cadastro-de-pessoas-fisicas-cpf/assuntos-relacionados/perguntas-e-respostas"));
        return servicos;
    }

    /**
     * Mixes all three tipos: three in-app activities, two web pages and three entries in another
     * package.
     */
    public static List<Servico> obterServicosIRPF() {
        List<Servico> servicos = new ArrayList<>();
        servicos.add(new Servico(R.drawable.dashboard_restituicao, "Consulta Restituição",
                "Acompanhe sua restituição IRPF", APP, HistoricoRestituicaoActivity.class));
        servicos.add(new Servico(R.drawable.dashboard_quiz, "Quiz",
                "Teste de conhecimentos do IRPF", APP, QuizActivity.class));
        servicos.add(new Servico(R.drawable.dashboard_calculo_imposto, "Cálculo do Imposto",
                "Calcule o IRPF mensal e anual", APP, CalculoImpostoActivity.class));
        servicos.add(new Servico(R.drawable.dashboard_cronogramalotes, "Cronograma de Lotes",
                "Visualize os lotes de restituição", WEB,
                "http://receita.economia.gov.br/orientacao/tributaria/restituicao-ressarcimento-reembolso-e-compensacao/restituicao/irpf/lotes/cronograma/"));
        servicos.add(new Servico(R.drawable.dashboard_pagirpf, "Página do IRPF",
                "Acesse informações sobre o IRPF", WEB,
                "http://receita.economia.gov.br/interface/cidadao/irpf/2019"));
        // The three OUTRO_APP entries share one packageApp and differ only in activityApp, so a
        // change to that package name must be made in all three.
        servicos.add(new Servico(R.drawable.dashboard_declaracao, "Meu Imposto de Renda",
                "Preencha, transmita e consulte sua declaração", OUTRO_APP,
                "br.gov.miterio.receita.irpf", "ui.activity.IrpfCordovaActivity"));
        servicos.add(new Servico(R.drawable.dashboard_perguntas, "Perguntão IRPF",
                "Principais dúvidas sobre o IRPF", OUTRO_APP, "br.gov.miterio.receita.irpf",
                "ui.activity.PerguntasTopicoActivity"));
        servicos.add(new Servico(R.drawable.dashboard_acompanhar, "Acompanhar Declaração",
                "Acompanhar o processamento da declaração IRPF", OUTRO_APP,
                "br.gov.miterio.receita.irpf",
                "ui.activity.HistoricoAcompanharDeclaracaoActivity"));
        return servicos;
    }

    /**
     * Holds one entry of each mechanism plus a second APP entry. It is the only group that uses
     * the extra key/value pair.
     */
    public static List<Servico> obterServicosOutros() {
        List<Servico> servicos = new ArrayList<>();
        servicos.add(new Servico(R.drawable.dashboard_consulta_cnpj, "Consulta CNPJ",
                "Consulte e gere comprovante de inscrição", OUTRO_APP,
                "br.gov.miterio.receita.pessoajuridica", "ui.activity.HistoricoCNPJActivity"));
        // The extra pair has key "tela" and value Constantes.TELA_UNIDADES_RFB, and it is stored
        // alongside OutrosServicosActivity.class for this entry.
        servicos.add(new Servico(R.drawable.dashboard_unidaderfb, "Unidades da RFB",
                "Endereços das unidades", APP, OutrosServicosActivity.class, "tela", Constantes.TELA_UNIDADES_RFB));
        servicos.add(new Servico(R.drawable.dashboard_pagrfb, "Página da RFB",
                "Acesse a página RFB na internet", WEB, "http://receita.economia.gov.br/"));
        servicos.add(new Servico(R.drawable.dashboard_pedidos_isencao, "Pedidos de Isenção",
                "Acompanhe seu pedido de isenção IPI/IOF", APP, PedidosIsencaoActivity.class));
        return servicos;
    }

    /**
     * Builds 27 WEB entries, one for each state and one for the Distrito Federal, all with icon 0
     * and a null description. Each link is one shared prefix joined to a hand-written slug, for
     * example "Espírito Santo" gives the slug "espirito-santo". The slug is not derived from nome,
     * so renaming an entry does not change its link.
     */
    public static List<Servico> obterServicosUnidadesRFB() {
        List<Servico> servicos = new ArrayList<>();
        servicos.add(new Servico("Acre", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "acre"));
        servicos.add(new Servico("Alagoas", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "alagoas"));
        servicos.add(new Servico("Amapá", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "amapa"));
        servicos.add(new Servico("Amazonas", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "amazonas"));
        servicos.add(new Servico("Bahia", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "bahia"));
        servicos.add(new Servico("Ceará", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "ceara"));
        servicos.add(new Servico("Distrito Federal", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "distrito-federal"));
        servicos.add(new Servico("Espírito Santo", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "espirito-santo"));
        servicos.add(new Servico("Goiás", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "goias"));
        servicos.add(new Servico("Maranhão", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "maranhao"));
        servicos.add(new Servico("Mato Grosso", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "mato-grosso"));
        servicos.add(new Servico("Mato Grosso do Sul", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "mato-grosso-do-sul"));
        servicos.add(new Servico("Minas Gerais", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "minas-gerais"));
        servicos.add(new Servico("Pará", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "para"));
        servicos.add(new Servico("Paraíba", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "paraiba"));
        servicos.add(new Servico("Paraná", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "parana"));
        servicos.add(new Servico("Pernambuco", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "pernambuco"));
        servicos.add(new Servico("Piauí", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "piaui"));
        servicos.add(new Servico("Rio de Janeiro", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "rio-de-janeiro"));
        servicos.add(new Servico("Rio Grande do Norte", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "rio-grande-do-norte"));
        servicos.add(new Servico("Rio Grande do Sul", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "rio-grande-do-sul"));
        servicos.add(new Servico("Rondônia", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "rondonia"));
        servicos.add(new Servico("Roraima", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "roraima"));
        servicos.add(new Servico("Santa Catarina", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "santa-catarina"));
        servicos.add(new Servico("São Paulo", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "sao-paulo"));
        servicos.add(new Servico("Sergipe", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "sergipe"));
        // This slug is written as "tocantins-1" and is not the plain lowercase name, so the
        // pattern of the other entries cannot be used to rebuild it.
        servicos.add(new Servico("Tocantins", WEB, "http://receita.economia.gov.br/contato/unidades-de-atendimento/" + "tocantins-1"));
        return servicos;
    }
}
