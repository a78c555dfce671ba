package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasara.homenet.model.HtDevice;

/**
 * Lists the home theater devices from the model. Tapping a device opens a page of its buttons.
 */
public class HtDevicesFragment extends HomeNetFragment {
  /************************************************************************
    HomeNetFragment methods
  */
  
  @Override
//Called to instantiate the fragment's user interface
public View onCreateView (LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState)
  {
    // Inherited method
    View root = inflater.inflate(R.layout.homenet, container,
				 false);
    setTitle(root, R.string.home_theater);
    setListAdapter(new HtDeviceAdapter());
    return root; }

  @Override
//Return an identifier for this screen
public String getScreen ()  { return "HT"; }

  @Override
public void onListItemClick (ListView list, View view, int pos,
			     long id)
  {
    // Inherited method
    HtDevice dev = model.getHtDevice(pos);
    String[] buttons = dev.getButtons();
    // A device with no buttons has nothing to show, so the tap is ignored.
    if ((buttons == null) || (buttons.length == 0)) return;
    HtButtonsFragment page = new HtButtonsFragment();
    Bundle args = new Bundle();
    // The button page gets the list position as "index". Row order must therefore match
    // model.getHtDevice indexing.
    args.putInt("index", pos);
    page.setArguments(args);
    stage.startPage(page); }

  /************************************************************************
    Adapter class to show selectable HT devices
  */

  private class HtDeviceAdapter
    extends ArrayAdapter<HtDevice>
  {
    public HtDeviceAdapter ()
      // Initialization
      {
	// Inherited method
	super(HtDevicesFragment.this.stage, R.layout.simple,
	      R.id.text, model.getHtDevices()); }

    @Override
    public View getView (int pos, View view, ViewGroup parent)
      {
	// Inherited method
	view = super.getView(pos, view, parent);
	ImageView icon = (ImageView) view.findViewById(R.id.icon);
	// Every row shows the same IR icon, whatever the device type.
	icon.setImageResource(R.drawable.lft_icon_ir);
	return view; }

  }		// End of adapter class

}		// End of class HtDevicesFragment
