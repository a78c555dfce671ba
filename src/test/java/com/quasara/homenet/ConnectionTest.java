/*
 * Drives the app end to end against the local HomeNetServer that Host starts. Each UI test
 * launches or logs in through Host, taps and clicks views, then checks the activity title, the
 * request lines the server recorded, the dialogs and the stored preferences. A request line reads
 * method, path, cookie=..., then the posted fields. The last group builds a Model directly on the
 * application and checks its rules without the UI: page addresses, restored settings, the order of
 * homes, and the newConnection/startConnection/endConnection sequence that every request follows.
 */
package com.quasara.homenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quasara.homenet.model.Model;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Settings and connection, homes, progress and process results, the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

  /**
   * Always reads the activity title, whereas Host.title reads the detail pane's title view in a
   * two-pane layout.
   */
  private static String title(Host host) {
    return host.activity.getTitle().toString();
  }

  @Test
  public void connectSavesTheServerAsAHomeAndSendsTheSessionCookie() throws Exception {
    Host host = new Host().login();
    assertEquals("Summary", title(host));
    // The first request is the login post, sent before any session exists, so the line shows
    // cookie=-.
    assertEquals("POST / cookie=- PASSWORD=1234", host.server.requests.get(0));
    Model model = host.world().getModel();
    assertEquals(1, model.getHomeCount());
    // The home is saved as address:port, and preferences for saved homes use a numbered prefix
    // starting at 1.
    assertEquals("127.0.0.1:" + host.server.getPort(), model.getHome(0).getText());
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    assertEquals("127.0.0.1", prefs.getString("1|Address", null));
    assertEquals("1234", prefs.getString("Password", null));
    // The session cookie of the login answer goes with the next request.
    host.tap(2);
    // Row 2 of the summary opens /Modes, and the session id is read from the model after login to
    // build the expected cookie.
    String cookie = "cookie=.HALMOBILE=" + model.getSession() + " ";
    assertTrue(host.lastRequest(), host.lastRequest().startsWith("GET /Modes " + cookie));
  }

  @Test
  public void typedPasswordIsSentButNotStoredWhenSavingIsOff() throws Exception {
    Host host = new Host();
    // launch(null) stops on Settings with the save box checked by default, so unchecking it here
    // is what changes what connect stores.
    host.launch(null);
    ((CheckBox) host.activity.findViewById(R.id.save)).setChecked(false);
    host.connect(Host.PASSWORD);
    assertEquals("Summary", title(host));
    assertEquals("POST / cookie=- PASSWORD=1234", host.server.requests.get(0));
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
    // Neither the current-settings key nor the home's numbered key holds the password.
    assertNull(prefs.getString("Password", null));
    assertNull(prefs.getString("1|Password", null));
  }

  @Test
  public void refusedLoginReturnsToSettingsWithTheMessage() throws Exception {
    Host host = new Host();
    host.launch(null);
    host.connect("wrong");
    assertEquals("Settings", title(host));
    assertEquals("Invalid password or network error", Host.alert());
    // A refused login saves no home.
    assertEquals(0, host.world().getModel().getHomeCount());
  }

  @Test
  public void failureOnAnotherPageOpensSettingsWithTheMessageOnce() throws Exception {
    Host host = new Host().login();
    // Closing the server makes the next request fail at the network level, which the app reports
    // with the same message as a refused password.
    host.server.close();
    host.tap(2);
    assertEquals("Settings", title(host));
    assertEquals("Invalid password or network error", Host.alert());
    // Dismissing the dialog first means alert() returns null unless a new dialog shows.
    Host.dialog().dismiss();
    // Leaving Settings for the homes list and coming back does not repeat the message.
    host.click(R.id.change);
    host.back();
    assertNull(Host.alert());
  }

  @Test
  public void autoConnectOnStartLandsOnTheSummary() throws Exception {
    Host host = new Host().login();
    // The model's saved settings, with the password and auto-connect on, let the next activity
    // connect with no user input.
    host.activity.finish();
    // Started again, the app connects by itself with the saved settings.
    host.activity = Robolectric.buildActivity(HomeNetActivity.class).setup().get();
    // 3500 ms of looper time lets the splash run out and the automatic login finish, as in
    // Host.launch.
    host.advance(3500);
    assertEquals("Summary", title(host));
    // The restart logs in again and already sends the session cookie left from the earlier login.
    assertTrue(host.lastRequest().matches("POST / cookie=\\.HALMOBILE=\\w+ PASSWORD=1234"));
    // The progress dialog must be gone once the summary shows.
    assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog
        && ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void launchAlertIsShownWhenAutoConnectIsOff() throws Exception {
    Host host = new Host();
    // With auto-connect off before the activity starts, it shows the launch intent's alert instead
    // of connecting.
    host.world().getModel().setSettingsAutoConnect(false);
    ActivityController<HomeNetActivity> app = Robolectric.buildActivity(HomeNetActivity.class,
        new Intent(host.app, HomeNetActivity.class).putExtra("alert", "Doorbell rang")).setup();
    host.activity = app.get();
    host.advance(3500);
    assertEquals("Doorbell rang", Host.alert());
    Host.dialog().dismiss();
    // A later launch reaches the running app as a new intent: its alert is the one shown.
    app.pause().newIntent(new Intent(host.app, HomeNetActivity.class).putExtra("alert", "Water leak")).resume();
    host.advance(3500);
    assertEquals("Water leak", Host.alert());
    // Neither launch sends anything to the server.
    assertTrue(host.server.requests.isEmpty());
  }

  @Test
  public void connectAfterBackingOutToSettingsPutsTheMainMenuUnderTheSummary() throws Exception {
    Host host = new Host().login();
    // From the Summary, one Back shows the main menu and the next one shows Settings.
    host.back();
    host.back();
    assertEquals("Settings", title(host));
    host.click(R.id.connect);
    assertEquals("Summary", title(host));
    host.back();
    assertEquals("Main Menu", title(host));
    // The reconnect leaves exactly two back-stack entries. Since Back from the Summary reaches the
    // main menu, the menu was pushed beneath it.
    assertEquals(2, host.activity.getFragmentManager().getBackStackEntryCount());
  }

  @Test
  public void backBringsUpThePageUnderneathWithItsTitle() throws Exception {
    Host host = new Host().login();
    host.tap(2);
    host.back();
    host.tap(2);
    assertEquals("House Modes", title(host));
    host.back();
    host.back();
    // Menu row 7 is Digital Music, per the title order in mainMenuOpensEveryScreen. Row 2 of its
    // submenu gives Albums, and the first album opens as a page titled by the album.
    host.menu(7);
    host.menu(2);
    host.tap(0);
    assertEquals("Kind of Blue", title(host));
    host.back();
    assertEquals("Albums", title(host));
    // The next button posts ACTION=NEXT to the Albums page and the title stays Albums, so the page
    // uncovered by Back still works.
    host.click(R.id.next);
    assertTrue(host.lastRequest(), host.lastRequest().startsWith("POST /DMC/Albums ") && host.lastRequest().endsWith(" ACTION=NEXT"));
    assertEquals("Albums", title(host));
  }

  @Test
  public void homesAreUsedRenamedAndDeleted() throws Exception {
    Host host = new Host().login();
    // The Settings item goes through the activity's options handler, the same path a menu tap
    // takes.
    host.activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
    host.idle();
    assertEquals("Settings", title(host));
    // The typed address is never connected, so Homes still lists only the saved server.
    host.text(R.id.address, "elsewhere");
    host.click(R.id.change);
    assertEquals("Homes", title(host));
    List<String> screen = host.screen();
    // Row 1 of screen() is the first home. Before renaming, its address comes first and the server
    // label after it.
    assertEquals("127.0.0.1:" + host.server.getPort() + " | HomeNet server", screen.get(1));
    host.longPress(0);
    ((EditText) Host.dialog().findViewById(R.id.input)).setText("Cottage");
    host.answer(AlertDialog.BUTTON_POSITIVE);
    // After renaming, the given name comes first and the address follows.
    assertEquals("Cottage | 127.0.0.1:" + host.server.getPort(), host.screen().get(1));
    host.tap(0);
    // Tapping a home loads its address and name into Settings, replacing the typed address.
    assertEquals("Settings", title(host));
    assertEquals("127.0.0.1", ((EditText) host.activity.findViewById(R.id.address)).getText().toString());
    assertEquals("Server: Cottage", Host.texts(host.activity.findViewById(R.id.name)));
    host.click(R.id.change);
    host.longPress(0);
    // The neutral button of the long-press dialog deletes the home.
    host.answer(AlertDialog.BUTTON_NEUTRAL);
    assertEquals(0, host.world().getModel().getHomeCount());
  }

  @Test
  public void progressShowsWhileARequestRunsAndCancelKeepsTheScreen() throws Exception {
    Host host = new Host().login();
    Model model = host.world().getModel();
    try (ServerSocket silent = new ServerSocket(0)) {
      // The port now points at a socket that never accepts, so the request hangs without an
      // answer.
      model.setSettingsPort(String.valueOf(silent.getLocalPort()));
      host.world().connect("Modes", 0);
      host.services();
      // 1100 ms of looper time is enough for the progress dialog to show while the request hangs.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
      ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
      assertTrue(progress.isShowing());
      assertEquals("Connecting…", shadowOf(progress).getMessage().toString());
      // Cancelling ends the connecting state at once and leaves the previous page on screen.
      progress.cancel();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(model.isConnecting());
      assertEquals("Summary", title(host));
    }
    // The aborted request's late end changes nothing.
    for (int i = 0; i < 50; i++) {
      // Real sleeps give the blocked request thread time to end after the socket closes, and each
      // idle delivers whatever it posts.
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertNull(Host.alert());
    assertEquals("Summary", title(host));
  }

  @Test
  public void processFailureIsShownAsAnAlert() throws Exception {
    // The temporary pages directory serves copies of Summary and Modes plus a post answer
    // reporting failure. ${MODE} is filled from the posted field, as the expected alert shows.
    File pages = Files.createTempDirectory("pages").toFile();
    Files.copy(new File("stubs/pages/Summary.xml").toPath(), new File(pages, "Summary.xml").toPath());
    Files.copy(new File("stubs/pages/Modes.xml").toPath(), new File(pages, "Modes.xml").toPath());
    Files.writeString(new File(pages, "Modes.post.xml").toPath(),
        "<HomeNet><Process Folder=\"Modes\" Success=\"False\" Message=\"Mode ${MODE} is locked\"/></HomeNet>");
    Host host = new Host(null, pages).login();
    host.tap(2);
    // Row 3 of House Modes is the Away mode, and its action button posts MODE=Away.
    host.click(3, R.id.action);
    assertEquals("POST /Modes cookie=.HALMOBILE=" + host.world().getModel().getSession() + " MODE=Away",
        host.lastRequest());
    // A Process element with Success False turns its Message into an alert.
    assertEquals("Mode Away is locked", Host.alert());
  }

  @Test
  public void mainMenuOpensEveryScreen() throws Exception {
    Host host = new Host().login();
    RoboMenu menu = new RoboMenu();
    host.activity.onCreateOptionsMenu(menu);
    // The options menu holds the Settings item.
    assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
    String[] titles = {"Voice Command", "Summary", "Devices", "Modes and Scenes", "Heating and Cooling",
        "Telephone", "Security System", "Digital Music", "Home Theater", "Video Monitoring",
        "Scheduled Tasks", "Information Center", "Shopping List", "Settings"};
    // Each pass backs out to the main menu, checks that it has fourteen rows, opens the next row
    // and compares the title with the array in order. The first pass starts from the Summary that
    // login shows.
    for (int row = 0; row < titles.length; row++) {
      host.back();
      host.idle();
      assertEquals("Main Menu", title(host));
      assertEquals(14, host.list().getCount());
      host.tap(row);
      assertEquals(titles[row], title(host));
    }
  }

  /** Model rules that the connection rests on. */
  @Test
  public void pageAddressLeavesOutDefaultPortsAndEncodesSpaces() {
    // The application object is the World that Model takes.
    Model model = new Model((World) org.robolectric.RuntimeEnvironment.getApplication());
    model.setSettingsAddress("home.example");
    model.setSettingsUseSecurity(false);
    model.setSettingsPort("80");
    // Port 80 is left out of an http address, and the space in the path becomes +.
    assertEquals("http://home.example/Phone/Box/Home+1", model.pageAddress("Phone/Box/Home 1"));
    model.setSettingsPort("8080");
    assertEquals("http://home.example:8080/HVAC", model.pageAddress("HVAC"));
    model.setSettingsUseSecurity(true);
    model.setSettingsSecurePort("443");
    // With security on, the secure port is used instead, and 443 is left out.
    assertEquals("https://home.example/HVAC", model.pageAddress("HVAC"));
    model.setSettingsSecurePort("10443");
    assertEquals("https://home.example:10443/HVAC", model.pageAddress("HVAC"));
  }

  @Test
  public void settingsAreRestoredWithDefaultsAndWithoutAnUnsavedPassword() {
    World world = (World) org.robolectric.RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(world);
    Model model = new Model(world);
    // A fresh model reports the defaults and writes Version 1.0 to preferences.
    assertEquals("10080", model.getSettingsPort());
    assertEquals("10443", model.getSettingsSecurePort());
    assertTrue(model.getSettingsUseSecurity() && model.getSettingsSavePassword() && model.getSettingsAutoConnect());
    assertEquals("1.0", prefs.getString("Version", null));
    // Stores settings for the current server and two homes, with password saving off for the
    // current settings and for home 2.
    prefs.edit().putString("Name", "Cabin").putString("Password", "secret").putBoolean("SavePassword", false)
        .putInt("Homes", 2).putString("1|Address", "one").putString("2|Address", "two")
        .putString("2|Password", "secret").putBoolean("2|SavePassword", false).commit();
    model = new Model(world);
    assertEquals("Cabin", model.getSettingsName());
    // With SavePassword false the stored password is ignored on load, for the current settings and
    // for home 2. Addresses still load.
    assertNull(model.getSettingsPassword());
    assertEquals("one", model.getHome(0).getAddress());
    assertEquals("two", model.getHome(1).getAddress());
    assertNull(model.getHome(1).getPassword());
    // The dropped passwords are rewritten out of storage at once.
    assertNull(prefs.getString("Password", null));
    assertNull(prefs.getString("2|Password", null));
    assertEquals("two", prefs.getString("2|Address", null));
  }

  @Test
  public void homesMatchOnAddressAndTheActivePortAndMoveToTheFront() {
    Model model = new Model((World) org.robolectric.RuntimeEnvironment.getApplication());
    model.setSettingsUseSecurity(false);
    // Four logins: a:1, b:1, a:2, then b:1 again. The repeat matches the saved b:1, since address
    // and port both agree, and moves it to the front. a:2 differs only in port, so it becomes a
    // new home. Final order: b:1, a:2, a:1.
    String[][] logins = {{"a", "1"}, {"b", "1"}, {"a", "2"}, {"b", "1"}};
    for (String[] login : logins) {
      model.setSettingsAddress(login[0]);
      model.setSettingsPort(login[1]);
      // Each feed runs one full successful request with a summary answer, which is what saves the
      // home.
      summary(model, "<HomeNet><Summary/></HomeNet>");
    }
    assertEquals(3, model.getHomeCount());
    assertEquals("b:1", model.getHome(0).getText());
    assertEquals("a:2", model.getHome(1).getText());
    assertEquals("a:1", model.getHome(2).getText());
  }

  @Test
  public void connectionRulesRefuseOverlapsAndIgnoreStaleAnswers() {
    Model model = new Model((World) org.robolectric.RuntimeEnvironment.getApplication());
    // With no address set, the model refuses to connect and the screen stays Settings.
    assertFalse(model.newConnection());
    assertEquals("Settings", model.getScreen());
    model.setSettingsAddress("a");
    assertTrue(model.newConnection());
    // A second newConnection while one is open is refused.
    assertFalse(model.newConnection());
    Object request = new Object();
    model.startConnection(request, 1);
    model.setXmlResponse("<HomeNet><Summary/></HomeNet>".getBytes());
    // endConnection with another request object is ignored, so the model is still connecting.
    model.endConnection(new Object(), null);
    assertTrue(model.isConnecting());
    model.endConnection(request, null);
    // Only the matching request object applies the XML answer and moves to the Summary.
    assertEquals("Summary", model.getScreen());
    // Unparsable XML is a failure like a network error.
    summary(model, "<HomeNet><Summary>");
    // The unparsable answer is reported with the same message as a refused login.
    assertEquals("Invalid password or network error", model.getMessage());
  }

  /**
   * Runs one request cycle with goal 1 and fails the test if the model refuses to start it.
   */
  private static void summary(Model model, String xml) {
    assertTrue(Host.feed(model, xml, 1));
  }
}
