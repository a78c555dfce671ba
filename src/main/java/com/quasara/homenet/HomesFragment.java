/*
 * Lists the model's homes. A tap selects that home in the model and pops the back stack to leave
 * this page. A long press opens ActionFragment, a dialog with Rename (an edit box holding the
 * current name), Delete and Cancel; Rename and Delete change the model at that index and call
 * stage.refresh so the current page redraws. Each row's note shows the app name when the home has
 * no name, and the home's text otherwise.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Home;
import com.quasara.homenet.model.Model;

public class HomesFragment extends HomeNetFragment implements AdapterView.OnItemLongClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homenet, container, false);
        setTitle(view, R.string.homes);
        setListAdapter(new HomesAdapter());
        ListView lv = (ListView)view.findViewById(android.R.id.list);
        lv.setOnItemLongClickListener(this);
        return view;
    }
    
    @Override
    public String getScreen() {
        return "Homes";
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        model.useHome(position);
        // In single-pane mode this returns to the page below, since startPage put this page on the
        // back stack.
        stage.getFragmentManager().popBackStack();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle arguments = new Bundle();
        arguments.putInt("index", position);
        ActionFragment fragment = new ActionFragment();
        fragment.setArguments(arguments);
        // The "dialog" tag names the action dialog in the fragment manager.
        fragment.show(getFragmentManager(), "dialog");
        return true;
    }

    public static class ActionFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The index is the list position, which is also the position in the model's homes.
            final int index = getArguments().getInt("index");
            final HomeNetActivity stage = (HomeNetActivity)getActivity();
            final Model model = stage.getModel();

            Home home = model.getHome(index);
            AlertDialog.Builder builder = new AlertDialog.Builder(stage);
            builder.setTitle(home.getText());
            LayoutInflater inflater = stage.getLayoutInflater();
            View view = inflater.inflate(R.layout.homename, null);
            final EditText text = (EditText)view.findViewById(R.id.input);
            String name = home.getName();
            // The box is prefilled only when the home has a non-empty name; otherwise it keeps
            // what the layout defines.
            if (name != null && name.length() != 0) text.setText(name);
            builder.setView(view);
            builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int which) {
                    String name = text.getText().toString();
                    // The typed text is stored as is, including an empty string.
                    model.setHomeName(index, name);
                    // refresh reaches the activity's current page, which redraws its list through
                    // notifyDataSetChanged.
                    stage.refresh();
            	}
            });

            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    model.deleteHome(index);
                    stage.refresh();
                }
            });

            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
    
    private class HomesAdapter extends ArrayAdapter<Home> {
        public HomesAdapter() {
            // Rows show model.getHomes() through ArrayAdapter, which puts each home's toString()
            // into R.id.text.
            super(stage, R.layout.subtitle, R.id.text, model.getHomes());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ImageView image = (ImageView)view.findViewById(R.id.icon);
            image.setImageResource(R.drawable.lft_icon_home);
            TextView note = (TextView)view.findViewById(R.id.note);
            String text = null;
            Home home = model.getHome(position);
            String name = home.getName();
            // A home with a null or empty name shows the app name as its note; otherwise its
            // getText() value, which is also the dialog title.
            if (name == null || name.length() == 0) {
                text = getResources().getString(R.string.homenet);
            } else {
                text = home.getText();
            }
            note.setText(text);
            return view;
        }
    }
}
