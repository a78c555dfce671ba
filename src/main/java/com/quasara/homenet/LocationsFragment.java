/*
 * Lists the model's device sectors and opens DevicesFragment for the one tapped, passing its row
 * position under "Sector". Each row's icon follows the type of the device that getDeviceSector
 * names for that row.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasara.homenet.model.Device;

public class LocationsFragment
  extends HomeNetFragment
{
  /************************************************************************
    HomeNetFragment methods
  */
  
  @Override
//Called to instantiate the fragment's user interface
public View onCreateView (LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState)
  {
    // Inherited method
    View root = inflater.inflate(R.layout.homenet, container, false);
    setTitle(root, R.string.locations);
    setListAdapter(new LocationAdapter());
    return root; }

  @Override
public String getScreen ()  { return "Devices"; }

  @Override
public void onListItemClick (ListView list, View view, int pos, long id)
  {
    // Inherited method
    DevicesFragment dev = new DevicesFragment();
    Bundle args = new Bundle();
    // The sector is passed only as its row position in the list from getDeviceSectors.
    args.putInt("Sector", pos);
    dev.setArguments(args);
    stage.startPage(dev); }

  /************************************************************************
    Adapter class to show locations and the devices in them
  */

  private class LocationAdapter
    extends ArrayAdapter<String>
  {
    public LocationAdapter ()
      // Initialization
      {
	// Inherited method
	super(LocationsFragment.this.stage, R.layout.simple,
	      R.id.text, model.getDeviceSectors()); }

    @Override
    public View getView (int pos, View view, ViewGroup parent)
      {
	// Inherited method
	view = super.getView(pos, view, parent);
	// getDeviceSector turns the row into a device index, and that device's type picks the icon.
	// Light, Appliance and Sensor have their own icons. Any other type, null included, gets the
	// generic one.
	int index = model.getDeviceSector(pos);
	Device dev = model.getDevice(index);
	int icon = R.drawable.dev_icon_other;
	String type = dev.getType();
	if ("Light".equals(type))
	  icon = R.drawable.dev_icon_light;
	else if ("Appliance".equals(type))
	  icon = R.drawable.dev_icon_appl;
	else if ("Sensor".equals(type))
	  icon = R.drawable.dev_icon_sensor;
	ImageView img = (ImageView) view.findViewById(R.id.icon);
	img.setImageResource(icon);
	return view; }

  }		// End of adapter class

}		// End of class LocationsFragment
