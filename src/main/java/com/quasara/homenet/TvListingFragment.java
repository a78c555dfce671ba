/*
 * Lists TV channels from the model, titled as favorites or as all channels depending on the
 * model's flag, with the same monitor icon on each row. Tapping a row opens TvChannelFragment with
 * the row position as "index".
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasara.homenet.model.TvChannel;

public class TvListingFragment extends HomeNetFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    // getTvFavorites is checked only when the view is created, so the title does not change later.
    setTitle(view, model.getTvFavorites() ? R.string.tv_favorites : R.string.tv_channels);
    setListAdapter(new TvListAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "TV";
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    HomeNetFragment page = new TvChannelFragment();
    Bundle args = new Bundle();
    // TvChannelFragment resolves this position with model.getTvChannel, so it must index the same
    // list that getTvList returned.
    args.putInt("index", position);
    page.setArguments(args);
    stage.startPage(page);
  }

  private class TvListAdapter extends ArrayAdapter<TvChannel> {
    public TvListAdapter() {
      super(stage, R.layout.simple, R.id.text, model.getTvList());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      final ImageView icon = (ImageView) view.findViewById(R.id.icon);
      icon.setImageResource(R.drawable.lcd_monitor_32);
      return view;
    }
  }
}
