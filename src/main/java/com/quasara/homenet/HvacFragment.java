/*
 * Shows the heating and cooling screen for the model's first thermostat and lists the other
 * thermostats below it. HVACAdapter builds the rows in this order: the main thermostat, a cooling
 * setpoint row only when a cooling value exists, a heating setpoint row, mode and fan spinners, a
 * section header, then one row per further thermostat. Arrow buttons and spinner changes are sent
 * straight through world.process as ACTION, NAME, ZONE strings. The setpoint buttons open
 * ActionFragment so a value can be typed in. The click handler, getView and the adapter's counting
 * methods all work out row positions from whether the cooling value is empty, so they must change
 * together.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasara.homenet.model.Model;
import com.quasara.homenet.model.Thermostat;

import java.util.ArrayList;

public class HvacFragment extends HomeNetFragment
  implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
  /************************************************************************
    Private Data
  */

  private int			selectedFan;
  /**
   * Both flags are set to -1 by getView just before it gives a spinner its adapter. onItemSelected
   * then only records the next callback for that spinner. A recorded position lets the following
   * callback send and sets the flag back to -1.
   */
  private int			selectedMode;


  /************************************************************************
    HomeNetFragment methods
  */

  @Override
//Called to instantiate the fragment's user interface
public View onCreateView (LayoutInflater inflater, ViewGroup container,
			  Bundle savedInstanceState)
  {
    // Inherited method
    View root = inflater.inflate(R.layout.homenet, container, false);
    setTitle(root, R.string.heating_and_cooling);
    setListAdapter(new HVACAdapter());
    return root; }

  @Override
public String getScreen ()  { return "HVAC"; }

  @Override
public void onListItemClick (ListView list, View view, int pos, long id)
  {
    // Inherited method
    Thermostat th = model.getThermostat(0);
    String cooling = th.getCooling();
    // Without a cooling setpoint the list has one row fewer. Positions from 1 on shift by one so
    // they line up with the full layout.
    if ((pos >= 1) && ((cooling == null) || (cooling.length() == 0)))
      pos += 1;
    // After the shift, positions 0 to 5 are the main thermostat, its controls and the header, so
    // they do nothing here.
    if (pos <= 5) return;
    // Shifted row 6 opens thermostat 1, row 7 thermostat 2, and so on.
    th = model.getThermostat(pos-5);
    String zone = th.getZone();
    // A thermostat without its own zone falls back to the model's current HVAC zone. With neither,
    // the plain "HVAC" screen is connected.
    if ((zone == null) || (zone.length() == 0))
      zone = model.getHvacCurrent();
    String name = "HVAC";
    if ((zone != null) && (zone.length() != 0))
      name = "HVAC/Z" + zone;
    world.connect(name, 0); }

  @Override
public void onClick (View view)
  {
    // Tags come from the buttons made in getView. C, H and S are the setpoint buttons and open the
    // entry dialog. The tags < and > belong to the cooling row, << and >> to the heating row.
    String action = (String) view.getTag();
    if ("C".equals(action) || "H".equals(action) || "S".equals(action)) {
      Bundle args = new Bundle();
      args.putString("action", action);
      ActionFragment dialog = new ActionFragment();
      dialog.setArguments(args);
      dialog.show(getFragmentManager(), "dialog"); }
    else {
      Thermostat th = model.getThermostat(0);
      String zone = th.getZone();
      // Tag length tells the rows apart: one character means cooling, two mean heating.
      String mode = "HEAT";
      if (action.length() == 1) mode = "COOL";
      String temp = th.getCooling();
      if (action.length() != 1) temp = th.getHeating();
      // Keeps only the text before the first character that is neither a digit nor a minus sign,
      // so "72F" becomes "72" before parsing.
      for (int i = 0; i < temp.length(); ++i) {
	char ch = temp.charAt(i);
	if ((ch != '-') && ((ch < '0') || (ch > '9'))) {
	  temp = temp.substring(0, i);
	  break; } }
      int cur = Integer.parseInt(temp);
      // A tag starting with < lowers the setpoint by one, any other raises it. For example, >> on
      // a heating value of "68F" sends HEAT with TEMPERATURE=69.
      if (action.charAt(0) == '<')
	cur -= 1;
      else
	cur += 1;
      String name = "HVAC";
      if ((zone != null) && (zone.length() != 0))
	name = "HVAC/Z" + zone;
      // Uses thermostat 0's own zone for the target, with no fallback to the model's current zone.
      world.process(name, "ACTION=" + mode + "&" +
		    "NAME=" + th.getName() + "&" +
		    "ZONE=" + zone + "&" +
		    "TEMPERATURE=" + cur); } }

  @Override
