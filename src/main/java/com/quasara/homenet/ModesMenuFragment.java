/*
 * Shows the modes and scenes submenu. Labels come from one string array and icons from a parallel
 * typed array, both indexed by row position, and a tap connects to the matching entry of a third
 * array. In two-pane mode a back button returns to the main menu; otherwise the button is hidden.
 */
package com.quasara.homenet;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

public class ModesMenuFragment extends HomeNetFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.submenu,container,false);
        setTitle(view, R.string.modes_and_scenes);
        
        Button backButton = (Button) view.findViewById(R.id.main);      
        if (stage.twoPane())
        	backButton.setOnClickListener(this);
        else
        	backButton.setVisibility(View.GONE);
        
        setListAdapter(new ModesMenuAdapter());
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
    Resources rsrcs = getResources();
    // The position indexes modes_menu_group, so that array must list its entries in the same order
    // as modes_menu_items.
    String[] items = rsrcs.getStringArray(R.array.modes_menu_group);
    world.connect(items[position], 1);
    }

    public void onClick(View v) 
    {
    	switch(v.getId())
    	{
    	case R.id.main:
    		stage.startMenu(new MainMenuFragment());
    		break;
    	}
    }
    

    private class ModesMenuAdapter extends ArrayAdapter<String>
    {
        public ModesMenuAdapter()
        {
            super(ModesMenuFragment.this.stage, R.layout.simple, R.id.text, getResources().getStringArray(R.array.modes_menu_items));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = super.getView(position, convertView, parent);
            Resources r = ModesMenuFragment.this.getResources();
            // The typed array is obtained for each row and recycled once the one drawable has been
            // read.
            TypedArray typedArray = r.obtainTypedArray(R.array.modes_menu_icons);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageDrawable(typedArray.getDrawable(position));
            typedArray.recycle();
            return view;
        }
    }
}
