/*
 * Lists house modes from the model below two fixed rows. Row 0 shows the current house mode and
 * when it was set, row 1 is a section title that cannot be selected, and each later row has a
 * button that sends its mode name to world under Modes. ModeAdapter maps a list position to a mode
 * index by subtracting two, and each button's tag carries the mode name to onClick.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ModesFragment extends HomeNetFragment implements View.OnClickListener {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
		View view = inflater.inflate(R.layout.homenet,container,false);
		setTitle(view,R.string.house_modes);
		setListAdapter(new ModeAdapter());
		return view;
    }

    @Override
    public String getScreen() {
    	return "Modes";
    }

    public void onClick(View v) 
    {
    	// The tag is the mode name that getView put on the button.
    	String mode = (String) v.getTag();
    	world.process("Modes","MODE="+mode);
    }

    private class ModeAdapter extends BaseAdapter
    {
	public ModeAdapter() {}
	
	public boolean areAllItemsEnabled()
	{
	    return false;
	}
	
	public boolean isEnabled(int pos)
	{
	    // Row 1 is the section header.
	    return pos != 1;
	}
	
	public int getCount()
	{
	    // Two fixed rows come before the modes, e.g. three modes give five rows.
	    return model.getModeCount()+2;
	}
	
	public Object getItem(int pos)
	{
	    // The two fixed rows have no mode of their own, so they return the model.
	    if (pos < 2)
		return model;
	    else
		return model.getMode(pos-2);
	}
	
	public long getItemId(int pos)
	{
	    return 0;
	}
	
	public View getView(int pos, View convertView, ViewGroup parent)
	{
	    int layout = R.layout.button;
	    int iconRes = 0;
	    int nameRes = 0;
	    int actionRes = 0;
	    String name = null;
	    String note = null;
	    String tag = null;
	    
	    switch (pos)
	    {
	    case 0:
		layout = R.layout.subtitle;
		iconRes = R.drawable.lft_icon_home;
		name = model.getHouseMode();
		note = getResources().getString(R.string.set_at_time,model.getHouseModeTime());
		break;
	    case 1:
		layout = R.layout.section;
		nameRes = R.string.house_modes;
		break;
	    default:
		layout = R.layout.button;
		iconRes = R.drawable.lft_icon_home;
		tag = model.getMode(pos-2);
		name = tag;
		actionRes = R.string.set_mode;
		break;
	    }
	    
	    LayoutInflater inflater = stage.getLayoutInflater();
	    // The rows use three different layouts, so a new view is inflated every time instead of
	    // reusing convertView.
	    convertView = inflater.inflate(layout,null);

	    if (iconRes != 0)
	    {
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageResource(iconRes);
	    }
	    if (nameRes != 0 || (name != null && name.length() != 0))
	    {
		TextView text = (TextView) convertView.findViewById(R.id.text);
		if (nameRes != 0)
		    text.setText(nameRes);
		else
		    text.setText(name);
	    }
	    
	    if (note != null && note.length() != 0)
	    {
		TextView noteText = (TextView) convertView.findViewById(R.id.note);
		noteText.setText(note);
	    }
	    
	    if (actionRes != 0)
	    {
		Button action = (Button) convertView.findViewById(R.id.action);
		action.setText(R.string.set_mode);
		// An empty mode name leaves the button without a tag.
		if (tag != null && tag.length() != 0)
		    action.setTag(tag);
		action.setOnClickListener(ModesFragment.this);
	    }
		
	    return convertView;
	}
    }
}
