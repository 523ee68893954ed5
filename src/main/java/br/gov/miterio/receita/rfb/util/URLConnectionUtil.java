package br.gov.miterio.receita.rfb.util;

import br.gov.miterio.receita.rfb.model.HeaderPadrao;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class URLConnectionUtil {

    /**
     * Quando definida (ex.: "http://127.0.0.1:8089"), substitui o protocolo, o host e a porta de
     * toda URL chamada; o caminho é mantido.
     */
    private static final String PROPRIEDADE_SERVIDOR = "rfb.servidor";

    private static final int TIMEOUT = 30000;

    /**
     * Envia param como JSON por POST; cada campo não nulo do header vai como header HTTP de mesmo
     * nome. Retorna o corpo da resposta. Um status fora de 2xx lança IOException.
     */
    public static String doPost(String url, HeaderPadrao header, Object param) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(enderecoServidor(url)).openConnection();
        try {
            conexao.setRequestMethod("POST");
            conexao.setConnectTimeout(TIMEOUT);
            conexao.setReadTimeout(TIMEOUT);
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            adicionarHeader(conexao, "aplicativo", header.aplicativo);
            adicionarHeader(conexao, "versao", header.versao);
            adicionarHeader(conexao, "dispositivo", header.dispositivo);
            adicionarHeader(conexao, "versaoApp", header.versaoApp);
            adicionarHeader(conexao, "chave", header.chave);

            OutputStream saida = conexao.getOutputStream();
            saida.write(new Gson().toJson(param).getBytes("UTF-8"));
            saida.close();

            int status = conexao.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " em " + url);
            }
            return ler(conexao.getInputStream());
        } finally {
            conexao.disconnect();
        }
    }

    /**
     * Como doPost, convertendo o corpo JSON da resposta para a classe informada.
     */
    public static <T> T doPost(String url, HeaderPadrao header, Object param, Class<T> classe) throws IOException {
        return new Gson().fromJson(doPost(url, header, param), classe);
    }

    private static String enderecoServidor(String url) throws IOException {
        String servidor = System.getProperty(PROPRIEDADE_SERVIDOR);
        if (servidor == null || servidor.isEmpty()) {
            return url;
        }
        return servidor + new URL(url).getFile();
    }

    private static void adicionarHeader(HttpURLConnection conexao, String nome, String valor) throws IOException {
        if (valor != null) {
            conexao.setRequestProperty(nome, URLEncoder.encode(valor, "UTF-8"));
        }
    }

    private static String ler(InputStream entrada) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int lidos;
        while ((lidos = entrada.read(buffer)) != -1) {
            bytes.write(buffer, 0, lidos);
        }
        entrada.close();
        return bytes.toString("UTF-8");
    }
}
