package com.quasara.homenet;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasara.homenet.model.SecurityZone;

/*
 * A fragment displaying the Security System of a Home Network.
 */
public class SecurityFragment extends HomeNetFragment implements View.OnClickListener {

 /* Views for zone information. */
 private Button buttonArm, buttonBypass, buttonDisarm, buttonRestore;
 /**
  * These fields hold the views of the most recently drawn rows, and onClick compares against and
  * reads from them.
  */
 private Spinner spinnerModes;
 private TextView textCode, textZone;

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedData) {

  /* Create the layout from the XML instructions.  Add the title.  Set the
     data adapter on the list. */
  View view = inflater.inflate(R.layout.homenet, parent, false);
  setTitle(view, R.string.security_system);
  setListAdapter(new SecurityAdapter());
  return view;
 }

 @Override
 public String getScreen() {
  return "Security";
 }

 /*
  * Send a command to the Home Network when a button is clicked.
  */
 public void onClick(View view) {

  /* If the "disarm" button has been clicked... */
  if(view == buttonDisarm) {
   String code = textCode.getText().toString();
   // An empty code sends nothing.
   if(code != null && code.length() != 0)
    world.process("Security", "ACTION=DISARM&CODE=" + code);
  }

  /* Otherwise if the "arm" buton has been clicked... */
  else if(view == buttonArm) {
   int mode = spinnerModes.getSelectedItemPosition();
   // The prompt at position 0 sends nothing; position 2 sends the value of security mode 1.
   if(mode > 0)
    world.process("Security", "ACTION=ARM&MODE=" + 
     model.getSecurityMode(mode-1).getValue());
  }

  /* Otherwise if the "bypass" button has been clicked... */
  else if(view == buttonBypass) {
   String code = textCode.getText().toString();
   String zone = textZone.getText().toString();
   // Both a code and a zone number must be entered before anything is sent.
   if(code != null && code.length() != 0 && zone != null && zone.length() != 0)
    world.process("Security", "ACTION=BYPASS&CODE=" + code + 
     "&ZONE=" + zone);
  }

  /* Otherwise if the "restore" button has been clicked... */
  else if(view == buttonRestore) {
   String code = textCode.getText().toString();
   String zone = textZone.getText().toString();
   if(code != null && code.length() != 0 && zone != null && zone.length() != 0)
    world.process("Security", "ACTION=RESTORE&CODE=" + code + 
     "&ZONE=" + zone);
  }

  /* Otherwise a zone button carries its action and zones in its tag. */
  else if(view.getTag() != null) {
   String code = textCode.getText().toString();
   String action = view.getTag().toString();
   // Zone button tags have the form ACTION|zones and are split at the first bar, so "BYPASS|3|5"
   // sends ACTION=BYPASS&CODE=...&ZONE=3|5. A tag with no bar, or one that starts with a bar,
   // sends nothing. The code is sent even when it is empty.
   int pos = action.indexOf("|");
   if(pos > 0)
    world.process("Security", "ACTION=" + action.substring(0,pos) +
     "&CODE=" + code + "&ZONE=" + action.substring(pos+1));
  }
 }

 /* 
  * An adapter for the Security System in the homenet.
  */
 private class SecurityAdapter extends BaseAdapter {

  public SecurityAdapter() {
  }

  /* 
   * Get the number of items.
   */
  public int getCount() {

   /* Count the fixed rows, the zone label, the zone rows and the row of
      buttons for several zones. */
   int numBypassed = model.getSecurityBypassed();
   int numOpened = model.getSecurityOpened();
   boolean bypass = model.getSecurityBypass();
   boolean restore = model.getSecurityRestore();
   // The rows are status, disarm and arm (3), then a zone label when any zone is bypassed or
   // opened, and the bypass/restore entry when either permission is held. After those come one row
   // per zone and a row of "all" buttons when either of its buttons applies. For example, 2
   // bypassed, 3 opened and both permissions give 3+1+1+5+1 = 11.
   return 3 + (numBypassed > 0 || numOpened > 0 ? 1 : 0) +
    (bypass || restore ? 1 : 0) + numBypassed + numOpened +
    ((numBypassed > 1 && restore) || (numOpened > 1 && bypass) ? 1 : 0);
  }

  /*
   * Return the item at a particular position.
   */
  public Object getItem(int position) {

   /* Return the model. */
   return model;
  } 

  /*
   * Get the id of the item at a particular position.
   */
  public long getItemId(int position) {
   return 0;
  }

  /* 
   * Return false if not all of the elements in the adapter are enabled. 
   */
  public boolean areAllItemsEnabled() {
   // Returning false makes the list consult isEnabled for each row.
   return false;
  }
 
  /*
   * Return false if a particular position is disabled.
   */
  public boolean isEnabled(int position) {

   /* The first three rows are always enabled; without bypass and restore
      permissions the zone row is skipped. */
   boolean bypass = model.getSecurityBypass();
   boolean restore = model.getSecurityRestore();
   // Positions are shifted exactly as in getView, so only the zone label, at shifted position 4,
   // comes out disabled.
   if(position <= 2)
    return true;
   else if(!bypass && !restore)
    position++;

   /* If the selected item is the "zones" label... */
   if(position == 4)
    return false;
   else
    return true;
  }

  /*
   * Return the view used to display an item.
   */
  @SuppressLint("CutPasteId") 
  public View getView(int position, View view, ViewGroup parent) {

   /* If the user does not have bypass and restore permissions... */
   boolean bypass = model.getSecurityBypass();
   boolean restore = model.getSecurityRestore();
   // Without either permission the bypass/restore row is absent, so positions from 3 map one
   // ahead. The label then shows at list position 3 and zone i at 4+i.
   if(position >= 3 && !bypass && !restore)
    position++;

   /* Determine what to display based on the position. */
   switch(position) {

    /* The currently selected item is "system status".  Inflate
       a view to display it and set the text.*/
    case 0:
     {
      // Each row type uses its own layout, so a new view is inflated instead of reusing the
      // recycled one.
      view = stage.getLayoutInflater().inflate(R.layout.simple, null);
      ImageView icon = (ImageView)view.findViewById(R.id.icon);
      icon.setImageResource(R.drawable.dev_icon_security);
      TextView text = (TextView)view.findViewById(R.id.text);
      text.setText(model.getSecurityStatus());
     }
     break;

    /* The currently selected item is the "Disarm" option. */
    case 1: 
     {

      /* Inflate a view for it. */
      view = stage.getLayoutInflater().inflate(R.layout.passwordbutton, null);

      /* Save the current state of the text field. */
      CharSequence value = (textCode == null ? null : textCode.getText());
      // Every redraw replaces textCode with a newly inflated field. Carrying over its text and
      // focus keeps what the user typed, and onClick reads the newest field.
      boolean focused = textCode != null && textCode.isFocused();

      /* Reget the field. */
      textCode = (TextView)view.findViewById(R.id.text);

      /* Restore the text field's content and position. */
      if(value != null)
       textCode.setText(value);
      if(focused)
       textCode.requestFocus();

      /* Get the buttons. */
      buttonDisarm = (Button)view.findViewById(R.id.action);
      buttonDisarm.setOnClickListener(SecurityFragment.this);
     }
     break;

    /* The currently selected item is the "Arm" option. */
    case 2:
     {

      /* Inflate a view for it. */
      view = stage.getLayoutInflater().inflate(R.layout.selectbutton, null);

      /* Create a list of alarm modes available on the system, plus a prompt. */
      String modes[] = new String[model.getSecurityModeCount() + 1];
      // Entry 0 is a prompt, so spinner position p stands for security mode p-1.
      modes[0] = getResources().getString(R.string.select_new_mode);
      for(int i = 0; i < model.getSecurityModeCount(); i++)
       modes[i+1] = model.getSecurityMode(i).getName();

      /* Create an adapter from the strings. */
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(stage,
       android.R.layout.simple_spinner_item, modes);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinnerModes = (Spinner)view.findViewById(R.id.text);
      spinnerModes.setAdapter(adapter);

      /* Find the button. */
      buttonArm = (Button)view.findViewById(R.id.action);
      buttonArm.setOnClickListener(SecurityFragment.this);
     }
     break;

    /* The currently selected item is the "Bypass/Restore Zone" option. */
    case 3:
     {

      /* Inflate a view for it. */
      view = stage.getLayoutInflater().inflate(R.layout.numberbutton, null);

      /* Save the current state of the text field. */
      CharSequence value = (textZone == null ? null : textZone.getText());
      boolean focused = textZone != null && textZone.isFocused();

      /* Reget the field. */
      textZone = (TextView)view.findViewById(R.id.text);

      /* Restore the text field's content and position. */
      if(value != null)
       textZone.setText(value);
      if(focused)
       textZone.requestFocus();

      /* Set the buttons. */
      buttonBypass = (Button)view.findViewById(R.id.action_one);
      buttonBypass.setOnClickListener(SecurityFragment.this);
      buttonRestore = (Button)view.findViewById(R.id.action_two);
      buttonRestore.setOnClickListener(SecurityFragment.this);
     }
     break;

    /* The currently selected item is the "Security Zones" label. */
    case 4:
     {
      view = stage.getLayoutInflater().inflate(R.layout.section, null);
      TextView text = (TextView)view.findViewById(R.id.text);
      text.setText(R.string.zone_status);
     }
     break;

    /* The currently selected item is a security zone or, past the end of
       the zones, the row of buttons for several zones.  If it is a zone... */
    default:
     {
      // Zone rows start at shifted position 5. An index equal to the zone count is the row of
      // "all" buttons.
      position -= 5;
      int zones = model.getSecurityZoneCount();
      if(position < zones) {

       /* Inflate the view. */
       view = stage.getLayoutInflater().inflate(R.layout.databutton, null);
       SecurityZone zone = model.getSecurityZone(position);
       String number = zone.getNumber();
       String status = zone.getStatus();

       /* Set the zone number, status, and button. */
       TextView text = (TextView)view.findViewById(R.id.text);
       text.setText("Zone " + number + ": " + zone.getName());
       TextView note = (TextView)view.findViewById(R.id.note);
       note.setText(status);
       Button button = (Button)view.findViewById(R.id.action);
       // Only the exact status "Opened" counts as open: it is bypassed, and every other status is
       // restored. The tag's action matches the button's text.
       boolean open = "Opened".equals(status);
       button.setText(open ? R.string.bypass : R.string.restore);
       button.setTag((open ? "BYPASS|" : "RESTORE|") + number);
       button.setOnClickListener(SecurityFragment.this);
      }

      /* Otherwise display the buttons for processing more than one zone. */
      else {
       view = stage.getLayoutInflater().inflate(R.layout.buttons, null);

       /* Show the "Bypass All" button if more than one zone is opened and
          the user may bypass. */
       Button button = (Button)view.findViewById(R.id.action_one);
       // The tag lists every zone whose status is "Opened", for example "BYPASS|3|5".
       if(model.getSecurityOpened() > 1 && bypass) {
        button.setText(R.string.bypass_all);
        StringBuilder tag = new StringBuilder("BYPASS");
        for(int i = 0; i < model.getSecurityZoneCount(); i++) {
         SecurityZone zone = model.getSecurityZone(i);
         if("Opened".equals(zone.getStatus()))
          tag.append("|").append(zone.getNumber());
        }
        button.setTag(tag.toString());
       }
       else
        button.setVisibility(View.GONE);
       button.setOnClickListener(SecurityFragment.this);

       /* Show the "Restore All" button if more than one zone is bypassed
          and the user may restore. */
       button = (Button)view.findViewById(R.id.action_two);
       // The tag lists every zone whose status is anything other than "Opened".
       if(model.getSecurityBypassed() > 1 && restore) {
        button.setText(R.string.restore_all);
        StringBuilder tag = new StringBuilder("RESTORE");
        for(int i = 0; i < model.getSecurityZoneCount(); i++) {
         SecurityZone zone = model.getSecurityZone(i);
         if(!"Opened".equals(zone.getStatus()))
          tag.append("|").append(zone.getNumber());
        }
        button.setTag(tag.toString());
       }
       else
        button.setVisibility(View.GONE);
       button.setOnClickListener(SecurityFragment.this);
      }
     }
   }

   /* Return the view. */
   return view;
  }
 }
 
}
