/*
 * Shows the information center menu and sends each choice to a world screen by name. Labels and
 * icons come from two parallel resource arrays, so the click positions and both arrays must stay
 * in the same order. A button back to the main menu appears only in the two-pane layout.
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

public class InternetMenuFragment
  extends HomeNetFragment
  implements View.OnClickListener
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
    View root = inflater.inflate(R.layout.submenu, container,
				 false);
    setTitle(root, R.string.information_center);
    Button back = (Button) root.findViewById(R.id.main);
    // In the single-pane layout the back button is hidden rather than wired up.
    if (stage.twoPane())
      back.setOnClickListener(this);
    else
      back.setVisibility(View.GONE);
    setListAdapter(new InternetMenuAdapter());
    return root; }

  @Override
//Invoked when an item in the list is clicked
public void onListItemClick (ListView list, View view, int pos, long id)
  {
    // Inherited method
    switch (pos) {
    case 0:
      world.connect("Weather", 1); break;
    case 1:
      world.connect("Stocks", 1); break;
    case 2:
      world.connect("Sports", 1); break;
    case 3:
      // Position 3 opens the favorites form of the TV screen when getTvFavorites returns true, and
      // the plain TV screen otherwise.
      world.connect((model.getTvFavorites()) ? "TV/Favorites" : "TV", 1);
      break; } }

  @Override
public void onClick (View view)
  {
    // Inherited method
    switch (view.getId()) {
    case R.id.main:
      stage.startMenu(new MainMenuFragment()); break; }
  }

  /************************************************************************
    Adapter class for the information center menu
  */

  private class InternetMenuAdapter
    extends ArrayAdapter<String>
  {
    public InternetMenuAdapter ()
      // Initialization
      {
	// Inherited method
	super(InternetMenuFragment.this.stage, R.layout.simple,
	      R.id.text,
	      InternetMenuFragment.this.getResources().getStringArray
	      (R.array.internet_menu_items)); }

    @Override
    public View getView (int pos, View view, ViewGroup parent)
      {
	// Inherited method
	view = super.getView(pos, view, parent);
	Resources res = InternetMenuFragment.this.getResources();
	// The icon array is loaded for every row and recycled right after, as TypedArray requires. The
	// row position indexes it directly, so it needs at least as many entries as the item array.
	TypedArray icons = res.obtainTypedArray(R.array.internet_menu_icons)
	  ;
	ImageView icon = (ImageView) view.findViewById(R.id.icon);
	icon.setImageDrawable(icons.getDrawable(pos));
	icons.recycle();
	return view; }

  }		// End of adapter class

}		// End of class InternetMenuFragment
