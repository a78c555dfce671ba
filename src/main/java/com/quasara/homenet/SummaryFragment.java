/*
 * Shows a fixed seven-row home summary: date and time, sunrise and sunset, house mode,
 * temperature, security, new messages and last call. The adapter picks an icon, a label and a
 * value from the model for each position. A tap on rows 2 to 6 calls world.connect with the
 * matching screen name; rows 0 and 1 do nothing.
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

public class SummaryFragment extends HomeNetFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    setTitle(view, R.string.summary);
    setListAdapter(new SummaryAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "Summary";
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // These positions must match the order of the cases in SummaryAdapter.getView. For example,
    // row 3 is the temperature row and opens HVAC.
    switch (position) {
      case 2:
        world.connect("Modes", 0);
        break;
      case 3:
        final String hvacCurrent = model.getHvacCurrent();
        // With no current zone, the plain "HVAC" screen opens. With a zone such as "2", the target
        // becomes "HVAC/Z2".
        if ((hvacCurrent == null) || (hvacCurrent.length() == 0)) {
          world.connect("HVAC", 0);
        } else {
          world.connect("HVAC/Z" + hvacCurrent, 0);
        }
        break;
      case 4:
        world.connect("Security", 0);
        break;
      case 5:
        world.connect("Phone", 0);
        break;
      case 6:
        world.connect("Phone/In", 0);
        break;
    }
  }

  private class SummaryAdapter extends BaseAdapter {
    public SummaryAdapter() {
    }

    @Override
    public int getCount() {
      // Seven rows, matching cases 0 to 6 in getView.
      return 7;
    }

    @Override
    public Object getItem(int position) {
      // Every row returns the model itself as its item.
      return model;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Every row uses the subtitle layout; only the icon, label and value change.
      int viewLayout = R.layout.subtitle;
      int iconId = 0;
      int noteId = 0;
      String textValue = null;
      switch (position) {
        case 0:
          iconId = R.drawable.dev_icon_date;
          noteId = R.string.date_time;
          textValue = model.getSummaryDateTime();
          break;
        case 1:
          iconId = R.drawable.dev_icon_sunmoon;
          noteId = R.string.sunrise_sunset;
          // The two times are shown on one line, joined by a single space.
          textValue = model.getSummarySunrise() + " " + model.getSummarySunset();
          break;
        case 2:
          iconId = R.drawable.dev_icon_other;
          noteId = R.string.house_mode;
          textValue = model.getSummaryHouseMode();
          break;
        case 3:
          iconId = R.drawable.dev_icon_hvac;
          noteId = R.string.temperature;
          textValue = model.getSummaryTemperature();
          break;
        case 4:
          iconId = R.drawable.dev_icon_security;
          noteId = R.string.security_system;
          textValue = model.getSummarySecuritySystem();
          break;
        case 5:
          iconId = R.drawable.dev_icon_voice_mail;
          noteId = R.string.new_messages;
          // The message count is formatted into the x_new_voice_messages string resource.
          textValue = getResources().getString(R.string.x_new_voice_messages, model.getSummaryNewMessages());
          break;
        case 6:
          iconId = R.drawable.dev_icon_phone;
          noteId = R.string.last_phone_call;
          textValue = model.getSummaryLastPhoneCall();
          break;
      }
      // A new row is inflated each time, and convertView is not reused.
      View view = stage.getLayoutInflater().inflate(viewLayout, null);
      if (iconId != 0) {
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(iconId);
      }
      // A null or empty value leaves the text view as inflated.
      if ((textValue != null) && (textValue.length() != 0)) {
        final TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(textValue);
      }
      if (noteId != 0) {
        final TextView note = (TextView) view.findViewById(R.id.note);
        note.setText(noteId);
      }
      return view;
    }
  }
}
