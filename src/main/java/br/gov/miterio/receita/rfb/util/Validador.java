package br.gov.miterio.receita.rfb.util;

import android.util.Patterns;

public class Validador {

    /**
     * Recebe o CPF sem formatação. Exige onze dígitos, não todos iguais, e confere os dois dígitos
     * verificadores.
     */
    public static boolean isCPFValido(String cpf) {
        if (!cpf.matches("\\d{11}") || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        // o primeiro dígito usa os pesos 10 a 2 sobre os nove primeiros; o segundo, 11 a 2 sobre
        // os dez primeiros
        for (int posicao = 9; posicao <= 10; posicao++) {
            int soma = 0;
            for (int i = 0; i < posicao; i++) {
                soma += (cpf.charAt(i) - '0') * (posicao + 1 - i);
            }
            int digito = (soma * 10) % 11;
            if (digito == 10) {
                digito = 0;
            }
            if (digito != cpf.charAt(posicao) - '0') {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmailValido(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
