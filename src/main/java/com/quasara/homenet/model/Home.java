/*
 * Keeps one home's connection settings, copies them in from a Model's settings getters, and saves
 * and loads them through SharedPreferences under keys prefixed by an index. archive writes to an
 * editor that the caller must still commit or apply, and restore reads the values back with
 * defaults.
 */
package com.quasara.homenet.model;

import android.content.SharedPreferences;

public class Home {

  private String  name;
  private String  address;
  private String  port;
  private String  securePort;
  private boolean useSecurity;
  private String  password;
  private boolean savePassword;
  private boolean autoConnect;
  private boolean autoVoice;

  public String getName() {
    return name;
  }

  /**
   * The compare is null-safe: null to null counts as no change, and null to any string counts as a
   * change, so true is returned only when the name was replaced.
   */
  public boolean setName(String value) {
    boolean changed = false;
    if(name == null ? value != null : !name.equals(value)) {
      name = value;
      changed = true;
    }
    return changed;
  }

  public String getAddress() {
    return address;
  }

  public String getPort() {
    return port;
  }

  public String getSecurePort() {
    return securePort;
  }

  public boolean getUseSecurity() {
    return useSecurity;
  }

  public String getPassword() {
    return password;
  }

  public boolean getSavePassword() {
    return savePassword;
  }

  public boolean getAutoConnect() {
    return autoConnect;
  }

  public boolean getAutoVoice() {
    return autoVoice;
  }

  /**
   * Uses the port that matches useSecurity, so address "host" with securePort "10443" and security
   * on gives "host:10443"; a null part prints as "null".
   */
  public String getText() {
    return (address + ":"  + (useSecurity ? securePort : port));
  }

  @Override
  public String toString() {
    String text = name;
    if(text == null || text.length() == 0) {
      text = this.getText();
    }
    return text;
  }

  /**
   * Checks all nine settings and returns true if any of them differed, so one call both syncs the
   * fields and reports a change.
   */
  public boolean update(Model model) {
    boolean changed = false;
    String value = model.getSettingsName();
    if(name == null ? value != null : !name.equals(value)) {
      name = value;
      changed = true;
    }
    value = model.getSettingsAddress();
    if(address == null ? value != null : !address.equals(value)) {
      address = value;
      changed = true;
    }
    value = model.getSettingsPort();
    if(port == null ? value != null : !port.equals(value)) {
      port = value;
      changed = true;
    }
    value = model.getSettingsSecurePort();
    if(securePort == null ? value != null : !securePort.equals(value)) {
      securePort = value;
      changed = true;
    }
    boolean flag = model.getSettingsUseSecurity();
    if(useSecurity != flag) {
      useSecurity = flag;
      changed = true;
    }
    value = model.getSettingsPassword();
    if(password == null ? value != null : !password.equals(value)) {
      password = value;
      changed = true;
    }
    flag = model.getSettingsSavePassword();
    if(savePassword != flag) {
      savePassword = flag;
      changed = true;
    }
    flag = model.getSettingsAutoConnect();
    if(autoConnect != flag) {
      autoConnect = flag;
      changed = true;
    }
    flag = model.getSettingsAutoVoice();
    if(autoVoice != flag) {
      autoVoice = flag;
      changed = true;
    }
    return changed;
  }

  public void archive(SharedPreferences.Editor editor, int index) {
    // Index 2 gives keys like "2|Name", so restore must be called with the same index to read them
    // back.
    String id = index + "|";
    editor.putString(id + "Name", name);
    editor.putString(id + "Address", address);
    editor.putString(id + "Port", port);
    editor.putString(id + "SecurePort", securePort);
    editor.putBoolean(id + "UseSecurity", useSecurity);
    // Written as null unless savePassword is set, so a password is not kept under this key while
    // saving is off.
    editor.putString(id + "Password", (savePassword ? password : null));
    editor.putBoolean(id + "SavePassword", savePassword);
    editor.putBoolean(id + "AutoConnect", autoConnect);
    editor.putBoolean(id + "AutoVoice", autoVoice);
  }

  public boolean restore(SharedPreferences prefs, int index) {
    boolean erase = false;
    String id = index + "|";
    name = prefs.getString(id + "Name", null);
    address = prefs.getString(id + "Address", null);
    // Missing keys fall back to ports 10080 and 10443, with security, password saving and
    // auto-connect on and auto-voice off.
    port = prefs.getString(id + "Port", "10080");
    securePort = prefs.getString(id + "SecurePort", "10443");
    useSecurity = prefs.getBoolean(id + "UseSecurity", true);
    password = prefs.getString(id + "Password", null);
    savePassword = prefs.getBoolean(id + "SavePassword", true);
    autoConnect = prefs.getBoolean(id + "AutoConnect", true);
    autoVoice = prefs.getBoolean(id + "AutoVoice", false);
    // A non-empty password read while savePassword is false is dropped, and true is returned
    // because the preferences still hold that password.
    if(!savePassword && password != null && password.length() != 0) {
      password = null;
      erase = true;
    }
    return erase;
  }
}
