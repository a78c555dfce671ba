/*
 * Lists the model's directory, or the blocked list when the phone filter is "BLOCKED", with each
 * row showing the entry text, its phone number and an icon chosen by the filter. A tap opens
 * DirectoryEntryFragment for that position through stage.startPage. A long press opens
 * DeleteFragment, whose Delete button sends a DELETE request for that entry's names to the world,
 * under "Phone/Directory" or "Phone/Blocked" depending on the filter. The list position is the
 * shared key between the list, model.getDirectory(int) and the entry page.
 */
package com.quasara.homenet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.DirectoryEntry;
import com.quasara.homenet.model.Model;
import java.net.URLEncoder;

public class DirectoryFragment extends HomeNetFragment implements AdapterView.OnItemLongClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homenet, container, false);
        boolean blocked = "BLOCKED".equals(model.getPhoneFilter());
        setTitle(view, blocked ? R.string.blocked_list : R.string.directory);
        setListAdapter(new DirectoryAdapter());
        ListView lv = (ListView)view.findViewById(android.R.id.list);
        // Long presses go to onItemLongClick; plain taps reach onListItemClick through
        // ListFragment.
        lv.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public String getScreen() {
        return "Directory";
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DirectoryEntryFragment fragment = new DirectoryEntryFragment();
        Bundle arguments = new Bundle();
        // The position is the only link to the entry; DirectoryEntryFragment passes it back to
        // model.getDirectory, so it relies on the directory order being the same when that page is
        // built.
        arguments.putInt("index", position);
        fragment.setArguments(arguments);
        stage.startPage(fragment);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DirectoryEntry entry = model.getDirectory(position);
        Bundle arguments = new Bundle();
        // The dialog gets the names through its arguments, which the fragment manager keeps if it
        // recreates the dialog.
        arguments.putString("lastToDelete", entry.getLast());
        arguments.putString("firstToDelete", entry.getFirst());
        DeleteFragment fragment = new DeleteFragment();
        fragment.setArguments(arguments);
        fragment.show(getFragmentManager(), "dialog");
        // Returning true consumes the long press so it does not also count as a tap.
        return true;
    }

    /**
     * Fragments must be public static classes with a no-argument constructor so the fragment
     * manager can recreate them, hence this nested static class.
     */
    public static class DeleteFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            final String firstToDelete = arguments.getString("firstToDelete");
            final String lastToDelete = arguments.getString("lastToDelete");
            // Assumes the host activity is a HomeNetActivity; the world and model are read from it
            // when the button is pressed.
            final HomeNetActivity stage = (HomeNetActivity)getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(stage);
            builder.setTitle(R.string.delete_contact);
            builder.setMessage(firstToDelete + " " + lastToDelete);
            builder.setCancelable(false);
            // The fragment's own flag is the one the dialog ends up with.
            setCancelable(false);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
            	    World world = stage.getWorld();
                    String screen = "Phone/Directory";
                    Model model = stage.getModel();
                    // The screen follows the filter in force when Delete is pressed, not when the
                    // dialog opened.
                    if ("BLOCKED".equals(model.getPhoneFilter())) {
                        screen = "Phone/Blocked";
                    }
                    // For last "Smith" and first "Ann" this builds
                    // "ACTION=DELETE&LAST=Smith&FIRST=Ann"; the names are URL-encoded.
                    String request = "ACTION=DELETE&LAST=" + URLEncoder.encode(String.valueOf(lastToDelete)) + "&FIRST=" + URLEncoder.encode(String.valueOf(firstToDelete));
                    world.process(screen, request);
            	}
            });
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
    
    private class DirectoryAdapter extends ArrayAdapter<DirectoryEntry> {
        public DirectoryAdapter() {
            // Rows show model.getDirectory() through ArrayAdapter, which puts each entry's
            // toString() into R.id.text.
            super(stage, R.layout.subtitle, R.id.text, model.getDirectory());
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The entry is read from the model by position rather than through getItem.
            DirectoryEntry entry = model.getDirectory(position);
            TextView note = (TextView)view.findViewById(R.id.note);
            note.setText(entry.getPhone());
            ImageView image = (ImageView)view.findViewById(R.id.icon);
            int imageId = R.drawable.group_32;
            // Blocked-list rows get a different icon; otherwise every row uses the group icon.
            if ("BLOCKED".equals(model.getPhoneFilter())) imageId = R.drawable.phone_close_32;
            image.setImageResource(imageId);
            return view;
        }
    }
}
