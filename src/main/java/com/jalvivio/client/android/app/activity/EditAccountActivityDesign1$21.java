/*
 * Save button handler that clears earlier error messages, runs validation only when the section
 * check demands it, clears alerts on filled custom fields, then calls updateAccount.
 */
package com.jalvivio.client.android.app.activity;

import android.view.View;

class EditAccountActivityDesign1$21
  implements View.OnClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$21(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.saveDataClearErrorMsg();
    // With the section value 8 the fields have to validate before saving
    if ((this.activity.sectionVisibility == null) || (this.activity.sectionVisibility.intValue() != 8) || (this.activity.validateFields()))
    {
      // Only custom fields with non-empty text get their alert emptied and hidden (visibility 8 is
      // View.GONE); empty fields keep any alert they show.
      for (HelperClass helper : this.activity.customFieldHelpers)
      {
        if (!helper.getCustomtext().getText().toString().isEmpty())
        {
          new StringBuilder().append(helper.getCustomValue());
          helper.getAlerttext().setText("");
          helper.getAlerttext().setVisibility(8);
        }
      }
      this.activity.updateAccount();
    }
  }
}
