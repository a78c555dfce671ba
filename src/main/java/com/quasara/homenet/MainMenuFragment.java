/*
 * Shows the main menu and routes each of its fourteen positions. Some open a page, some swap in a
 * submenu, and the rest connect the world to a named screen. Labels and icons come from parallel
 * resource arrays whose order must match the switch on click positions.
 */
package com.quasara.homenet;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class MainMenuFragment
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
    setTitle(root, R.string.main_menu);
    setListAdapter(new MainMenuAdapter());
    return root; }

  @Override
//Invoked when an item in the list is clicked
public void onListItemClick (ListView list, View view, int pos, long id)
  {
    // Inherited method
    switch (pos) {
    case 0:
      stage.startPage(new VoiceFragment()); break;
    case 1:
      world.connect("Summary", 1); break;
    case 2:
      stage.startMenu(new DeviceFilterFragment()); break;
    case 3:
      stage.startMenu(new ModesMenuFragment()); break;
    case 4:
      // The HVAC entry connects to the current zone's screen when the model has one, so zone 2
      // gives "HVAC/Z2"; otherwise it connects to plain "HVAC". HvacFragment builds its target
      // names the same way.
      String zone = model.getHvacCurrent();
      if ((zone == null) || (zone.length() == 0))
	zone = "HVAC";
      else
	zone = "HVAC/Z" + zone;
      world.connect(zone, 1); break;
    case 5:
      stage.startMenu(new PhoneMenuFragment()); break;
    case 6:
      world.connect("Security", 1); break;
    case 7:
      stage.startMenu(new MusicMenuFragment()); break;
    case 8:
      world.connect("HT", 1); break;
    case 9:
      stage.startMenu(new VideoMenuFragment()); break;
    case 10:
      world.connect("Schedules", 1); break;
    case 11:
      stage.startMenu(new InternetMenuFragment()); break;
    case 12:
      world.connect("Shopping", 1); break;
    case 13:
      stage.startPage(new SettingsFragment()); break; } }

  /************************************************************************
    Adapter class for the main menu
  */

  private class MainMenuAdapter
    extends ArrayAdapter<String>
  {
    public MainMenuAdapter ()
      // Initialization
      {
	// Inherited method
	super(MainMenuFragment.this.stage, R.layout.simple,
	      R.id.text,
	      MainMenuFragment.this.getResources().getStringArray
	      (R.array.main_menu_items)); }

    @Override
    public View getView (int pos, View view, ViewGroup parent)
      {
	// Inherited method
	view = super.getView(pos, view, parent);
	Resources res = MainMenuFragment.this.getResources();
	// Icons are looked up by row position in a typed array that is recycled after each row, so it
	// needs an entry for every menu item.
	TypedArray icons = res.obtainTypedArray(R.array.main_menu_icons);
	ImageView icon = (ImageView) view.findViewById(R.id.icon);
	icon.setImageDrawable(icons.getDrawable(pos));
	icons.recycle();
	return view; }

  }		// End of adapter class

}		// End of class MainMenuFragment
