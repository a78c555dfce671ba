/*
 * Builds the video monitoring submenu. onCreateView inflates the submenu layout, sets the title
 * and fills the list from the video_menu_items string array, and the adapter pairs each row with
 * the drawable at the same index of video_menu_icons. A row click makes world connect to one DVC
 * folder page with goal 1, chosen only by the row's position. The main button is wired only in a
 * two-pane layout, and it swaps the menu pane back to a new MainMenuFragment.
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

/**
 * Sub-menu of video monitoring folders. Each row opens one DVC screen.
 */
public class VideoMenuFragment extends HomeNetFragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.submenu, container, false);
		setTitle(v, R.string.video_monitoring);
		Button button = (Button) v.findViewById(R.id.main);
		// The button back to the main menu is shown only in a two-pane layout.
		if (stage.twoPane()) button.setOnClickListener(this);
		else button.setVisibility(View.GONE);
		setListAdapter(new VideoMenuAdapter());
		return v;
	}

	/**
	 * ArrayAdapter puts each title into R.id.text of the simple row layout, and getView then adds
	 * the icon for the same position.
	 */
	private class VideoMenuAdapter extends ArrayAdapter<String> {
		public VideoMenuAdapter() {
			// The titles array fixes the row count, so video_menu_icons needs an entry at every
			// position the titles array has.
			super(stage, R.layout.simple, R.id.text, getResources().getStringArray(R.array.video_menu_items));
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// The icon array is obtained and recycled on every call, so no TypedArray is held
			// between rows. recycle must come after getDrawable, because a recycled array can't be
			// read.
			TypedArray icons = getResources().obtainTypedArray(R.array.video_menu_icons);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			icon.setImageDrawable(icons.getDrawable(position));
			icons.recycle();
			return v;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Cases must follow the order of video_menu_items.
		switch (position) {
		// Position 0 is the first title, so it opens DVC/All. Positions 1 to 3 open Video,
		// Pictures and Audio, all with the same goal 1.
		case 0:
			world.connect("DVC/All", 1);
			break;
		case 1:
			world.connect("DVC/Video", 1);
			break;
		case 2:
			world.connect("DVC/Pictures", 1);
			break;
		case 3:
			world.connect("DVC/Audio", 1);
			break;
		// Any row past the fourth opens nothing.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only R.id.main is registered with this listener, so the default case is never reached by
		// the code shown.
		switch (v.getId()) {
		case R.id.main:
			stage.startMenu(new MainMenuFragment());
			break;
		default:
			break;
		}
	}
}
