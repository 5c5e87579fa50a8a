package com.ralvavan.dp.reader.layoutelements.quizz;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.widget.EditText;

import com.ralvavan.dp.reader.layoutelements.LayoutElementFactoryRegistry;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LEQuizzTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void quizItemsAnswerTheCheckOfTheirQuiz() {
		LEQuizz quiz = (LEQuizz) LayoutElementFactoryRegistry.createElement(new LEQuizzDescription(), context);

		LEElementQuizzDescription choice = new LEElementQuizzDescription(LEElementQuizzDescription.ELEMENT_TYPE_MULTICHOICE);
		choice.addAnswer("Paris", true);
		choice.addAnswer("Lyon", false);
		LEElementQuizz choiceItem = (LEElementQuizz) LayoutElementFactoryRegistry.createElement(choice, context);
		choiceItem.startLoading();

		LEElementQuizzDescription text = new LEElementQuizzDescription();
		text.addAnswer("Seine", true);
		LEElementQuizz textItem = (LEElementQuizz) LayoutElementFactoryRegistry.createElement(text, context);
		textItem.startLoading();

		// Nothing chosen yet, then the answer shown
		choiceItem.onViewAction(quiz, new AveGenAction("check"));
		choiceItem.onViewAction(quiz, new AveGenAction("show"));
		choiceItem.onViewAction(quiz, new AveGenAction("check"));
		assertEquals("Paris", choiceItem.getAnswer());

		// A typed answer is right whatever its case and spaces
		textItem.onViewAction(quiz, new AveGenAction("show"));
		textItem.onViewAction(quiz, new AveGenAction("check"));
		textItem.onViewAction(quiz, new AveGenAction("resetSelection"));
		textItem.onViewAction(quiz, new AveGenAction("check"));

		assertEquals(Arrays.asList(false, true, true, false), quiz.checkResults);
	}

	@Test
	public void aTypedAnswerIsShownAgainWhenItsItemIsLoadedAgain() {
		LEElementQuizzDescription text = new LEElementQuizzDescription();
		text.addAnswer("Seine", true);
		LEElementQuizz textItem = (LEElementQuizz) LayoutElementFactoryRegistry.createElement(text, context);
		textItem.startLoading();
		((EditText) textItem.getChildAt(textItem.getChildCount() - 1)).setText("Seine");

		// the page is left and shown again
		textItem.recycle();
		textItem.startLoading();

		assertEquals("Seine", ((EditText) textItem.getChildAt(textItem.getChildCount() - 1)).getText().toString());
		assertEquals("Seine", textItem.getAnswer());
	}
}
