/*
 * Plays the quiz under Robolectric, starting from the dashboard's IRPF services list. The tests
 * cover a full ten-question round with its answer-flip animation, the result screen's score, time
 * and summary, a wrong answer's detail and the restart. They also cover a result screen built from
 * an empty QuizParam, the no-answer toast and the back-confirmation dialog. perguntaNaTela maps
 * the question on screen back to its seeded Quiz row, so expectations come from the database
 * rather than from fixed text. Each click is followed by esperar so that animations and activity
 * changes finish before the next assertion.
 */
package br.gov.miterio.receita.pessoafisica.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.gov.miterio.receita.pessoafisica.R;
import br.gov.miterio.receita.pessoafisica.TesteApp;
import br.gov.miterio.receita.quiz.model.Quiz;
import br.gov.miterio.receita.quiz.model.QuizParam;

import com.alienlabz.activerecord.Model;

import static br.gov.miterio.receita.pessoafisica.ui.activity.ServicosTest.linha;
import static br.gov.miterio.receita.pessoafisica.ui.activity.ServicosTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A quiz round from the IRPF services list, its result, detail and restart. */
public class QuizTest extends TesteApp {

	/**
	 * Local text reader; ServicosTest.texto works on list rows instead and returns null for hidden
	 * views.
	 */
	private static String texto(android.app.Activity tela, int id) {
		return ((TextView) tela.findViewById(id)).getText().toString();
	}

