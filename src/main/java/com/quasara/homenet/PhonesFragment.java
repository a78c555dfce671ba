/*
 * Shows a telephone summary list: four fixed rows with message counts and last calls, a disabled
 * Mailbox header, then one row per mailbox in the model. The adapter rebuilds each row from the
 * model on every getView call. A tap opens the matching Phone screen through world.connect, and
 * mailbox rows are addressed by their name.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Mailbox;

public class PhonesFragment extends HomeNetFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.homenet, container, false);
		setTitle(v, R.string.telephone_summary);
		setListAdapter(new PhoneAdapter());
		return v;
	}

	@Override
	public String getScreen() {
		return "Phone";
	}

	private class PhoneAdapter extends BaseAdapter {
		public PhoneAdapter() {
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Position 4 is the Mailbox section header; disabling it keeps the ListView from
			// treating it as a clickable row, which is why areAllItemsEnabled returns false.
			return (position != 4);
		}

		@Override
		public int getCount() {
			// Five fixed rows come before the mailboxes: with 2 mailboxes the count is 7, and
			// positions 5 and 6 map to mailboxes 0 and 1.
			return 5 + model.getMailboxCount();
		}

		@Override
		public Object getItem(int position) {
			return (position < 5) ? model : model.getMailbox(position - 5);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is not reused, since rows use
			// the data, subtitle or section layout.
			int layout = R.layout.data, icon = 0, text = 0;
			String note = null, value = null;
			switch (position) {
			case 0:
				icon = R.drawable.phone_add_32;
				text = R.string.new_messages;
				value = model.getPhoneNewMessages();
				// A missing or empty count shows as "0"; the last-call rows below show "None"
				// instead.
				if ((value == null) || (value.length() == 0)) value = "0";
				break;
			case 1:
				icon = R.drawable.phone_ok_32;
				text = R.string.saved_messages;
				value = model.getPhoneSavedMessages();
				if ((value == null) || (value.length() == 0)) value = "0";
				break;
			case 2:
				layout = R.layout.subtitle;
				icon = R.drawable.phone_down_32;
				text = R.string.last_call_in;
				value = model.getPhoneLastCallIn();
				if ((value == null) || (value.length() == 0)) value = "None";
				break;
			case 3:
				layout = R.layout.subtitle;
				icon = R.drawable.phone_up_32;
				text = R.string.last_call_out;
				value = model.getPhoneLastCallOut();
				if ((value == null) || (value.length() == 0)) value = "None";
				break;
			case 4:
				layout = R.layout.section;
				text = R.string.mailbox;
				break;
			default:
				Mailbox mailbox = model.getMailbox(position - 5);
				note = mailbox.getName();
				value = mailbox.getCount();
				if ((value == null) || (value.length() == 0)) value = "0";
				if ("0".equals(value)) icon = R.drawable.inbox_32;
				else icon = R.drawable.mail_box_32;
			}
			View v = stage.getLayoutInflater().inflate(layout, null);
			if (icon != 0) {
				ImageView iv = (ImageView) v.findViewById(R.id.icon);
				iv.setImageResource(icon);
			}
			// The label resource wins over the note, so only mailbox rows show their name.
			if ((text != 0) || ((note != null) && (note.length() != 0))) {
				TextView tv = (TextView) v.findViewById(R.id.text);
				if (text != 0) tv.setText(text);
				else tv.setText(note);
			}
			// The note text is set only when a value exists, so the section header's note view is
			// left untouched.
			if ((value != null) && (value.length() != 0)) {
				TextView tv = (TextView) v.findViewById(R.id.note);
				tv.setText(value);
			}
			return v;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		switch (position) {
		case 0:
			world.connect("Phone/New", 0);
			break;
		case 1:
			world.connect("Phone/Saved", 0);
			break;
		case 2:
			world.connect("Phone/In", 0);
			break;
		case 3:
			world.connect("Phone/Out", 0);
			break;
		default:
			Mailbox mailbox = model.getMailbox(position - 5);
			world.connect("Phone/Box/" + mailbox.getName(), 0);
		}
	}
}
