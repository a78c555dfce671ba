/*
 * Shows the scores of one sport, chosen by the "index" argument set by the sports list. Each row
 * is built from a Score, with the teams and points on the first line and the date and status on
 * the second.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasara.homenet.model.Score;
import com.quasara.homenet.model.Sport;

public class SportsListFragment extends HomeNetFragment {
  private Sport sport;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    final int index = getArguments().getInt("index");
    // The sport must be fetched before the adapter is built, because both the adapter's
    // constructor and getView read this field.
    sport = model.getSport(index);
    setTitle(view, sport.getName());
    setListAdapter(new SportAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "Sports";
  }

  private class SportAdapter extends ArrayAdapter<Score> {
    public SportAdapter() {
      super(stage, android.R.layout.simple_list_item_2, android.R.id.text1, sport.getScores());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      final Score score = sport.getScore(position);
      final TextView text = (TextView) view.findViewById(android.R.id.text1);
      // For example, teams A and B with points 3 and 1 give "A 3-1 B". This replaces the toString
      // text that ArrayAdapter wrote into text1.
      text.setText(score.getT1() + " " + score.getS1() + "-" + score.getS2() + " " + score.getT2());
      final TextView note = (TextView) view.findViewById(android.R.id.text2);
      note.setText(score.getDate() + " " + score.getStatus());
      return view;
    }
  }
}