	/** Opens the quiz from the dashboard's IRPF services list and presses start. */
	private static QuizActivity iniciarQuiz() {
		DashboardActivity painel = iniciarApp();
		painel.findViewById(R.id.dashboard_irpf).performClick();
		OutrosServicosActivity irpf = proxima(painel, OutrosServicosActivity.class);
		ListView lista = irpf.findViewById(R.id.listview_servicos);
		assertEquals("Quiz", ServicosTest.texto(linha(lista, 1), R.id.tv_nome));
		tocar(lista, 1);
		QuizActivity quiz = proxima(irpf, QuizActivity.class);
		esperar();
		// Before start only the presentation layout shows; pressing start swaps it for the
		// scrolling question layout.
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.quiz_apresentacao_layout).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.quiz_scroll_layout).getVisibility());
		quiz.findViewById(R.id.button_iniciar_quiz).performClick();
		esperar();
		assertEquals(View.GONE, quiz.findViewById(R.id.quiz_apresentacao_layout).getVisibility());
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.quiz_scroll_layout).getVisibility());
		return quiz;
	}

	/** The seeded row of the question on screen. */
	private static Quiz perguntaNaTela(QuizActivity quiz) {
		// Looks the row up by the exact question text and requires a single match, so two seeded
		// questions with the same text would stop the test here.
		List<Quiz> linhas = Model.where(Quiz.class, "pergunta = ?", texto(quiz, R.id.textview_pergunta_quiz));
		assertEquals(1, linhas.size());
		return linhas.get(0);
	}

	@Test
	public void rodadaCompletaMostraPontuacaoResumoDetalheERecomeca() {
		QuizActivity quiz = iniciarQuiz();
		int[] alternativas = {R.id.quiz_alternativa1, R.id.quiz_alternativa2, R.id.quiz_alternativa3};
		// Right answers for questions 1, 2, 4, 5, 6, 9 and 10: 3 easy, 2 medium, 2 hard.
		boolean[] acertar = {true, true, false, true, true, true, false, false, true, true};
		List<Quiz> respondidas = new ArrayList<>();
		String niveis = "";
		for (int i = 0; i < 10; i++) {
			assertEquals((i + 1) + "/10", texto(quiz, R.id.textview_info_pergunta_restantes));
			Quiz pergunta = perguntaNaTela(quiz);
			assertEquals(pergunta.categoria, texto(quiz, R.id.textview_info_pergunta_quiz));
			assertEquals("A) " + pergunta.alternativa1, texto(quiz, R.id.quiz_alternativa1));
			assertEquals("B) " + pergunta.alternativa2, texto(quiz, R.id.quiz_alternativa2));
			assertEquals("C) " + pergunta.alternativa3, texto(quiz, R.id.quiz_alternativa3));
			niveis += pergunta.dificuldade;
			int certa = Integer.parseInt(pergunta.respostaCorreta);
			// A wrong answer takes the next alternative cyclically: certa 1 gives 2, 2 gives 3,
			// and 3 gives 3 % 3 + 1 = 1, never the right one while certa is 1 to 3.
			int escolhida = acertar[i] ? certa : certa % 3 + 1;
			RadioButton alternativa = quiz.findViewById(alternativas[escolhida - 1]);
			alternativa.performClick();
			// Half way through the 600 ms flip the row stands at 180 degrees, and back at 0 after.
			long meio = SystemClock.uptimeMillis() + 300;
			while (SystemClock.uptimeMillis() < meio) shadowOf(Looper.getMainLooper()).runOneTask();
			assertEquals(180f, alternativa.getRotationX(), 20f);
			esperar();
			assertEquals(0f, alternativa.getRotationX(), 0.01f);
			assertTrue(alternativa.isChecked());
			// Records the choice on the local copy, so the later detail check can find which wrong
			// alternative was picked.
			pergunta.respostaUsuario = String.valueOf(escolhida);
			respondidas.add(pergunta);
			quiz.findViewById(R.id.btnProximaPerguntaQuiz).performClick();
			esperar();
		}
		// Questions come in difficulty order, four F, four M and two D, so the wrong answers at
		// questions 3, 7 and 8 fall once in F and twice in M.
		assertEquals("FFFFMMMMDD", niveis);
		// After the tenth answer the quiz screen finishes itself and starts the result screen.
		assertTrue(quiz.isFinishing());

		QuizResultadoActivity resultado = proxima(quiz, QuizResultadoActivity.class);
		esperar();
		// Weighted: 3 x 0.75 + 2 x 1 + 2 x 1.5 = 7.25, the "muitos conhecimentos" band.
		assertEquals(app().getString(R.string.quiz_muitos_conhecimentos), texto(resultado, R.id.textview_quiz_mensagem));
		// The counts are plain, 7 right of 10 giving 70 %, while the weighted score only picks the
		// message band; the time pattern accepts any round under ten minutes.
		assertEquals("10", texto(resultado, R.id.textview_quiz_qtd_perguntas));
		assertEquals("7", texto(resultado, R.id.textview_quiz_qtd_acertos));
		assertEquals("3", texto(resultado, R.id.textview_quiz_qtd_erros));
		assertEquals("70 %", texto(resultado, R.id.textview_quiz_pontuacao));
		assertTrue(texto(resultado, R.id.textview_quiz_tempo).matches("00:0\\d:\\d\\d"));

		ListView resumo = resultado.findViewById(R.id.listview_quiz_resumo);
		assertEquals(10, resumo.getAdapter().getCount());
		// linha builds a fresh row for each position, so off-screen rows can be checked too; each
		// row shows exactly one of the right and wrong marks.
		for (int i = 0; i < 10; i++) {
			View linhaResumo = linha(resumo, i);
			assertEquals(acertar[i] ? View.VISIBLE : View.GONE, linhaResumo.findViewById(R.id.image_quiz_detalhe_certo).getVisibility());
			assertEquals(acertar[i] ? View.GONE : View.VISIBLE, linhaResumo.findViewById(R.id.image_quiz_detalhe_errado).getVisibility());
		}
		// Summary labels number questions from 01 with two digits, followed by a colon and a
		// space.
		assertEquals("Pergunta 03: ", ServicosTest.texto(linha(resumo, 2), R.id.textview_pergunta_quiz));
		assertEquals(respondidas.get(2).pergunta, ServicosTest.texto(linha(resumo, 2), R.id.textview_resumo_quiz));

		// The third answer was wrong: its detail marks the user's choice and explains the question.
		tocar(resumo, 2);
		QuizDetalheActivity detalhe = proxima(resultado, QuizDetalheActivity.class);
		Quiz terceira = respondidas.get(2);
		assertFalse(terceira.respostaCorreta.equals(terceira.respostaUsuario));
		assertEquals(terceira.explicacao, texto(detalhe, R.id.textview_explicacao_quiz));
		assertEquals(terceira.pergunta, texto(detalhe, R.id.textview_pergunta_quiz));
		int[] erradas = {R.id.image_quiz_alternativa1_errado, R.id.image_quiz_alternativa2_errado, R.id.image_quiz_alternativa3_errado};
		assertEquals(View.VISIBLE, detalhe.findViewById(erradas[Integer.parseInt(terceira.respostaUsuario) - 1]).getVisibility());

		// Restart finishes the result screen and opens a new quiz at its presentation, with the
		// start button visible.
		resultado.findViewById(R.id.button_reiniciar_quiz_resumo).performClick();
		QuizActivity nova = proxima(resultado, QuizActivity.class);
		assertTrue(resultado.isFinishing());
		esperar();
		assertEquals(View.VISIBLE, nova.findViewById(R.id.button_iniciar_quiz).getVisibility());
	}

	@Test
	public void resultadoSemListaDePerguntasMostraZero() {
		// A QuizParam with no question list must show 0 questions and an empty summary.
		Intent intent = new Intent(app(), QuizResultadoActivity.class).putExtra("quiz", new QuizParam());
		QuizResultadoActivity resultado = Robolectric.buildActivity(QuizResultadoActivity.class, intent).setup().get();
		esperar();
		assertEquals("0", texto(resultado, R.id.textview_quiz_qtd_perguntas));
		assertEquals(0, ((ListView) resultado.findViewById(R.id.listview_quiz_resumo)).getAdapter().getCount());
	}

	@Test
	public void semAlternativaAvisaEVoltarPedeConfirmacao() {
		QuizActivity quiz = iniciarQuiz();
		String primeira = texto(quiz, R.id.textview_pergunta_quiz);
		// Pressing next with nothing selected shows the toast and keeps question 1/10 on screen.
		quiz.findViewById(R.id.btnProximaPerguntaQuiz).performClick();
		esperar();
		assertEquals("Selecione uma alternativa.", ShadowToast.getTextOfLatestToast());
		assertEquals("1/10", texto(quiz, R.id.textview_info_pergunta_restantes));
		assertEquals(primeira, texto(quiz, R.id.textview_pergunta_quiz));

		// Back asks for confirmation: the negative button keeps the quiz open and the positive one
		// finishes it.
		quiz.onBackPressed();
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Deseja sair do Quiz?", shadowOf(pergunta).getMessage().toString());
		pergunta.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		esperar();
		assertFalse(quiz.isFinishing());
		quiz.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar();
		assertTrue(quiz.isFinishing());
	}
}
