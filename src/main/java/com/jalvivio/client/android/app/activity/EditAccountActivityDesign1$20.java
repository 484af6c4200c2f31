/*
 * Item-click handler for the perks list that recolors the tapped row's perkLabel to show whether
 * it is now checked. It first reloads the activity's checkedPerks from the list's checked
 * positions, so that array matches the list after each tap.
 */
package com.jalvivio.client.android.app.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvivio.client.android.app.R;

class EditAccountActivityDesign1$20
  implements AdapterView.OnItemClickListener
{
  final EditAccountActivityDesign1 activity;

  EditAccountActivityDesign1$20(EditAccountActivityDesign1 activity)
  {
    this.activity = activity;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    TextView perkLabel = (TextView)view.findViewById(R.id.perkLabel);
    int count = this.activity.perksList.getCount();
    this.activity.checkedPerks = this.activity.perksList.getCheckedItemPositions();
    // Walks all positions but acts only where index equals position, so only the clicked row
    // changes; tapping row 2 of 5 recolors just that row's label.
    for (int index = 0; index < count; index++)
    {
      if (index == position)
      {
        // Color the clicked perk label by its checked state
        Resources resources;
        int colorId;
        if (this.activity.checkedPerks.get(index))
        {
          resources = this.activity.getResources();
          colorId = R.color.perks_selected_item_text_color;
        }
        else
        {
          resources = this.activity.getResources();
          colorId = R.color.perks_default_item_text_color;
        }
        perkLabel.setTextColor(resources.getColor(colorId));
      }
    }
  }
}
