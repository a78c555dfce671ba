/*
 * Lists the programs of one TV channel, chosen by the "index" argument from the channel list, and
 * titles the page with the channel's name. Each form row shows the program's toString as its main
 * text and its time as the note.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasara.homenet.model.TvChannel;
import com.quasara.homenet.model.TvProgram;

public class TvChannelFragment extends HomeNetFragment {
  private TvChannel channel;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    final int index = getArguments().getInt("index");
    // This must be set before the adapter is built, because both its constructor and getView read
    // it.
    channel = model.getTvChannel(index);
    setTitle(view, channel.getName());
    setListAdapter(new TvProgramAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "TV";
  }

  private class TvProgramAdapter extends ArrayAdapter<TvProgram> {
    public TvProgramAdapter() {
      super(stage, R.layout.form, R.id.text, channel.getList());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      // The program is read by position from the channel, so the channel's list must match the
      // list given to the adapter.
      final TvProgram program = channel.getProgram(position);
      final TextView note = (TextView) view.findViewById(R.id.note);
      note.setText(program.getTime());
      return view;
    }
  }
}
