/*
 * Serves as the base for every page: onCreate caches the host activity as stage, the World
 * application and its model for subclasses. Each page keeps a title, shown in the activity's title
 * bar in single-pane mode or in the page's own title view in two-pane mode. refresh redraws the
 * title and the list. getScreen returns null here and is overridden by pages that have a screen
 * name.
 */
package com.quasara.homenet;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasara.homenet.model.Model;

public class HomeNetFragment extends ListFragment {
    protected HomeNetActivity stage;
    protected World world;
    protected Model model;
    private CharSequence title;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment onCreate runs before onCreateView, so subclasses can use stage and model when
        // building their views.
        stage = (HomeNetActivity)getActivity();
        world = (World)stage.getApplication();
        model = world.getModel();
    }

    public HomeNetActivity getStage() {
        return stage;
    }

    public World getWorld() {
        return world;
    }

    public Model getModel() {
        return model;
    }
    
    public String getScreen() {
        return null;
    }

    private void updateTitle(View view) {
        TextView titleView = (TextView)view.findViewById(R.id.title);
        if (!stage.twoPane()) {
            stage.setTitle(title);
            // In single-pane mode the activity title shows the text, so the in-page title view is
            // hidden.
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
    }
    
    public void updateTitle() {
        updateTitle(getView());
    }

    public void setTitle(View view, CharSequence value) {
        // Null-safe comparison: the title view is updated only when the value changes, so setting
        // the same name twice updates it once.
        if (title != null ? !title.equals(value) : value != null) {
            title = value;
            updateTitle(view);
        }
    }
    
    public void setTitle(View view, int resId) {
        // Unlike the CharSequence overload, this one always updates the view.
        title = getString(resId);
        updateTitle(view);
    }
    
    public void refresh() {
        updateTitle();
        // The list adapter must be a BaseAdapter, as the adapters set by the pages here are.
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        adapter.notifyDataSetChanged();
    }
}
