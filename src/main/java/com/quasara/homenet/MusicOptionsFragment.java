package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Music transport controls plus option rows. Letters in the DMC state string drive the display: P,
 * U and M mark the play, pause and mute buttons, and P, R, S and M tick the option checkboxes.
 */
public class MusicOptionsFragment extends HomeNetFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
	private Spinner choices;
	/**
	 * Set to -1 just before the location spinner is given its starting selection. The next
	 * selection callback then only records the position and sends nothing.
	 */
	private int selectedLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.music, container, false);
		setTitle(v, R.string.music_options);
		showState(v);
		ImageButton image = (ImageButton) v.findViewById(R.id.play);
		image.setOnClickListener(this);
		image = (ImageButton) v.findViewById(R.id.pause);
		image.setOnClickListener(this);
		image = (ImageButton) v.findViewById(R.id.previous);
		image.setOnClickListener(this);
		image = (ImageButton) v.findViewById(R.id.next);
		image.setOnClickListener(this);
		Button button = (Button) v.findViewById(R.id.mute);
		button.setOnClickListener(this);
		setListAdapter(new OptionsAdapter());
		return v;
	}

	/** Shows the model's state on the buttons, when the view is built and on every refresh. */
	private void showState(View v) {
		String state = model.getDmcState();
		// A null state counts as no letters set. Without P, the play button is disabled, not just
		// unselected.
		boolean playing = (state != null) && state.contains("P");
		v.findViewById(R.id.play).setSelected(playing);
		v.findViewById(R.id.play).setEnabled(playing);
		v.findViewById(R.id.pause).setSelected((state != null) && state.contains("U"));
		v.findViewById(R.id.mute).setSelected((state != null) && state.contains("M"));
	}

	@Override
	public void refresh() {
		super.refresh();
		showState(getView());
	}

	@Override
	public String getScreen() {
		return "DMC";
	}

	private class OptionsAdapter extends BaseAdapter {
		public OptionsAdapter() {
		}

		@Override
		public int getCount() {
			// Six fixed rows: location spinner, four flag checkboxes, then volume buttons. The
			// switch in getView must cover the same positions.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return model;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int layout = R.layout.flag, text = 0;
			String flag = " ", key = null;
			switch (position) {
			case 0:
				layout = R.layout.selection;
				text = R.string.location;
				break;
			case 1:
				text = R.string.play_all;
				flag = "P";
				key = "ALL";
				break;
			case 2:
				text = R.string.repeat;
				flag = "R";
				key = "REPEAT";
				break;
			case 3:
				text = R.string.shuffle;
				flag = "S";
				key = "SHUFFLE";
				break;
			case 4:
				text = R.string.mute;
				flag = "M";
				key = "MUTE";
				break;
			case 5:
				layout = R.layout.databuttons;
				text = R.string.volume;
			}
			// Rows are inflated fresh each time and convertView is ignored. Rebuilding row 0
			// replaces the spinner held in choices.
			View v = stage.getLayoutInflater().inflate(layout, null);
			if (text != 0) {
				TextView tv = (TextView) v.findViewById(R.id.text);
				tv.setText(text);
			}
			if (layout == R.layout.selection) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(stage, android.R.layout.simple_spinner_item, model.getDmcLocations());
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				choices = (Spinner) v.findViewById(R.id.mode);
				choices.setAdapter(adapter);
				// If the current location is not in the list, indexOf gives -1. The guard is set
				// first, so the selection that follows is not sent back as a new location.
				selectedLocation = -1;
				choices.setSelection(model.getDmcLocations().indexOf(model.getDmcLocation()));
				choices.setPrompt(getResources().getString(R.string.music_location));
				choices.setOnItemSelectedListener(MusicOptionsFragment.this);
			} else if (layout == R.layout.databuttons) {
				Button button = (Button) v.findViewById(R.id.action_one);
				button.setText("<<");
				// The tag is sent as the DATA value of the VOLUME action by the default branch of
				// onClick.
				button.setTag("DOWN");
				button.setOnClickListener(MusicOptionsFragment.this);
				button = (Button) v.findViewById(R.id.action_two);
				button.setText(">>");
				button.setTag("UP");
				button.setOnClickListener(MusicOptionsFragment.this);
			} else {
				String state = model.getDmcState();
				CheckBox cb = (CheckBox) v.findViewById(R.id.flag);
				cb.setChecked((state != null) && state.contains(flag));
				// The tag is the ACTION name that onCheckedChanged sends.
				cb.setTag(key);
				cb.setOnCheckedChangeListener(MusicOptionsFragment.this);
			}
			return v;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only events from the spinner last built for row 0 are sent, and not the one its starting
		// selection causes. The location is looked up by position in the model, not taken from the
		// spinner item.
		if (parent == choices) {
			if (selectedLocation < 0) {
				selectedLocation = position;
				return;
			}
			world.process("DMC/Locations", "ACTION=LOCATION&DATA=" + model.getDmcLocation(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A ticked box sends ON, a cleared one OFF: the state the user chose.
		world.process("DMC/Locations", "ACTION=" + buttonView.getTag() + "&DATA=" + (isChecked ? "ON" : "OFF"));
	}

	@Override
	public void onClick(View v) {
		boolean state;
		switch (v.getId()) {
		case R.id.play:
			world.process("DMC/Locations", "ACTION=STOP");
			break;
		case R.id.pause:
			// Pause toggles from the model state, not the button: with U present it sends
			// CONTINUE, otherwise PAUSE.
			state = false;
			String dmc = model.getDmcState();
			if ((dmc != null) && dmc.contains("U")) state = true;
			world.process("DMC/Locations", "ACTION=" + (state ? "CONTINUE" : "PAUSE"));
			break;
		case R.id.previous:
			world.process("DMC/Locations", "ACTION=PREV");
			break;
		case R.id.next:
			world.process("DMC/Locations", "ACTION=NEXT");
			break;
		case R.id.mute:
			// Mute likewise reads M from the model state. Present sends DATA=OFF, absent sends
			// DATA=ON.
			state = false;
			dmc = model.getDmcState();
			if ((dmc != null) && dmc.contains("M")) state = true;
			world.process("DMC/Locations", "ACTION=MUTE&DATA=" + (state ? "OFF" : "ON"));
			break;
		default:
			// volume buttons carry their direction as tag
			Object tag = v.getTag();
			if (tag instanceof String) world.process("DMC/Locations", "ACTION=VOLUME&DATA=" + tag);
		}
	}
}
