/*
 * Shows the digital music submenu: a list whose labels and icons come from two parallel resource
 * arrays, where tapping a row opens the matching DMC screen through world.connect. In two-pane
 * mode a header button returns to the main menu.
 */
package com.quasara.homenet;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

public class MusicMenuFragment extends HomeNetFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.submenu, container, false);
		setTitle(v, R.string.digital_music);
		Button button = (Button) v.findViewById(R.id.main);
		// Single-pane mode hides the button and registers no listener, so onClick runs only in
		// two-pane mode.
		if (stage.twoPane()) button.setOnClickListener(this);
		else button.setVisibility(View.GONE);
		setListAdapter(new MusicMenuAdapter());
		return v;
	}

	private class MusicMenuAdapter extends ArrayAdapter<String> {
		public MusicMenuAdapter() {
			super(stage, R.layout.simple, R.id.text, getResources().getStringArray(R.array.music_menu_items));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Icons are fetched by row position, so music_menu_icons must keep the order of
			// music_menu_items; the array is obtained and recycled on each call.
			TypedArray icons = getResources().obtainTypedArray(R.array.music_menu_icons);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageDrawable(icons.getDrawable(position));
			icons.recycle();
			return v;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Cases follow the item order: row 0 opens DMC/Custom, row 6 DMC/Locations, and any other
		// position does nothing.
		switch (position) {
		case 0:
			world.connect("DMC/Custom", 1);
			break;
		case 1:
			world.connect("DMC/Artists", 1);
			break;
		case 2:
			world.connect("DMC/Albums", 1);
			break;
		case 3:
			world.connect("DMC/Genres", 1);
			break;
		case 4:
			world.connect("DMC/Years", 1);
			break;
		case 5:
			world.connect("DMC/All", 1);
			break;
		case 6:
			world.connect("DMC/Locations", 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main:
			stage.startMenu(new MainMenuFragment());
			break;
		default:
			break;
		}
	}
}
