/*
 * Robolectric tests for the referral screen ReferFriendActivityDesign1, whose actions are tiles in
 * a RecyclerView: text at position 0, email at 1, Facebook at 2 and Twitter at 3. The helpers tile
 * and row first lay out the screen or a dialog's list so that child views exist and have
 * positions, and tap then sends a down and up touch pair at a child's corner, so each test works
 * the screen through touches rather than direct calls. The tests check what the screen leaves
 * behind: email recipients kept in shared preferences under "emails", toasts read through
 * Member.toast, started intents, shown dialogs, and the member's referral count on the server.
 * Facebook and Twitter state is set through static fields and saved preferences before the tiles
 * are tapped.
 */
package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.User;

@RunWith(RobolectricTestRunner.class)
public class ReferFriendActivityDesign1Test {

    @Test
    public void anAddedRecipientIsReferredAndRecorded() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // referralCount itself sends one referral, so this value already includes that one.
        int before = referralCount(app);
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();

        // The second tile carries its words and starts the email referral.
        View email = tile(activity, 1);
        // isShown is true only when the tile and all of its ancestors are visible and attached.
        assertTrue(email.isShown());
        assertEquals("Email a friend", ((TextView) email.findViewById(R.id.referInfoNameTextView)).getText().toString());
        tap(activity.findViewById(R.id.actionsControlRecyclerView), email);
        Member.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // In the email options sheet, row 1 adds an address directly; row checks the label before
        // returning the row.
        row(ShadowDialog.getLatestDialog(), 1, app.getString(R.string.add_recipient_address_directly_label_theme1)).performClick();
        Dialog addNow = ShadowDialog.getLatestDialog();
        assertTrue(addNow.findViewById(R.id.et_email).isShown());
        assertTrue(addNow.findViewById(R.id.btn_add).isShown());
        // While the entry form is shown, the alert layout is hidden.
        assertFalse(addNow.findViewById(R.id.ll_alert_layout).isShown());
        ((EditText) addNow.findViewById(R.id.et_email)).setText("friend@example.com");
        addNow.findViewById(R.id.btn_add).performClick();
        // After the add, the latest dialog is again the options sheet, whose row 1 now sends the
        // referral.
        row(ShadowDialog.getLatestDialog(), 1, app.getString(R.string.send_referral_label_theme1)).performClick();

