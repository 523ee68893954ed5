/*
 * Returns a CEP with a hyphen after its fifth character, or unchanged if it already contains one.
 */
package br.gov.miterio.receita.rfb.util;

public class CEP {

    public static String formatar(String cep){

        if(cep.contains("-")){

            return cep;

        } else {

            String str;

            str = cep.substring(0,5);
            str += "-" + cep.substring(5,8);

            return str;

        }
    }

}
