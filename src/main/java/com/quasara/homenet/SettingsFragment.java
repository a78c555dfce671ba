package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

/*
 * A fragment displaying the Settings of an Automated Living server.
 */
public class SettingsFragment extends HomeNetFragment implements View.OnClickListener,
 CompoundButton.OnCheckedChangeListener {

 /* Views to display the Settings of the application. */
 private Button buttonChange, buttonConnect;
 private CheckBox checkAuto, checkSave, checkSecure;
 private EditText textAddress, textPassword, textPort;
 private TextView textName;

 @Override
 public void onCreate(Bundle savedData) {

  /* Create the fragment.  Show the message that the page was opened with, once. */
  super.onCreate(savedData);
  String alert = getArguments() == null ? null : getArguments().getString("alert");
  if(savedData == null && alert != null && alert.length() != 0)
   stage.alert(alert);
 }

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedData) {

  /* Create the layout from the XML instructions.  Add the title. */
  View view = inflater.inflate(R.layout.settings, parent, false);
  setTitle(view, R.string.settings);

  /* Get the necessary views. */
  textName = (TextView)view.findViewById(R.id.name);
  textAddress = (EditText)view.findViewById(R.id.address);
  buttonChange = (Button)view.findViewById(R.id.change);
  buttonChange.setOnClickListener(this);
  textPort = (EditText)view.findViewById(R.id.port);
  checkSecure = (CheckBox)view.findViewById(R.id.secure);
  checkSecure.setOnCheckedChangeListener(this);
  textPassword = (EditText)view.findViewById(R.id.password);
  checkSave = (CheckBox)view.findViewById(R.id.save);
  checkAuto = (CheckBox)view.findViewById(R.id.auto);
  buttonConnect = (Button)view.findViewById(R.id.connect);
  buttonConnect.setOnClickListener(this);

  /* Return the view. */
  return view;
 }

 @Override
 public void onResume() {

  /* Resume the activity.  Set the view. */
  super.onResume();
  // Fields are reloaded from the model on every resume, so unsaved edits are replaced by the
  // stored values.
  reload();
 }

 @Override
 public String getScreen() {
  return "Settings";
 }

 private void reload() {

  /* Set the name and address of the Automated Living server. */
  String name = model.getSettingsName();
  // Without a server name the label falls back to the plain address text.
  if(name == null || name.length() == 0)
   textName.setText(R.string.homenet_address);
  else
   textName.setText(getResources().getString(R.string.homenet_name, name));
  textAddress.setText(model.getSettingsAddress());

  /* Set the appearance of the "Change" button. */
  buttonChange.setEnabled(model.getHomeCount() != 0);

  /* Set the port and security. */
  boolean secure = model.getSettingsUseSecurity();
  textPort.setText(secure ? model.getSettingsSecurePort() :
   model.getSettingsPort());
  // setChecked fires onCheckedChanged when the state changes, which rewrites the port field with
  // the same stored value.
  checkSecure.setChecked(secure);

  /* Set the automatic connection and saving password options. */
  textPassword.setText(model.getSettingsPassword());
  checkSave.setChecked(model.getSettingsSavePassword());
  checkAuto.setChecked(model.getSettingsAutoConnect());
 }

 /* 
  * Display the Server Discovery screen to allow for finding other servers
  * to connect to.
  */
 public void changeClick(View view) {
  stage.startPage(new HomesFragment());
 }

 /* 
  * Set the port according to whether or not the connection should be via
  * secure HTTP or plain HTTP.
  */
 public void onCheckedChanged(CompoundButton view, boolean set) {

  /* If a message is sent from the checkbox for making the connection secure... */
  if(view == checkSecure)

   /* Set the appropriate port number. */
   textPort.setText(set ? model.getSettingsSecurePort() :
    model.getSettingsPort());
 }

 /*
  * Connect to the Home Network when the "Connect" button is clicked.
  */
 public void connectClick(View view) {

  /* Get the login information which the user has entered. */
  String address = textAddress.getText().toString();
  String port = textPort.getText().toString();
  boolean secure = checkSecure.isChecked();
  String password = textPassword.getText().toString();
  boolean save = checkSave.isChecked();
  boolean auto = checkAuto.isChecked();

  /* Update the settings. */
  model.setSettingsAddress(address);
  // The typed port replaces only the port of the checked mode; the other stored port keeps its
  // value.
  if(secure)
   model.setSettingsSecurePort(port);
  else
   model.setSettingsPort(port);
  model.setSettingsUseSecurity(secure);
  // The typed password is used for this connection; when saving is off, archive keeps it out of
  // storage.
  model.setSettingsPassword(password);
  model.setSettingsSavePassword(save);
  model.setSettingsAutoConnect(auto);

  /* Save the model and connect to the server. */
  model.archive();
  // All settings are stored and archived before connect is called.
  stage.connect();
 }

 /*
  * Process button clicks. 
  */
 public void onClick(View view) {

  /* Determine which button was clicked. */
  switch(view.getId()) {
   case R.id.change:
    changeClick(view);
    break;
   case R.id.connect:
    connectClick(view);
    break;
  }
 }

 /*
  * Set the title of the page when the model changes.
  */
 public void refresh() {
  // Only the title is updated here; the fields keep their contents until the next resume.
  updateTitle();
 }

}
