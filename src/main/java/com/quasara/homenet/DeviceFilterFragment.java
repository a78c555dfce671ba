/*
 * Lets the user pick a device group to load. It shows a list of labels and icons drawn from two
 * resource arrays, a checkbox that mirrors the model's location filter, and, in two-pane layouts
 * only, a button back to the main menu. A row click takes the group name at the same position from
 * a third array and asks the application object to connect to that group's Devices page.
 */
package com.quasara.homenet;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

/*
 * Automation device group fragmant
 */

public class DeviceFilterFragment extends HomeNetFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    private CheckBox mLocationFilter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        
        View view = inflater.inflate(R.layout.devicefilter, container, false);
        setTitle(view,R.string.device_filter);
        Button mainButton = (Button) view.findViewById(R.id.main);
        if (!stage.twoPane())
            mainButton.setVisibility(View.GONE);
        else
            mainButton.setOnClickListener(this);
        mLocationFilter = (CheckBox) view.findViewById(R.id.location_filter);
        // The initial state is set before the listener is attached, so setting it is not written
        // back to the model.
        mLocationFilter.setChecked(model.getLocationFilter());
        mLocationFilter.setOnCheckedChangeListener(this);
        this.setListAdapter(new DeviceFilterAdapter());
        return view;
    }   

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        
        String[] filters = getResources().getStringArray(R.array.device_group);
        // device_group, device_items and device_icons are all read by the same position, so their
        // entries must stay in the same order.
        world.connect("Devices/"+filters[position],1);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        
        model.setLocationFilter(isChecked);
    }
    
    @Override
    public void onClick(View target) {
        
        switch (target.getId()) {
            
            case R.id.main:
                stage.startMenu(new MainMenuFragment());
                break;
        }
    }
    
    private class DeviceFilterAdapter extends ArrayAdapter<String> {
        
        public DeviceFilterAdapter() {          
            super(stage,R.layout.simple,R.id.text,getResources().getStringArray(R.array.device_items));
        }
        
        @Override
        public View getView(int position, View view, ViewGroup container) {
            
            view = super.getView(position,view,container);                      
            // The typed array is obtained for each row and recycled right after its drawable is
            // fetched, as TypedArray requires.
            TypedArray icons = getResources().obtainTypedArray(R.array.device_icons);
            ImageView image = (ImageView) view.findViewById(R.id.icon);
            image.setImageDrawable(icons.getDrawable(position));
            icons.recycle();
            return view;
        }
    }
}
