/*
 * Lists the model's device groups, each row with an ON and an OFF button. Both buttons carry the
 * group name as their tag, and onClick turns the pressed button's id into SET=ON or SET=OFF and
 * sends the request to the world under "Groups". refresh, besides redrawing the page, shows a
 * toast once when the model reports a group that was set successfully.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;

public class GroupsFragment extends HomeNetFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homenet, container, false);
        setTitle(view, R.string.grouped_devices);
        setListAdapter(new GroupAdapter());
        return view;
    }

    @Override
    public String getScreen() {
        return "Groups";
    }

    @Override
    public void refresh() {
        // The base refresh redraws the title and list before the toast is considered.
        super.refresh();
        String group = model.getSuccessGroup();
        if (group != null && group.length() != 0) {
            String action = model.getSuccessAction();
            // Cleared before the toast so a later refresh does not show the same message again.
            model.clearSuccessGroup();
            String text = getResources().getString(R.string.group_x_set_to_y, group, action);
            Toast.makeText(stage, text, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        String group = (String)v.getTag();
        // Any button other than action_one, which here is action_two, sends OFF.
        String action = "OFF";
        switch (v.getId()) {
        case R.id.action_one:
            action = "ON";
            break;
        }
        // For example "GROUP=Porch&SET=ON", with the name URL-encoded.
        String request = "GROUP=" + URLEncoder.encode(group) + "&SET=" + action;
        world.process("Groups", request);
    }
    
    private class GroupAdapter extends ArrayAdapter<String> {
        public GroupAdapter() {
            // The row text comes from model.getGroups(); position in getView indexes the same
            // groups through model.getGroup.
            super(stage, R.layout.buttons, R.id.text, model.getGroups());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView image = (ImageView)view.findViewById(R.id.icon);
            image.setImageResource(R.drawable.lft_icon_light);
            final String group = model.getGroup(position);
            Button button = (Button)view.findViewById(R.id.action_one);
            button.setText(R.string.group_on);
            // Tags and listeners are set on every call because ArrayAdapter may hand back a
            // recycled row; both buttons share the group tag and are told apart by id.
            button.setTag(group);
            button.setOnClickListener(GroupsFragment.this);
            button = (Button)view.findViewById(R.id.action_two);
            button.setText(R.string.group_off);
            button.setTag(group);
            button.setOnClickListener(GroupsFragment.this);
            return view;
        }
    }
}
