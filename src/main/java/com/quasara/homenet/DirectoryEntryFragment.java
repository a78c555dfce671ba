/*
 * Shows one directory entry as a read-only list of eleven captioned fields. onCreateView picks the
 * entry from the model by the "index" argument, and the inner adapter maps each row position to a
 * caption string and the matching field of that entry. The title depends on whether the model's
 * phone filter is "BLOCKED". Every row is disabled, so the list only displays data and taps do
 * nothing.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasara.homenet.model.DirectoryEntry;

public class DirectoryEntryFragment extends HomeNetFragment {
    /**
     * Set in onCreateView before the adapter is created; the adapter reads it on every getView
     * call.
     */
    private DirectoryEntry entry;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.formnet, container, false);
        // The "BLOCKED" filter changes only the title; the entry is looked up the same way either
        // way.
        boolean blocked = "BLOCKED".equals(model.getPhoneFilter());
        setTitle(view, blocked ? R.string.blocked_entry : R.string.directory_entry);
        // The caller must have set arguments holding "index"; DirectoryFragment puts the tapped
        // list position there, and it is passed back to the model to get the entry.
        int index = getArguments().getInt("index");
        entry = model.getDirectory(index);
        setListAdapter(new DirectoryEntryAdapter());
        return view;
    }

    @Override
    public String getScreen() {
        return "Directory";
    }
    
    private class DirectoryEntryAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            // Together with isEnabled returning false, this makes every row display-only.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // The count of 11 matches positions 0 to 10 in getView's switch, one row per entry
            // field.
            return 11;
        }

        @Override
        public Object getItem(int position) {
            // Every row returns the same entry object, and getItemId returns 0 for all rows.
            return entry;
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // These defaults hold for a position with no case; such a row is inflated with neither
            // caption nor text set.
            int caption = 0;
            String data = null;
            switch (position) {
            case 0:
                caption = R.string.last_name;
                data = entry.getLast();
                break;
            case 1:
                caption = R.string.first_name;
                data = entry.getFirst();
                break;
            case 2:
                caption = R.string.company;
                data = entry.getCompany();
                break;
            case 3:
                caption = R.string.street;
                data = entry.getStreet();
                break;
            case 4:
                caption = R.string.city;
                data = entry.getCity();
                break;
            case 5:
                caption = R.string.state;
                data = entry.getState();
                break;
            case 6:
                caption = R.string.zip_code;
                data = entry.getZip();
                break;
            case 7:
                caption = R.string.phone;
                data = entry.getPhone();
                break;
            case 8:
                caption = R.string.work_phone;
                data = entry.getWork();
                break;
            case 9:
                caption = R.string.cell_phone;
                data = entry.getCell();
                break;
            case 10:
                caption = R.string.fax_phone;
                data = entry.getFax();
                break;
            }
            // A fresh row view is inflated on each call; convertView is not reused.
            View view = getStage().getLayoutInflater().inflate(R.layout.form, null);
            if (caption != 0) {
                TextView note = (TextView)view.findViewById(R.id.note);
                note.setText(caption);
            }
            // A null or empty field leaves the text view as the layout defines it, so the row
            // shows only its caption.
            if (data != null && data.length() != 0) {
                TextView text = (TextView)view.findViewById(R.id.text);
                text.setText(data);
            }
            return view;
        }
    }
}
