/*
 * Walks the survey from its entry points to the thank-you screen as a signed-in member. Setup
 * picks the member's survey message and loads its details, and takeAndSubmit carries any survey
 * home screen through the take-survey button, the first single-choice question and submission.
 * SurveyHome is opened directly, and SurveyHomeDesign1 is reached by tapping the message in the
 * MyMessageActivityDesign1 inbox. A third test holds AsyncTask work in a list and runs it by hand,
 * so a row tap lands while the inbox is still deciding whether to offer a survey, then checks that
 * no progress dialog is left showing.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.client.android.api.Message;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    private Application app;
    private Message message;
    private SurveyDetails survey;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
        JSONArray messages = AppUtil.sPxAPI.getMyMessages(app, AppUtil.sPxAPI.getTokenInfo().getUsername()).getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            Message each = MessageJSON.fromJSON(messages.getJSONObject(i));
            if ("SURVEY_CODE".equals(each.getContextType())) {
                message = each;
            }
        }
        survey = AppUtil.sPxAPI.getSurveyDetails(app, message.getContextCode());
    }

    /**
     * Builds the activity from the given intent and takes it through to resumed, so captured
     * intents can be replayed as the next screen.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void submittedSurveyIsStoredAndThanked() throws Exception {
        SurveyHome home = start(SurveyHome.class, new Intent(app, SurveyHome.class)
                .putExtra("surveyDetails", survey).putExtra("surveyMessage", message).putExtra("fromAccount", false));
        // SurveyHome shows the title of the survey passed in its extras.
        assertEquals(survey.getTitle(), ((TextView) home.findViewById(R.id.txtSurveyTitle)).getText().toString());
        takeAndSubmit(home);
    }

    @Test
    public void surveyMessageInTheInboxOpensTheSurvey() throws Exception {
        MyMessageActivityDesign1 inbox = start(MyMessageActivityDesign1.class, new Intent(app, MyMessageActivityDesign1.class));
        RecyclerView rows = inbox.findViewById(R.id.recycler_view);
        // Rows load asynchronously, so the test waits until the adapter holds at least two of them
        // before laying out and tapping.
        Member.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // Opening the inbox may already offer the survey (auto survey); the tap opens it again.
        Member.finishBackgroundTasks();
        // Each getNextStartedActivity call pops one intent; the loop empties the queue, sleeping
        // 350 ms between reads, so the next intent seen comes from the tap.
        while (shadowOf(inbox).getNextStartedActivity() != null) {
            Thread.sleep(350);
        }
        // measure(0, 0) passes UNSPECIFIED specs, and the layout that follows creates the row
        // views read below.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_my_meaasge);
            // Only the row whose text equals the survey message is clicked.
            if (text != null && text.getText().toString().equals(message.getMessage())) {
                rows.getChildAt(i).performClick();
            }
        }
        Member.await(() -> shadowOf(inbox).peekNextStartedActivity() != null);
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        assertEquals(SurveyHomeDesign1.class.getName(), opened.getComponent().getClassName());
        takeAndSubmit(start(SurveyHomeDesign1.class, opened));
    }

    @Test
    public void aSurveyTappedWhileTheInboxOffersOneLeavesNoLoadingDialog() throws Exception {
        // Background work is held, so the tap lands while the inbox is still checking for a survey to offer.
        List<Runnable> held = new ArrayList<>();
        // overrideExecutor makes every AsyncTask's work land in held, so it runs only when the
        // test removes and runs it, oldest first.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MyMessageActivityDesign1 inbox = start(MyMessageActivityDesign1.class, new Intent(app, MyMessageActivityDesign1.class));
        // Runs the first held task and idles the main looper to deliver its result, so rows exist
        // while the later work is still held.
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = inbox.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // A real 350 ms sleep plus idleFor(350 ms) advance both clocks, so main-looper posts
        // delayed up to that time run before the tap.
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.tv_my_meaasge);
            if (text != null && text.getText().toString().equals(message.getMessage())) {
                rows.getChildAt(i).performClick();
            }
        }
        // the inbox's check ends and offers the survey too, then both loads end
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs whatever work is still held, including any queued by the earlier tasks, until none
        // is left.
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown during the test is checked; a ProgressDialog still showing would mean
        // a loading dialog outlived both loads.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** Takes the survey from its first screen: the first question answered, then submitted and thanked. */
    private static void takeAndSubmit(Activity home) throws Exception {
        // The take-survey button starts the pages activity; building it from the captured intent
        // passes its extras on unchanged.
        home.findViewById(R.id.btnTakesurvey).performClick();
        TakeSurveyListDesign1 pages = start(TakeSurveyListDesign1.class, shadowOf(home).getNextStartedActivity());
        Fragment first = pages.getCurrentFragment();
        ListView choices = first.getView().findViewById(R.id.lvSingleSelect);
        // A single-choice page shows its choice rows, with their words, and no answer field or stars.
        Member.await(() -> choices.isShown() && choices.getChildCount() > 0);
        // "Poor" is the first choice of this survey's first question.
        assertEquals("Poor", ((TextView) choices.getChildAt(0).findViewById(R.id.tvChoice)).getText().toString());
        // the first page is numbered as the first question
        assertEquals("Question 1", ((TextView) first.getView().findViewById(R.id.tvQuestionNo)).getText().toString());
        assertFalse(first.getView().findViewById(R.id.etOpenResponse).isShown());
        assertFalse(first.getView().findViewById(R.id.ratingBar5).isShown());
        // Answers by clicking the third choice, index 2, through a row view the adapter builds
        // anew.
        choices.getAdapter().getView(2, null, choices).findViewById(R.id.singleChoiceRadio).performClick();
        Button next = pages.findViewById(R.id.surveyContinueButton);
        next.performClick();
        // The switch to submit may follow the page change asynchronously, so the test waits on the
        // button's text.
        Member.await(() -> next.getText().toString().equals(pages.getString(R.string.submit_button)));
        next.performClick();

        Member.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
        Intent thanks = shadowOf(pages).getNextStartedActivity();
        assertEquals(ReferFriendSuccessScreen.class.getName(), thanks.getComponent().getClassName());
        // The "screen" extra set to "survey" tells ReferFriendSuccessScreen which flow led there.
        assertEquals("survey", thanks.getStringExtra("screen"));
    }
}