public void onItemSelected (AdapterView<?> list, View view, int pos,
			    long id)
  {
    // Inherited method
    Thermostat th = model.getThermostat(0);
    String zone = th.getZone();
    // The mode and fan spinners share this listener and are told apart only by adapter size. Four
    // or more entries count as the mode list, fewer as the fan list.
    int nitems = list.getAdapter().getCount();
    String action;
    String value = "OFF";
    if (nitems >= 4) {
      // The first callback after getView reset the flag comes from the spinner applying its preset
      // selection, so it is only recorded and nothing is sent.
      if (selectedMode < 0) {
	selectedMode = pos;
	return; }
      selectedMode = -1;
      // An added current value ("Unavailable") stands first and moves each entry down by one.
      if (nitems > 5) pos -= 1;
      action = "MODE";
      // After the shift, positions 0 to 3 send COOL, HEAT, EMER and AUTO. Any later position keeps
      // the default OFF.
      if (pos == 0)
	value = "COOL";
      else if (pos == 1)
	value = "HEAT";
      else if (pos == 2)
	value = "EMER";
      else if (pos == 3)
	value = "AUTO"; }
    else {
      if (selectedFan < 0) {
	selectedFan = pos;
	return; }
      selectedFan = -1;
      // The fan list counts as having an added current value when it holds more than two entries.
      // Position 0 then sends AUTO and any other position sends ON.
      if (nitems > 2) pos -= 1;
      action = "FANS";
      if (pos == 0)
	value = "AUTO";
      else
	value = "ON"; }
    // Checked after the flag reset, so a cleared selection, or the added current value, still
    // re-arms the next one and sends nothing.
    if (pos < 0) return;
    String name = "HVAC";
    if ((zone != null) && (zone.length() != 0))
      name = "HVAC/Z" + zone;
    world.process(name, "ACTION=" + action + "&" +
		  "NAME=" + th.getName() + "&" +
		  "ZONE=" + zone + "&" +
		  "MODE=" + value);
  }

  @Override
