/*
 * Lists the sports held by the model, one text row each. Tapping a row opens a SportsListFragment
 * and passes the row's position as the "index" argument, which that page uses to look the sport up
 * again.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quasara.homenet.model.Sport;

public class SportsFragment extends HomeNetFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    setTitle(view, R.string.sports);
    setListAdapter(new SportsAdapter());
    return view;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    HomeNetFragment page = new SportsListFragment();
    Bundle args = new Bundle();
    // The position only means something while the model's sport list keeps the order the adapter
    // showed.
    args.putInt("index", position);
    page.setArguments(args);
    stage.startPage(page);
  }

  private class SportsAdapter extends ArrayAdapter<Sport> {
    public SportsAdapter() {
      super(stage, android.R.layout.simple_list_item_1, android.R.id.text1, model.getSports());
    }
  }
}
