package com.jalvivio.client.android.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalvivio.client.android.api.UserFields;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.StandInServer;

/** The member's screens opened by the Intents the drawer and the home tiles send. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyScreensTest {

    /**
     * Set in signIn before each test, since RuntimeEnvironment gives each test its own
     * application.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        Member.signIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** Lets the screens' background tasks end in their own test, not in the next one's (a late answer there dismisses a gone dialog). */
    @After
    public void finishBackgroundTasks() throws InterruptedException {
        Member.finishBackgroundTasks();
    }

    private <T extends Activity> T open(Class<T> type) {
        // Every screen opened this way gets the "title" extra "t"; screens needing other extras
        // are built directly instead.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra("title", "t")).setup().get();
    }

    @Test
    public void balanceListsTheWalletsAndOpensTheInbox() throws Exception {
        Balance balance = open(Balance.class);
        ExpandableListView wallets = balance.findViewById(android.R.id.list);
        // The wallet groups come from a background request, so the wait holds until at least one
        // group exists.
        Member.await(() -> wallets.getExpandableListAdapter().getGroupCount() > 0);
        // The first row is the stored value, named and valued as the server holds it.
        View row = wallets.getExpandableListAdapter().getGroupView(0, false, null, wallets);
        assertEquals(AppUtil.sPxAPI.getAccountInformation(app).getStoredValueBalance().getName(),
                ((TextView) row.findViewById(R.id.points_name)).getText().toString());
        // The shown balance must equal the BigDecimal's own toString, so scale and digits match
        // the server's value exactly.
        assertEquals(Member.storedValue().toString(), ((TextView) row.findViewById(R.id.points_balance)).getText().toString());
        // The list has room on screen for its rows.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(wallets.isShown() && wallets.getHeight() > 0);

        Button messages = balance.findViewById(R.id.messages_button);
        // The button's label is set once the message count arrives, for example "3 Messages".
        Member.await(() -> messages.getText().toString().matches("\\d+ Messages"));
        messages.performClick();
        // The Intent the button started is used to build the real inbox screen.
        Messages inbox = Robolectric.buildActivity(Messages.class, shadowOf(balance).getNextStartedActivity()).setup().get();
        ListView list = inbox.findViewById(R.id.messages_list);
        // At least two messages are needed because one of them carries the offers link.
        Member.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        // a message's link, marked <...> as the inbox reads it, opens in the in-app browser (after the survey prompt)
        while (shadowOf(inbox).getNextStartedActivity() != null) {
        }
        // Every visible row is checked, and only the text holding the offers path is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.message_string);
            if (text.getText().toString().contains("/loyalty/web/offers")) {
                text.performClick();
            }
        }
        // The url extra must carry the full address, host and port included.
        assertEquals("http://127.0.0.1:18080/loyalty/web/offers", shadowOf(inbox).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void storedValueRowOpensTheReloadAfterTheLocationPromptIsAnswered() throws Exception {
        // The controller is kept so the test can pause and resume the screen around the permission
        // answer.
        ActivityController<Balance> controller = Robolectric.buildActivity(Balance.class, new Intent(app, Balance.class).putExtra("title", "t")).setup();
        Balance balance = controller.get();
        ExpandableListView wallets = balance.findViewById(android.R.id.list);
        Member.await(() -> shadowOf(balance).getLastRequestedPermission() != null);
        // the location prompt pauses the screen; the answer comes before it resumes
        controller.pause();
        // The request code and permissions are the ones the screen itself asked for, and the
        // answer is a denial.
        balance.onRequestPermissionsResult(Balance.MULTIPLE_PERMISSIONS, shadowOf(balance).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        while (shadowOf(balance).getNextStartedActivity() != null) {
        }
        // Group 0 is the stored-value row; expanding it is the tap that should lead to the reload
        // screen.
        wallets.expandGroup(0);
        Member.await(() -> {
            // peekNextStartedActivity leaves the Intent in place, so a poll that fires before the
            // right screen arrives consumes nothing.
            Intent next = shadowOf(balance).peekNextStartedActivity();
            return next != null && RechargeActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the code's pixels are kept and read back
    public void qrScreenShowsTheCardAsACode() throws Exception {
        QRScreen screen = open(QRScreen.class);
        // The QR code is read straight from the ImageView's bitmap.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Row stride equals the width, so the array holds the rows back to back.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // zxing turns the ARGB pixels into luminance, binarises them and decodes; an unreadable
        // code makes decode throw and fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(AppUtil.sPxAPI.getTokenInfo().getPrintedCardNumber(), decoded);
        // the number stands under the code, and the bottom bar's buttons have room on screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(decoded, ((TextView) screen.findViewById(R.id.card_number)).getText().toString());
        // A height above 0 for both buttons shows the bottom bar was laid out with room.
        assertTrue(screen.findViewById(R.id.accountbtn).getHeight() > 0 && screen.findViewById(R.id.homebtn).getHeight() > 0);
    }

    @Test
    public void transactionHistoryListsThePurchase() throws Exception {
        // a new member spends its welcome points on a reward
        Member.joinAsNew(new UserFields());
        // The sale uses the first item of the account's sale configuration; the "100" passed here
        // is what shows as -100.00 in the row checked below.
        AppUtil.sPxAPI.executeSaleForAccount(app, null, AppUtil.sPxAPI.getSaleConfigForAccount(app, StandInServer.BASE + "/loyalty/web/")
                .getItemConfig().get(0), 1, 1, 1, "100", null, null);
        TransactionHistoryDesign1 history = open(TransactionHistoryDesign1.class);
        RecyclerView rows = history.findViewById(R.id.lvHistory);
        Member.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The list shows and imageView1 is hidden once rows exist.
        assertTrue(rows.isShown() && !history.findViewById(R.id.imageView1).isShown());
        // the latest row, the reward, shows the points it took as taken
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Position 0 is the latest row, so it must be the reward.
        assertEquals("-100.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvTransactionPoints)).getText().toString());
    }

    @Test
    public void inboxMessageOpensItsLinkOnceExpanded() throws Exception {
        MyMessageActivityDesign1 inbox = open(MyMessageActivityDesign1.class);
        RecyclerView rows = inbox.findViewById(R.id.recycler_view);
        Member.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        // Two passes tap the same row: going by the test's name, the first expands the message and
        // the second opens its link.
        for (int tap = 0; tap < 2; tap++) {
            // 350 ms of real time passes before each pass.
            Thread.sleep(350);
            rows.measure(0, 0);
            // The layout gives the list a 1080 by 1920 area so its rows exist as children before
            // they are searched.
            rows.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView text = rows.getChildAt(i).findViewById(R.id.tv_my_meaasge);
                if (text != null && text.getText().toString().contains("/loyalty/web/offers")) {
                    // The whole row is tapped, not the text view, because the row's click is what
                    // expands or opens the message.
                    rows.getChildAt(i).performClick();
                }
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        String opened = null;
        // All started Intents are drained; only the last one aimed at MessagesEmbeddedBrowserWeb
        // keeps its url, so other screens started along the way are ignored.
        for (Intent next; (next = shadowOf(inbox).getNextStartedActivity()) != null; ) {
            opened = MessagesEmbeddedBrowserWeb.class.getName().equals(next.getComponent().getClassName()) ? next.getStringExtra("url") : opened;
        }
        assertEquals("http://127.0.0.1:18080/loyalty/web/offers", opened);
    }

    @Test
    public void launchScreenLeadsToSignInAndEnrolment() {
        HomeScreen home = open(HomeScreen.class);
        home.findViewById(R.id.tvSignInText).performClick();
        // Each getNextStartedActivity call consumes one Intent, so the second assertion sees only
        // the sign-up click's Intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_signup).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushSettingIsKept() {
        MobileNotificationDesign1 settings = open(MobileNotificationDesign1.class);
        CheckBox push = settings.findViewById(R.id.checkbox_enable_gcm);
        // Starting from unchecked, the first click ticks the box and the second unticks it; the
        // setting is stored under gcm_checkbox_mode as the strings "true" and "false".
        push.setChecked(false);
        push.performClick();
        assertEquals("true", AppUtil.getStringToPrefs(settings, "gcm_checkbox_mode"));
        push.performClick();
        assertEquals("false", AppUtil.getStringToPrefs(settings, "gcm_checkbox_mode"));
    }

    @Test
    public void reloadSuccessOverlaySaysSo() {
        ReferFriendSuccessScreen done = Robolectric.buildActivity(ReferFriendSuccessScreen.class,
                new Intent(app, ReferFriendSuccessScreen.class).putExtra("screen", "recharge")).setup().get();
        // The "screen" extra selects the message; "recharge" must show the recharge_success text.
        assertEquals(app.getString(R.string.recharge_success), ((TextView) done.findViewById(R.id.tvsuccess)).getText().toString());
    }

    @Test
    public void surveySuccessOverlayTappedEarlyOpensTheInboxOnce() {
        ReferFriendSuccessScreen done = Robolectric.buildActivity(ReferFriendSuccessScreen.class,
                new Intent(app, ReferFriendSuccessScreen.class).putExtra("screen", "survey")).setup().get();
        // The tap comes before the overlay's timer has run.
        done.findViewById(R.id.llmainlayout).performClick();
        // the 3 s timer, which would also have closed the overlay, passes
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Exactly one Intent must exist, the inbox from the tap; the null after it shows the timer
        // started nothing further.
        assertEquals(MyMessageActivityDesign1.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void surveySuccessOverlayLeftWithBackOpensNothingAfter() {
        ReferFriendSuccessScreen done = Robolectric.buildActivity(ReferFriendSuccessScreen.class,
                new Intent(app, ReferFriendSuccessScreen.class).putExtra("screen", "survey")).setup().get();
        // Back is pressed before the timer has fired; 4 seconds of idling then give the timer
        // every chance to run.
        done.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void webContentOpensItsPageSignedIn() throws Exception {
        String page = "http://127.0.0.1:18080/loyalty/web/offers";
        EmbeddedBrowserWeb browser = Robolectric.buildActivity(EmbeddedBrowserWeb.class,
                new Intent(app, EmbeddedBrowserWeb.class).putExtra("url", page).putExtra("title", "Offers")).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        // The page loads after setup, so the wait polls the WebView's last loaded URL.
        Member.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        // startsWith allows the loaded URL to carry more after the page address; the URL itself is
        // the failure message.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(page));
        // the page is given the screen's height under the title bar
        assertTrue(web.getMeasuredHeight() > browser.getWindow().getDecorView().getHeight() / 2);
    }
}