public void onNothingSelected (AdapterView<?> list)
  { }

  /************************************************************************
    Methods to handle device actions
  */

  public static class ActionFragment
    extends DialogFragment
  {
    /**********************************************************************
      DialogFragment methods
    */
  
    @Override
  public Dialog onCreateDialog (Bundle args)
    {
      // Initialization
      String action = getArguments().getString("action");
      // The dialog takes everything from its arguments and the hosting activity, since a static
      // nested class has no outer fragment to read from.
      final HomeNetActivity stage = (HomeNetActivity) getActivity();
      Model model = stage.getModel();
      Thermostat th = model.getThermostat(0);
      final String name = th.getName();
      final String zone = th.getZone();
      // Any action other than C, that is H or S, edits the heating setpoint.
      final String mode = ("C".equals(action)) ? "COOL" : "HEAT";
      String temp = th.getHeating();
      if ("C".equals(action)) temp = th.getCooling();
      String note = null;
      // Splits the stored value at the first character that is neither a digit nor a minus sign.
      // "72F" puts "72" in the edit field and "F" in the note.
      for (int i = 0; i < temp.length(); ++i) {
	char ch = temp.charAt(i);
	if ((ch != '-') && ((ch < '0') || (ch > '9'))) {
	  note = temp.substring(i);
	  temp = temp.substring(0, i);
	  break; } }
      // Inherited method
      AlertDialog.Builder bld = new AlertDialog.Builder(stage);
      bld.setTitle(name);
      LayoutInflater inflater = stage.getLayoutInflater();
      View view = inflater.inflate(R.layout.hvacdialog,
				   (ViewGroup) stage.findViewById(R.id.root));
      TextView text = (TextView) view.findViewById(R.id.left);
      // S marks a heating-only thermostat, so its label is the plain setting text instead of heat
      // below.
      text.setText(("C".equals(action)) ? R.string.cool_above :
		   (("H".equals(action)) ? R.string.heat_below :
		    R.string.setting));
      final EditText edit = (EditText) view.findViewById(R.id.text);
      edit.setText(temp);
      text = (TextView) view.findViewById(R.id.note);
      // The note row is hidden when the stored value was all digits.
      if ((note == null) || (note.length() == 0))
	text.setVisibility(View.GONE);
      else
	text.setText(note);
      bld.setView(view);
      bld.setPositiveButton(R.string.hvac_update,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dlg, int pos)
				{
				  // An entry that does not parse as an integer throws before process is called.
				  // Nothing is sent, and the dialog still closes as any positive button does.
				  try {
				    int cur = Integer.parseInt(edit.getText().toString());
				    // Target name and query have the same form as those HvacFragment.onClick sends
				    // for the arrow buttons.
				    stage.getWorld().process((zone != null && zone.length() != 0) ? "HVAC/Z" + zone : "HVAC",
						   "ACTION=" + mode + "&" + "NAME=" + name + "&" + "ZONE=" + zone + "&" + "TEMPERATURE=" + cur);
				  } catch (Exception e) {}
				} });
      // A null listener just dismisses the dialog.
      bld.setNegativeButton(R.string.cancel, null);
      return bld.create(); }

  } // End of class ActionFragment

  /************************************************************************
    Adapter class for HVAC thermostats
  */

  private class HVACAdapter
    extends BaseAdapter
  {
    @Override
  public boolean areAllItemsEnabled ()  { return false; }

    /**
     * Only the section header row is disabled: raw position 5, or 4 when the cooling row is left
     * out.
     */
    @Override
  public boolean isEnabled (int pos)
    {
      String cooling = model.getThermostat(0).getCooling();
      int skip = ((cooling == null) || (cooling.length() == 0)) ? 4 : 5;
      return (pos != skip);
    }

    @Override
  public int getCount ()
    {
      // An empty model gives no rows. Otherwise the count is the thermostats plus the fixed rows.
      // Three thermostats with a cooling value give 3 + 5 = 8 rows, the last two being thermostats
      // 1 and 2.
      int nitems = model.getThermostatCount();
      if (nitems != 0) {
	Thermostat th = model.getThermostat(0);
	String cooling = th.getCooling();
	nitems += ((cooling == null) || (cooling.length() == 0))
	  ? 4 : 5; }
      return nitems; }

    @Override
  public Object getItem (int pos)
    {
      Object item;
      int nthermos = model.getThermostatCount();
      if (nthermos == 0)
	item = model;
      else {
	Thermostat th = model.getThermostat(0);
	item = th;
	String cooling = th.getCooling();
	// Rows above the header return thermostat 0 and the header returns the model itself. Later
	// rows return the thermostat at raw position minus skip, so raw 6 with cooling, or raw 5
	// without, gives thermostat 1.
	int skip = ((cooling == null) || (cooling.length() == 0)) ? 4 : 5;
	if (pos == skip)
	  item = model;
	else if (pos > skip)
	  item = model.getThermostat(pos-skip); }
      return item; }

    @Override
  public long getItemId (int pos)  { return 0; }

    /**
     * Rows of the ignored view type are not recycled. getView inflates a fresh view each time.
     */
    @Override
    public int getItemViewType (int pos)  { return AdapterView.ITEM_VIEW_TYPE_IGNORE; }

    @Override
  public View getView (int pos, View view, ViewGroup parent)
    {
      // The defaults describe a thermostat row. Each case below changes the layout and fills only
      // the fields that layout shows.
      int layout = R.layout.data;
      int icon = 0;
      int text = 0;
      String name = null;
      String temperature = null;
      String heating = null;
      Thermostat th = model.getThermostat(0);
      String cooling = th.getCooling();
      // Uses the same shift as onListItemClick, so case numbers match the full layout and the
      // cooling row is the one left out.
      if ((pos >= 1) && ((cooling == null) || (cooling.length() == 0)))
	pos += 1;
      switch (pos) {
      case 0:
	icon = R.drawable.dev_icon_hvac;
	name = th.getName();
	temperature = th.getTemperature();
	break;
      case 1:
	layout = R.layout.databuttons;
	text = R.string.cool_above;
	heating = cooling;
	break;
      case 2:
	layout = R.layout.databuttons;
	text = (cooling != null && cooling.length() != 0) ?
	  R.string.heat_below : R.string.setting;
	heating = th.getHeating();
	break;
      case 3:
	layout = R.layout.selection;
	text = R.string.thermostat_mode;
	break;
      case 4:
	layout = R.layout.selection;
	text = R.string.fan_mode;
	break;
      case 5:
	layout = R.layout.section;
	text = R.string.other_thermostats;
	break;
      default:
	icon = R.drawable.dev_icon_hvac;
	// Shifted positions 6 and up are the other thermostats, starting at index 1.
	th = model.getThermostat(pos-5);
	name = th.getName();
	temperature = th.getTemperature();
	break; }
      LayoutInflater inflater = stage.getLayoutInflater();
      view = inflater.inflate(layout, null);
      if (icon != 0) {
	ImageView img = (ImageView) view.findViewById(R.id.icon);
	img.setImageResource(icon); }
      // A string resource label takes precedence over a name. Rows with neither leave the text
      // view as inflated.
      if ((text != 0) || ((name != null) && (name.length() != 0))) {
	TextView txt = (TextView) view.findViewById(R.id.text);
	if (text != 0)
	  txt.setText(text);
	else
	  txt.setText(name); }
      if ((temperature != null) && (temperature.length() != 0)) {
	TextView txt = (TextView) view.findViewById(R.id.note);
	txt.setText(temperature); }
      // Button tags tell onClick which row was pressed: single-character arrow tags for the
      // cooling row, doubled ones for the heating row. The middle button's C, H or S picks the
      // dialog label.
      if (layout == R.layout.databuttons) {
	Button btn = (Button) view.findViewById(R.id.action_one);
	btn.setText("<<");
	btn.setTag((pos == 1) ? "<" : "<<");
	btn.setOnClickListener(HvacFragment.this);
	btn = (Button) view.findViewById(R.id.action_set);
	btn.setText(heating);
	btn.setTag((pos == 1) ? "C" :
		   ((cooling != null && cooling.length() != 0) ? "H" : "S"));
	btn.setOnClickListener(HvacFragment.this);
	btn = (Button) view.findViewById(R.id.action_two);
	btn.setText(">>");
	btn.setTag((pos == 1) ? ">" : ">>");
	btn.setOnClickListener(HvacFragment.this); }
      else if (layout == R.layout.selection) {
	String mode = (pos == 3) ? th.getMode() : th.getFan();
	if ((mode == null) || (mode.length() == 0)) mode = "Unavailable";
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
	  (stage,
	   (pos == 3) ? R.array.hvac_modes : R.array.hvac_fan_modes,
	   android.R.layout.simple_spinner_item);
	// A current value missing from the resource list, such as "Unavailable", is put first in a new
	// list so the spinner can show it. This extra first entry is what the one-position shift in
	// onItemSelected allows for.
	if (adapter.getPosition(mode) < 0) {
	  int count = adapter.getCount();
	  ArrayList<CharSequence> modes = new ArrayList<CharSequence>(count + 1);
	  modes.add(mode);
	  for (int j = 0; j < count; ++j)
	    modes.add(adapter.getItem(j));
	  adapter = new ArrayAdapter<CharSequence>(stage,
						   android.R.layout.simple_spinner_item, modes); }
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	// Reset before setSelection, so the callback that this selection triggers is only recorded by
	// onItemSelected.
	if (pos == 3)
	  selectedMode = -1;
	else
	  selectedFan = -1;
	Spinner spinner = (Spinner) view.findViewById(R.id.mode);
	spinner.setAdapter(adapter);
	spinner.setSelection(adapter.getPosition(mode));
	spinner.setOnItemSelectedListener(HvacFragment.this); }
      return view; }

  }		// End of adapter class

}		// End of class HvacFragment
