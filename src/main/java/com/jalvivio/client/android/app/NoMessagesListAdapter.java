/*
 * Supplies a list of plain strings to a simple row layout with a single text view, for the case
 * where there are no messages. setData installs the strings and getView writes each one into a
 * recycled or newly inflated row.
 */
package com.jalvivio.client.android.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class NoMessagesListAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Remains null until setData receives a non-empty list, and until then the count is zero.
     */
    List<String> messages;

    public NoMessagesListAdapter(Context context) {

        this.context = context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        if (messages == null) {
            return 0;
        }
        return messages.size();
    }

    @Override
    public Object getItem(int position) {

        if (messages == null) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        if (messages == null) {
            return 0;
        }
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.no_messages_view, parent,
                    false);

        }

        String msg = (String) getItem(position);

        TextView messageText = (TextView) convertView.findViewById(R.id.message_string);

        messageText.setText(msg);
        return convertView;
    }

    public void setData(List<String> msgList) {

        // A null or empty list is ignored and any earlier strings stay in place.
        if ((msgList == null) || msgList.size() == 0) {
            return;
        } else {
            this.messages = msgList;

        }

    }


}
