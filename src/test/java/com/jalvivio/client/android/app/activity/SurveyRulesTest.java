/*
 * Exercises the survey pages of TakeSurveyListDesign1 as a signed-in member. Setup reads the
 * member's messages, keeps the last one whose context type is SURVEY_CODE and loads that survey's
 * details from the API. Each test builds the pages activity from details and message, then steps
 * through with the shared continue button, checking when it is enabled, when it turns into submit
 * and which activity opens after sending. The page helper waits for the current fragment to resume
 * before reading its view. One test swaps AppUtil.sPxAPI for an API built from an unreachable
 * server address to force the failure path.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jalvivio.client.android.api.Message;
import com.jalvivio.client.android.api.Questions;
import com.jalvivio.client.android.api.SurveyDetails;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.json.MessageJSON;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When a survey may move on or be sent, and what the member sees when the server refuses it. */
@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Message message;
    private SurveyDetails survey;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        JSONArray messages = AppUtil.sPxAPI.getMyMessages(app, AppUtil.sPxAPI.getTokenInfo().getUsername()).getJSONArray("messages");
        // The loop overwrites message on every match, so the last SURVEY_CODE message wins; setup
        // needs at least one, since message.getContextCode() is called on the result.
        for (int i = 0; i < messages.length(); i++) {
            Message each = MessageJSON.fromJSON(messages.getJSONObject(i));
            if ("SURVEY_CODE".equals(each.getContextType())) {
                message = each;
            }
        }
        survey = AppUtil.sPxAPI.getSurveyDetails(app, message.getContextCode());
    }

    /** The survey pages as SurveyHomeDesign1 opens them. */
    private TakeSurveyListDesign1 take(SurveyDetails details) {
        // The extras carry the survey details, the message and the screen name "survey".
        return Robolectric.buildActivity(TakeSurveyListDesign1.class, new Intent(app, TakeSurveyListDesign1.class)
                .putExtra("surveyDetails", details).putExtra("surveyMessage", message).putExtra("screen", "survey")).setup().get();
    }

    private static View page(TakeSurveyListDesign1 pages) throws InterruptedException {
        // Waiting for isResumed makes sure the fragment that just became current has its view
        // before the view is queried.
        Member.await(() -> pages.getCurrentFragment().isResumed());
        return pages.getCurrentFragment().getView();
    }

    @Test
    public void requiredQuestionsHoldContinueUntilAnsweredAndEachTypeIsSent() throws Exception {
        // The survey with code 502 is expected to have an optional open question, a required
        // multi-select question and a required rating question, in that order, which the test
        // walks page by page.
        TakeSurveyListDesign1 pages = take(AppUtil.sPxAPI.getSurveyDetails(app, "502"));
        Button next = pages.findViewById(R.id.surveyContinueButton);
        // each page shows the views of its own type: the answer field, the choice rows, the stars
        View open = page(pages);
        assertTrue(open.findViewById(R.id.etOpenResponse).isShown());
        // isShown is false when the view or any ancestor is hidden, so these checks prove each
        // page hides the other question types' views.
        assertFalse(open.findViewById(R.id.lvMultiSelect).isShown() || open.findViewById(R.id.ratingBar5).isShown());
        // an optional open question may be left empty
        next.performClick();

        View multi = page(pages);
        ListView sides = multi.findViewById(R.id.lvMultiSelect);
        Member.await(() -> sides.isShown() && sides.getChildCount() > 0);
        assertTrue(sides.getChildAt(0).findViewById(R.id.multiChoiceCheck).isShown());
        assertFalse(multi.findViewById(R.id.etOpenResponse).isShown() || multi.findViewById(R.id.ratingBar5).isShown());
        // Continue is disabled on a required question until it is answered.
        assertFalse(next.isEnabled());
        // The click goes through a row view freshly built by the adapter rather than the one on
        // screen, so Continue being enabled shows the answer reached the adapter's shared state.
        sides.getAdapter().getView(1, null, sides).findViewById(R.id.multiChoiceCheck).performClick();
        assertTrue(next.isEnabled());
        next.performClick();

        View rating = page(pages);
        SimpleRatingBar stars = rating.findViewById(R.id.ratingBar5);
        assertTrue(stars.isShown());
        assertFalse(rating.findViewById(R.id.etOpenResponse).isShown() || rating.findViewById(R.id.lvMultiSelect).isShown());
        assertFalse(next.isEnabled());
        // Setting four stars counts as the answer; on the last page the button also reads submit.
        stars.setRating(4f);
        assertTrue(next.isEnabled());
        assertEquals(pages.getString(R.string.submit_button), next.getText().toString());
        next.performClick();

        // The thank-you screen starts only after the send finishes in the background, so the test
        // waits for a started intent instead of reading it right after the click.
        Member.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        assertEquals(ReferFriendSuccessScreen.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSurveySentWithoutItsRequiredAnswerOpensTheErrorPageUnderItsTitle() throws Exception {
        TakeSurveyListDesign1 pages = take(survey);
        Button next = pages.findViewById(R.id.surveyContinueButton);
        // The first click leaves the first question unanswered; the open answer is then typed on
        // the next page and the survey is sent.
        next.performClick();
        ((EditText) page(pages).findViewById(R.id.etOpenResponse)).setText("By the window");
        next.performClick();

        Member.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        Intent error = shadowOf(pages).getNextStartedActivity();
        assertEquals(SurveyErrorDesign1.class.getName(), error.getComponent().getClassName());
        // Building the error activity from the captured intent shows it received the survey's
        // title, "Your visit".
        SurveyErrorDesign1 page = Robolectric.buildActivity(SurveyErrorDesign1.class, error).setup().get();
        assertEquals("Your visit", page.titleTextView.getText().toString());
    }

    @Test
    public void aQuestionOfATypeWithNoPageStillLetsTheSurveyBeSent() throws Exception {
        // A RANKING question, code 9, is added to the loaded survey; no page shows that type, yet
        // after one click the button must read submit.
        Questions ranking = new Questions();
        ranking.setCode(9);
        ranking.setTitle("Rank our dishes");
        ranking.setQuestionType("RANKING");
        survey.getQuestions().add(ranking);
        TakeSurveyListDesign1 pages = take(survey);
        Button next = pages.findViewById(R.id.surveyContinueButton);
        next.performClick();
        // the last page that shows offers to send the survey
        assertEquals(pages.getString(R.string.submit_button), next.getText().toString());
    }

    @Test
    public void aSurveyTheServerNeverGotOpensTheErrorPage() throws Exception {
        TakeSurveyListDesign1 pages = take(survey);
        ListView choices = page(pages).findViewById(R.id.lvSingleSelect);
        Member.await(() -> choices.getChildCount() > 0);
        // Answers the first, single-select page by clicking the third choice, index 2.
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.singleChoiceRadio).performClick();
        Button next = pages.findViewById(R.id.surveyContinueButton);
        next.performClick();
        // the server picked in settings cannot be reached
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppUtil.SERVER_KEY, "http://127.0.0.1:1/loyalty/").commit();
        // sPxAPI is rebuilt from the app so the changed preference is picked up for the send.
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(app);
        next.performClick();

        Member.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        assertEquals(SurveyErrorDesign1.class.getName(), shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }
}
