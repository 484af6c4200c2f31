package com.jalvivio.client.android.app.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvivio.client.android.app.R;
import com.jalvivio.client.android.app.util.AppUtil;

/**
 * Debug-build server picker, opened by the server button of SignIn, AddCard, Enroll and
 * EditAccount. It lists R.array.server_url; the chosen URL is saved under AppUtil.SERVER_KEY,
 * which AppUtil.makeJalvivioAPI and the card template lookups read.
 */
public class ServerSelectionActivity extends ListActivity {

    private String[] serverUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverUrls = getResources().getStringArray(R.array.server_url);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, serverUrls));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(AppUtil.SERVER_KEY, serverUrls[position]).apply();
        AppUtil.sPxAPI = AppUtil.makeJalvivioAPI(this);
        finish();
    }
}