        Member.await(() -> activity.getFragmentManager().findFragmentByTag("Modelpoup") != null);
        // Counted twice: if before is 5, the screen's send makes 6 and this second helper call
        // makes 7, so the total is before + 2.
        assertEquals(before + 2, referralCount(app));
    }

    @Test
    public void sendingOfflineKeepsTheRecipients() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 1));
        Member.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        row(ShadowDialog.getLatestDialog(), 1, app.getString(R.string.add_recipient_address_directly_label_theme1)).performClick();
        Dialog addNow = ShadowDialog.getLatestDialog();
        ((EditText) addNow.findViewById(R.id.et_email)).setText("friend@example.com");
        addNow.findViewById(R.id.btn_add).performClick();

        // The connection drops before "Send referral" is tapped: nothing is sent, the recipient stays.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(ShadowDialog.getLatestDialog(), 1, app.getString(R.string.send_referral_label_theme1)).performClick();
        // The screen shows the not-connected toast instead of sending.
        assertEquals(app.getString(R.string.not_connected), Member.toast());
        // The typed address is still in the "emails" preference set, so the recipient is kept for
        // a later send.
        assertEquals(Collections.singleton("friend@example.com"),
                app.getSharedPreferences(ReferFriendActivityDesign1.mypreference, Context.MODE_PRIVATE).getStringSet("emails", null));
    }

    /** The action tile at position, laid out as on screen. */
    private static View tile(ReferFriendActivityDesign1 activity, int position) {
        // The whole decor view is measured at exactly 1080 by 1920 and then laid out, because
        // RecyclerView adds its children and gives them positions only during layout; tap relies
        // on those positions.
        RecyclerView actions = activity.findViewById(R.id.actionsControlRecyclerView);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return actions.getChildAt(position);
    }

    /** A sheet's row at position, after checking its words. */
    private static View row(Dialog sheet, int position, String words) {
        RecyclerView rows = sheet.findViewById(R.id.recyclerView);
        // A MeasureSpec of 0 is UNSPECIFIED in both directions, so the list sizes itself to its
        // content before it is laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // position is an adapter position; the holder exists only because the list was just laid
        // out.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(words, ((TextView) row.findViewById(R.id.item)).getText().toString());
        return row;
    }

    private static void tap(RecyclerView list, View child) {
        // Down and up at the same point, 5 pixels inside the child's top-left corner and 50 ms
        // apart, read as a tap and not a scroll.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, child.getLeft() + 5, child.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, child.getLeft() + 5, child.getTop() + 5, 0));
    }

    @Test
    public void aReferralByTextCarriesTheLink() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Contacts permission is granted before the screen is built, so the text action runs with
        // it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // Taps "Text a friend", the first action.
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 0));

        Member.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:", sms.getDataString());
        // The body must end with a newline and the member's referral link; the body itself is the
        // failure message.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("\nhttp://127.0.0.1:18080/loyalty/web/refer/REF003000"));
    }

    @Test
    public void twitterWithoutAKeyAndSecretSaysSo() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // a build without the Twitter key and secret leaves the Twitter preferences unset
        ReflectionHelpers.setStaticField(ReferFriendActivityDesign1.class, "twitterPrefs", null);
        // Taps "Share on Twitter", the fourth action.
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 3));
        Member.await(() -> "Twitter key and secret not configured".equals(Member.toast()));
    }

    @Test
    public void aReferralTheServerRefusesKeepsTheRecipients() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // a contact's address saved earlier, which the server refuses
        app.getSharedPreferences(ReferFriendActivityDesign1.mypreference, Context.MODE_PRIVATE).edit()
                .putStringSet("emails", Collections.singleton("pal.example.com")).commit();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 1));
        // With a recipient already saved, row 1 of the sheet is the send action and no address is
        // typed.
        row(ShadowDialog.getLatestDialog(), 1, app.getString(R.string.send_referral_label_theme1)).performClick();
        Member.await(() -> Member.toast() != null);
        // After the refusal, the saved set still holds the one address.
        assertEquals(Collections.singleton("pal.example.com"),
                app.getSharedPreferences(ReferFriendActivityDesign1.mypreference, Context.MODE_PRIVATE).getStringSet("emails", null));
    }

    @Test
    public void moreContactsAfterATextReferralOpensTheContactPicker() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new BaseCursor() {
            boolean read;
            @Override public boolean moveToNext() { return !read && (read = true); }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "pal@example.com"; }
            @Override public void close() { }
        });
        app.getSharedPreferences(ReferFriendActivityDesign1.mypreference, Context.MODE_PRIVATE).edit()
                .putStringSet("emails", Collections.singleton("friend@example.com")).commit();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // a referral by text first
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 0));
        // getNextStartedActivity takes the SMS intent off the queue, so the last line sees the
        // picker intent.
        Member.await(() -> shadowOf(activity).getNextStartedActivity() != null);

        // back from the messaging app, "Select more contacts" among the email options
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 1));
        // With one saved recipient, the email sheet's row 3 is "Select more contacts".
        row(ShadowDialog.getLatestDialog(), 3, app.getString(R.string.select_more_contacts_label_theme1)).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void facebookWithPublishPermissionPostsTheReferralOnce() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // A current Facebook token that already holds publish_actions, so the post needs no
        // further login.
        AccessToken.setCurrentAccessToken(new AccessToken("facebook-token-42", app.getString(R.string.facebook_app_id), "42",
                Collections.singleton("publish_actions"), null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("42", "Sam", null, "Member", "Sam Member", null));
        try {
            // Taps "Share on Facebook", the third action: the referral is posted directly, with no share dialog on top.
            tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 2));
            Member.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            // No activity was started, so the post went out without a share dialog.
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The Facebook token and profile are static, so they are cleared even when the test
            // fails, keeping them out of other tests.
            AccessToken.setCurrentAccessToken(null);
            Profile.setCurrentProfile(null);
        }
    }

    @Test
    public void aTweetThatFailsIsNotReportedAsPosted() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // signed in to Twitter earlier; the saved token no longer works
        app.getSharedPreferences("sample_twitter_pref", Context.MODE_PRIVATE).edit().putBoolean("is_twitter_loggedin", true)
                .putString("oauth_token", "42-expired").putString("oauth_token_secret", "expired").commit();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 3));
        Member.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.post_tweet) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.post_tweet).performClick();
        Member.await(() -> Member.toast() != null);
        // The toast that appears must not be the success message.
        assertNotEquals(app.getString(R.string.tweeted_post), Member.toast());
    }

    @Test
    public void twitterSignInLeavesNoLoadingDialogOpen() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        tap(activity.findViewById(R.id.actionsControlRecyclerView), tile(activity, 3));
        // Waits until more than one dialog has been shown and the latest one is closed.
        Member.await(() -> ShadowDialog.getShownDialogs().size() > 1 && !ShadowDialog.getLatestDialog().isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any ProgressDialog shown during sign-in must be closed by now.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void theTwitterSignInCompletesOffTheMainThread() throws Exception {
        Member.signIn();
        Application app = RuntimeEnvironment.getApplication();
        ReferFriendActivityDesign1 activity = Robolectric.buildActivity(ReferFriendActivityDesign1.class,
                new Intent(app, ReferFriendActivityDesign1.class).putExtra("title", "Refer a friend")).setup().get();
        // Twitter's side of the sign-in: the token exchange and the user lookup, noting the thread each is called on
        List<Thread> callers = new ArrayList<>();
        // A Twitter User whose every method returns "Sam".
        Object user = Proxy.newProxyInstance(User.class.getClassLoader(), new Class<?>[]{User.class}, (proxy, method, args) -> "Sam");
        // The screen's static Twitter client is replaced; each call records its thread, the token
        // exchange returns a fixed token, and any other call returns the user above.
        ReflectionHelpers.setStaticField(ReferFriendActivityDesign1.class, "twitter", Proxy.newProxyInstance(Twitter.class.getClassLoader(),
                new Class<?>[]{Twitter.class}, (proxy, method, args) -> {
                    callers.add(Thread.currentThread());
                    return method.getName().equals("getOAuthAccessToken") ? new twitter4j.auth.AccessToken("42-token", "secret") : user;
                }));
        // the Twitter sign-in page hands back its verifier
        activity.onActivityResult(ReferFriendActivityDesign1.WEBVIEW_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(app.getString(R.string.twitter_oauth_verifier), "verifier"));
        Member.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.post_tweet) != null);
        // Two calls in all: the token exchange and the user lookup.
        assertEquals(2, callers.size());
        // Neither call may run on the main looper's thread.
        assertFalse(callers.contains(Looper.getMainLooper().getThread()));
    }

    /** The stand-in's count of the member's referrals, after one more sent directly. */
    private static int referralCount(Application app) throws Exception {
        return AppUtil.sPxAPI.addreferral(app, "member@example.com", Collections.singletonList("other@example.com"), "", null)
                .getInt("referralCount");
    }
}
