/*
 * Holds per-year monetary constants (dependent, domestic employee contribution, education expense
 * and simplified deduction values) and loads tax bracket tables from Android string resources.
 * Each FaixaImposto is one bracket row with a start value, end value, aliquota and parcela.
 * getFaixasMensal and getFaixasAnual build four rows for a year by composing resource names,
 * reading each string through RestituicaoApplication's context and parsing it as BigDecimal. The
 * application context must therefore be available before they run. The static lists faixasMensal
 * and faixasAnual are replaced on every call, and the caller receives that new list.
 */
package br.gov.miterio.receita.pessoafisica.model;

import android.content.res.Resources;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;

import com.alienlabz.annotation.Transient;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FaixaImposto implements Serializable {

    /**
     * faixa and tipo are never set by the loaders in this class, so rows they build keep these at
     * 0.
     */
    public int faixa;
    public int tipo;
    public BigDecimal valor_inicial ;
    public BigDecimal valor_final ;
    public BigDecimal aliquota ;
    public BigDecimal parcela ;
    @Transient
    private static ArrayList<FaixaImposto> faixasMensal ;
    @Transient
    private static ArrayList<FaixaImposto> faixasAnual ;

   /**
    * Built from strings, so each BigDecimal holds the exact decimal value with scale 2, with none
    * of the rounding error a double literal would bring.
    */
   @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2012 = new BigDecimal("164.56");
   @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2013 = new BigDecimal("171.97");
   @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2014 = new BigDecimal("179.71");
   /**
    * 2015 is the only year with two monthly dependent values, prefixed T1 and T2 like the table
    * numbers used in monthly resource names.
    */
   @Transient
    public static final BigDecimal T1_VALOR_DEPENDENTE_MENSAL_2015 = new BigDecimal("179.71");
   @Transient
    public static final BigDecimal T2_VALOR_DEPENDENTE_MENSAL_2015 = new BigDecimal("189.59");
   @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2016 = new BigDecimal("189.59");
   @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2017 = new BigDecimal("189.59");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2018 = new BigDecimal("189.59");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_MENSAL_2019 = new BigDecimal("189.59");
    /**
     * Annual dependent values line up with twelve monthly ones: 12 × 164.56 = 1974.72, the 2013
     * annual figure, and 12 × 189.59 = 2275.08, the 2016 to 2019 figure.
     */
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2012 = new BigDecimal("1889.64");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2013 = new BigDecimal("1974.72");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2014 = new BigDecimal("2063.64");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2015 = new BigDecimal("2156.52");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2016 = new BigDecimal("2275.08");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2017 = new BigDecimal("2275.08");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2018 = new BigDecimal("2275.08");
    @Transient
    public static final BigDecimal VALOR_DEPENDENTE_ANUAL_2019 = new BigDecimal("2275.08");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2012 = new BigDecimal("866.60");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2013 = new BigDecimal("985.96");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2014 = new BigDecimal("1078.08");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2015 = new BigDecimal("1152.88");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2016 = new BigDecimal("1182.20");
    @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2017 = new BigDecimal("1093.77");
   @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2018 = new BigDecimal("1171.84");
   @Transient
    public static final BigDecimal VALOR_CONTRIBUICAO_EMPREGADO_DOMESTICO_2019 = new BigDecimal("1200.32");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2012 = new BigDecimal("2958.23");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2013 = new BigDecimal("3091.35");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2014 = new BigDecimal("3230.46");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2015 = new BigDecimal("3375.83");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2016 = new BigDecimal("3561.50");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2017 = new BigDecimal("3561.50");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2018 = new BigDecimal("3561.50");
    @Transient
    public static final BigDecimal VALOR_DESPESAS_INSTRUCAO_2019 = new BigDecimal("3561.50");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2012 = new BigDecimal("13916.36");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2013 = new BigDecimal("14542.60");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2014 = new BigDecimal("15197.02");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2015 = new BigDecimal("15880.89");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2016 = new BigDecimal("16754.34");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2017 = new BigDecimal("16754.34");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2018 = new BigDecimal("16754.34");
    @Transient
    public static final BigDecimal VALOR_DEDUCAO_SIMPLIFICADO_2019 = new BigDecimal("16754.34");
    

	public BigDecimal getValorInicial() {
        return valor_inicial;
    }

    public void setValorInicial(BigDecimal valor_inicial) {
        this.valor_inicial = valor_inicial;
    }

    public BigDecimal getValorFinal() {
        return valor_final;
    }

    public void setValoFinal(BigDecimal valor_final) {
        this.valor_final = valor_final;
    }

    public BigDecimal getAliquota() {
        return aliquota;
    }

    public void setAliquota(BigDecimal aliquota) {
        this.aliquota = aliquota;
    }

    public BigDecimal getParcela() {
        return parcela;
    }

    public void setParcela(BigDecimal parcela) {
        this.parcela = parcela;
    }

    public String calculaImpostoAnual(){
        
        return null;
    }

    public String calculaImpostoMensal(){
        
        return null;
    }

    /**
     * Defaults to table 1, so it reads resource names starting with "t1_".
     */
    public static ArrayList<FaixaImposto> getFaixasMensal(final int ano){
        return getFaixasMensal(ano,1);
    }

    /**
     * For each i from 1 to 4 it builds four names; for example ano 2019, tabela 2, i 3 gives
     * "t2_f3_faixa_mensal_inicio_2019". A missing name makes getIdentifier return 0, so getString
     * throws Resources.NotFoundException. A non-numeric string makes the BigDecimal constructor
     * throw NumberFormatException. In both cases the whole call fails instead of returning fewer
     * rows.
     */
    public static ArrayList<FaixaImposto> getFaixasMensal(final int ano,final int tabela) {
        faixasMensal = new ArrayList<FaixaImposto>();
        Resources resources = RestituicaoApplication.getContext().getResources();
        final String pkg = RestituicaoApplication.getContext().getPackageName();

        for (int i = 1; i <= 4; i++) {
          
            String NOME_FAIXA_INICIO = "t" + tabela + "_f" + i + "_faixa_mensal_inicio_" + ano;
            String NOME_FAIXA_FIM = "t" + tabela + "_f" + i + "_faixa_mensal_fim_" + ano;
            String NOME_FAIXA_ALIQUOTA = "t" + tabela + "_f" + i + "_aliquota_mensal_" + ano;
            String NOME_FAIXA_PARCELA = "t" + tabela + "_f" + i + "_parcela_mensal_" + ano;

            FaixaImposto faixaImposto = new FaixaImposto();

            // The four lookups differ only in the middle of the name; each value is parsed on its
            // own, so the strings must be plain decimals such as "0.075".
            int idInicio = resources.getIdentifier(NOME_FAIXA_INICIO, "string", pkg);
            faixaImposto.setValorInicial(new BigDecimal(resources.getString(idInicio)));

            int idFim = resources.getIdentifier(NOME_FAIXA_FIM, "string", pkg);
            faixaImposto.setValoFinal(new BigDecimal(resources.getString(idFim)));

            int idAliquota = resources.getIdentifier(NOME_FAIXA_ALIQUOTA, "string", pkg);
            faixaImposto.setAliquota(new BigDecimal(resources.getString(idAliquota)));

            int idParcela = resources.getIdentifier(NOME_FAIXA_PARCELA, "string", pkg);
            faixaImposto.setParcela(new BigDecimal(resources.getString(idParcela)));


            // Rows are appended in index order, so position 0 is band f1 and position 3 is band
            // f4.
            faixasMensal.add(faixaImposto);
        }


        return faixasMensal;
    }

    /**
     * Same process as the monthly loader, but the names have no table prefix: ano 2018, i 2 gives
     * "f2_aliquota_anual_2018". Exactly four rows are returned, or an exception is thrown.
     */
    public static ArrayList<FaixaImposto> getFaixasAnual(final int ano) {
        faixasAnual = new ArrayList<FaixaImposto>();
        Resources resources = RestituicaoApplication.getContext().getResources();
        final String pkg = RestituicaoApplication.getContext().getPackageName();

        for (int i = 1; i <= 4; i++) {

            String NOME_FAIXA_INICIO = "f" + i + "_faixa_anual_inicio_" + ano;
            String NOME_FAIXA_FIM = "f" + i + "_faixa_anual_fim_" + ano;
            String NOME_FAIXA_ALIQUOTA = "f" + i + "_aliquota_anual_" + ano;
            String NOME_FAIXA_PARCELA = "f" + i + "_parcela_anual_" + ano;

            FaixaImposto faixaImposto = new FaixaImposto();

            int idInicio = resources.getIdentifier(NOME_FAIXA_INICIO, "string", pkg);
            faixaImposto.setValorInicial(new BigDecimal(resources.getString(idInicio)));

            int idFim = resources.getIdentifier(NOME_FAIXA_FIM, "string", pkg);
            faixaImposto.setValoFinal(new BigDecimal(resources.getString(idFim)));

            int idAliquota = resources.getIdentifier(NOME_FAIXA_ALIQUOTA, "string", pkg);
            faixaImposto.setAliquota(new BigDecimal(resources.getString(idAliquota)));

            int idParcela = resources.getIdentifier(NOME_FAIXA_PARCELA, "string", pkg);
            faixaImposto.setParcela(new BigDecimal(resources.getString(idParcela)));


            faixasAnual.add(faixaImposto);
        }


        return faixasAnual;

    }

}
