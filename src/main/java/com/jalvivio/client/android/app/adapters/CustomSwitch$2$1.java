/*
 * Handles the YES and NO buttons of the delete-card dialog for the card at outer.position. If YES
 * is pressed when fewer than two cards remain, it clears the default preferences, logs out of the
 * optional services and deletes all identities. It then starts a screen chosen from boolean
 * resources and finishes the activity's task affinity. If more cards remain, it deletes the card
 * on the server side and removes it from the list. Deleting the current card needs connectivity
 * and signs in with the first remaining card; deleting another card re-signs in with the current
 * one.
 */
package com.jalvivio.client.android.app.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.activity.HomeScreen;
import com.jalvivio.client.android.app.activity.SignInSignUpActivityDesign1;
import com.jalvivio.client.android.app.activity.SocialLogin;
import com.jalvivio.client.android.app.util.AppUtil;
import com.jalvivio.client.android.app.util.DialogClickListner;
import com.popdeem.sdk.core.PopdeemSDK;

final class CustomSwitch$2$1 implements DialogClickListner
{
    final CustomSwitch$2 outer;

    CustomSwitch$2$1(CustomSwitch$2 outer)
    {
        this.outer = outer;
    }
    
    public final void onClick(int buttonType, Dialog dialog, String url)
    {
      if(buttonType == R.id.confirm_yes_btn) {
        new StringBuilder().append(AppUtil.sPxAPI.getCardNumber());
        new StringBuilder().append((String)outer.customSwitch.cardNumbers.get(outer.position).toString());
        // A size below two means the card being deleted is the only one left.
        if(outer.customSwitch.cardNumbers.size() < 2) {
          // Deleting the last card signs the user out
          SharedPreferences spInstance = PreferenceManager.getDefaultSharedPreferences(outer.customSwitch.context);
          SharedPreferences.Editor editor = spInstance.edit();
          // The preferences are cleared before the Popdeem flag is written, so that flag is kept
          // after the wipe. commit writes synchronously.
          editor.clear();
          editor.commit();
          if(outer.customSwitch.context.getResources().getBoolean(R.bool.popdeem_enable)) {
            spInstance.edit().putBoolean("Popdeem_LoggedOut", true).apply();
            PopdeemSDK.logout(outer.customSwitch.context);
            }
            AppUtil.sPxAPI.deleteAllIdenties(outer.customSwitch.context);
            if(AccessToken.getCurrentAccessToken() != null) {
              LoginManager.getInstance().logOut();
            }
            boolean flag = outer.customSwitch.context.getResources().getBoolean(R.bool.is_Signin_refresh_enabled);
            boolean flag1 = outer.customSwitch.context.getResources().getBoolean(R.bool.is_design1_enabled);
            boolean d1enable=outer.customSwitch.context.getResources().getBoolean(R.bool.order_takeout_navigation_drawer_enable);
            Intent intent1;
            // With refresh and design1 both on, the target is HomeScreen. With design1 on and
            // refresh off, or with the takeout drawer on, the target is the design1 sign-in
            // screen, or HomeScreen when design1 is off. Otherwise the target is SocialLogin. For
            // example, refresh off, design1 off and drawer on leads to HomeScreen.
            if((flag) && (flag1)) {
              intent1 = new Intent(outer.customSwitch.context, HomeScreen.class);
            } else {
              if(((!flag) && (flag1)) || d1enable) {
                  intent1 = new Intent(outer.customSwitch.context, flag1 ? SignInSignUpActivityDesign1
                          .class : HomeScreen.class);
              } else {
                 intent1 = new Intent(outer.customSwitch.context, SocialLogin.class);
              }
            }
            intent1.addFlags(0x8000);
            intent1.addFlags(0x4000000);
            intent1.addFlags(268435456);
            outer.customSwitch.context.startActivity(intent1);
            // Closing every activity in the task's affinity after the launch means Back cannot
            // return to the signed-in screens.
            ActivityCompat.finishAffinity(outer.activity);
        } else {
            // Checks whether the selected card is the one the API currently treats as the active
            // card.
            if(outer.customSwitch.cardNumbers.get(outer.position).toString()
            .equals(AppUtil.sPxAPI.getCardNumber())) {
              // When offline, only a toast is shown, and nothing is deleted or removed.
              if(AppUtil.isConnected(outer.customSwitch.context)) {
                AppUtil.sPxAPI.deleteShortCode(outer.customSwitch.context,
                    (String)outer.customSwitch.cardNumbers.get(outer.position).toString());
                AppUtil.sPxAPI.deleteIdentity(outer.customSwitch.context,
                    (String)outer.customSwitch.cardNumbers.get(outer.position).toString());
                   // The list entry is removed only after both server-side deletions. Because the
                   // list held at least two cards, index 0 below is still a remaining card.
                   outer.customSwitch.cardNumbers.remove(outer.position);
                   outer.customSwitch.notifyDataSetChanged();
                   AppUtil.sPxAPI.deleteIdentity(outer.customSwitch.context);
                   AppUtil.sPxAPI.updateDefaultIdentity(outer.customSwitch.context);
                   String s = (String)outer.customSwitch.cardNumbers.get(0).toString();
                   outer.customSwitch.signInTask = outer.customSwitch.new SignInWithExistingCardTask(s).execute(new String [] {});
            } else {
              AppUtil.showToast(outer.activity, outer.customSwitch.context.getResources().getString(R.string.not_connected), true);
            }
        } else {
          // The sign-in task is started with the unchanged current card before the other card is
          // deleted and removed from the list.
          outer.customSwitch.signInTask = outer.customSwitch.new SignInWithExistingCardTask(AppUtil.sPxAPI.getCardNumber()).execute(new String [] {});
          AppUtil.sPxAPI.deleteShortCode(outer.customSwitch.context, (String)outer.customSwitch.cardNumbers.get(outer.position).toString());
          AppUtil.sPxAPI.deleteIdentity(outer.customSwitch.context, (String)outer.customSwitch.cardNumbers.get(outer.position).toString());
          outer.customSwitch.cardNumbers.remove(outer.position);
          outer.customSwitch.notifyDataSetChanged();
          }
        }
      // The dialog is dismissed after either YES path finishes.
      dialog.dismiss(); return;
    }
    else if (buttonType == R.id.confirm_no_btn)
    {
      dialog.dismiss();
    }

  }
}
