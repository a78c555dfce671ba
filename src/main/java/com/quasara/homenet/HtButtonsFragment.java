/*
 * Shows the buttons of one HT device, chosen by the "index" argument, one row per button with a
 * Send button tagged with that button's name. onClick sends a request naming the device and the
 * button to the world under "HT". ht must be set in onCreateView before the adapter is built,
 * since the adapter reads its buttons.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.quasara.homenet.model.HtDevice;

public class HtButtonsFragment extends HomeNetFragment implements View.OnClickListener {
    private HtDevice ht;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homenet, container, false);
        int index = getArguments().getInt("index");
        ht = model.getHtDevice(index);
        // The device's name is used as the page title.
        setTitle(view, ht.getName());
        setListAdapter(new HtButtonAdapter());
        return view;
    }

    @Override
    public String getScreen() {
        return "HT";
    }
    
    @Override
    public void onClick(View v) {
        String button = (String)v.getTag();
        // For device "Den" and button "Power" this builds "DEVICE=Den&BUTTON=Power".
        String request = "DEVICE=" + ht.getName() + "&BUTTON=" + button;
        world.process("HT", request);
    }

    private class HtButtonAdapter extends ArrayAdapter<String> {
        public HtButtonAdapter() {
            // The row text comes from the ht.getButtons() array, and getView indexes the same
            // array by position.
            super(stage, R.layout.button, R.id.text, ht.getButtons());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView image = (ImageView)view.findViewById(R.id.icon);
            image.setImageResource(R.drawable.dev_icon_ir);
            Button action = (Button)view.findViewById(R.id.action);
            action.setText(R.string.send);
            // The tag carries this row's button name to onClick; tag and listener are reset
            // because rows may be recycled.
            action.setTag(ht.getButtons()[position]);
            action.setOnClickListener(HtButtonsFragment.this);
            return view;
        }
    }
}
