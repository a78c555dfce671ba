/*
 * Robolectric tests for the summary, device, mode, scene, HVAC, telephone and security pages, each
 * starting from a fresh login through Host. A test moves with menu, tap and click, or pushes
 * server XML with feed. It then checks screen rows, titles, icons, toasts, or the last request the
 * test server recorded, as one string built by sent. host.screen gives the page title followed by
 * each list row, with a row's cells joined by " | ". tap, click and row count list rows only, so
 * their positions are one less than the screen index.
 */
package com.quasara.homenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Summary, devices, modes and scenes, HVAC, telephone and security. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class PagesTest {
  private Host host;
  private String cookie;

  @Before
  public void login() throws Exception {
    host = new Host().login();
    // The session id is read after login, so every request compared by sent must carry this
    // session; spaces on both sides separate the request line, cookie and body.
    cookie = " cookie=.HALMOBILE=" + host.world().getModel().getSession() + " ";
  }

  private void sent(String request, String body) {
    assertEquals(request + cookie + body, host.lastRequest());
  }

  private List<String> rows(String... rows) {
    return Arrays.asList(rows);
  }

  private int icon(int position) {
    // Returns the resource id the row's icon drawable was built from, so icon states compare as
    // resources.
    ImageView icon = (ImageView) host.row(position).findViewById(R.id.icon);
    return shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void summaryShowsTheHomeAndOpensItsPages() {
    assertEquals(rows("Summary", "Tue Dec 15, 2026 7:30 PM | Date and time", "7:12 AM 4:31 PM | Sunrise and sunset",
        "Home | House mode", "71°F | Temperature", "Ready to arm | Security System",
        "2 New Voice Messages | New Messages", "Ann Smith 555-0101 | Last phone call"), host.screen());
    // Each entry holds a summary list position, the expected request line and the title of the
    // page it opens. Positions 2 to 6 are house mode, temperature, security, new messages and last
    // phone call; the trailing spaces are trimmed before the compare.
    String[][] taps = {{"2", "GET /Modes ", "House Modes"}, {"3", "GET /HVAC ", "Heating and Cooling"},
        {"4", "GET /Security ", "Security System"}, {"5", "GET /Phone ", "Telephone Summary"},
        {"6", "GET /Phone/In ", "Incoming Calls"}};
    for (String[] tap : taps) {
      // Restarts the summary before every tap, so each position refers to the summary list.
      host.activity.startPage(new SummaryFragment());
      host.idle();
      host.tap(Integer.parseInt(tap[0]));
      sent(tap[1].trim(), "");
      assertEquals(tap[2], host.title());
    }
  }

  @Test
  public void devicesAreListedByLocationAndSwitched() {
    host.menu(2);
    // Menu 2 switches the left pane to the Devices menu, whose rows then open device lists.
    assertEquals("Devices", Host.texts(host.page(R.id.menu_pane).getView().findViewById(R.id.title)));
    host.menu(1);
    sent("GET /Devices/Light", "");
    assertEquals(rows("Light", "Kitchen", "Kitchen Ceiling | On", "Kitchen Counter | 40%", "Living Room",
        "Floor Lamp | Off"), host.screen());
    // Icons follow state: on, dimmed at 40% and off each map to their own drawable; row 3 is the
    // Living Room header.
    assertEquals(R.drawable.dev_icon_light, icon(1));
    assertEquals(R.drawable.dev_icon_light_dim, icon(2));
    assertEquals(R.drawable.dev_icon_light_off, icon(4));
    View page = host.page(R.id.detail_pane).getView();
    Button dim = (Button) page.findViewById(R.id.dim);
    // Tapping a location header leaves Dim disabled.
    host.tap(3);
    assertFalse(dim.isEnabled());
    // Selecting a device asks the server for its dim level; for the Floor Lamp the slider stays
    // hidden.
    host.tap(4);
    sent("POST /Devices/Light", "DEVICE=Floor Lamp&DIM=GET");
    assertEquals(View.INVISIBLE, page.findViewById(R.id.dimmed).getVisibility());
    host.click(R.id.on);
    sent("POST /Devices/Light", "DEVICE=Floor Lamp&STATUS=ON");
    host.tap(2);
    sent("POST /Devices/Light", "DEVICE=Kitchen Counter&DIM=GET");
    SeekBar slider = (SeekBar) page.findViewById(R.id.dimmed);
    // The slider takes 40 from the DIM=GET answer.
    assertEquals(40, slider.getProgress());
    DevicesFragment devices = (DevicesFragment) host.page(R.id.detail_pane);
    // Calling the listener directly with the unchanged level keeps Dim disabled; a new level, 75,
    // enables it and puts the level into its label.
    devices.onProgressChanged(slider, 40, true);
    assertFalse(dim.isEnabled());
    slider.setProgress(75);
    devices.onProgressChanged(slider, 75, true);
    assertEquals("75% Dim", dim.getText().toString());
    host.click(R.id.dim);
    sent("POST /Devices/Light", "DEVICE=Kitchen Counter&DIM=75");
    host.click(R.id.off);
    sent("POST /Devices/Light", "DEVICE=Kitchen Counter&STATUS=OFF");
    // An update that puts a location header where the selected row stood clears the selection.
    host.feed("<HomeNet><Devices Filter='/Light'><Device Device='Kitchen Ceiling' Location='Kitchen' Status='ON'/>"
        + "<Device Device='Floor Lamp' Location='Living Room' Status='OFF'/></Devices></HomeNet>", 2);
    assertFalse(page.findViewById(R.id.on).isEnabled());
  }

  @Test
  public void trueFalseDevicesAndTheLocationFilter() {
    host.menu(2);
    ((CheckBox) host.page(R.id.menu_pane).getView().findViewById(R.id.location_filter)).setChecked(true);
    host.menu(0);
    assertEquals(rows("Locations", "Kitchen", "Living Room", "Porch"), host.screen());
    host.tap(2);
    assertEquals(rows("All", "Porch", "Motion | False"), host.screen());
    assertEquals(R.drawable.dev_icon_sensor_off, icon(1));
    host.tap(1);
    // A true/false sensor labels its on button True and sends STATUS=TRUE.
    assertEquals("True", Host.texts(host.page(R.id.detail_pane).getView().findViewById(R.id.on)));
    host.click(R.id.on);
    sent("POST /Devices/All", "DEVICE=Motion&STATUS=TRUE");
    host.activity.startPage(new LocationsFragment());
    host.idle();
    host.tap(1);
    // Going back to Locations and picking Living Room shows its lamp and fan, and tapping the fan
    // still sends DIM=GET.
    assertEquals(rows("All", "Living Room", "Floor Lamp | Off", "Fan | Off"), host.screen());
    host.tap(2);
    sent("POST /Devices/All", "DEVICE=Fan&DIM=GET");
  }

  @Test
  public void sectorsJoinEqualNeighboursAndBlankLocations() {
    host.feed("<HomeNet><Devices><Device Device='a' Location='A'/><Device Device='b' Location='A'/>"
        + "<Device Device='c' Location='B'/><Device Device='d' Location=''/><Device Device='e'/>"
        + "<Device Device='f' Location='A'/></Devices></HomeNet>", 1);
    // Equal neighbours merge into one sector, a missing Location counts as blank and joins d's
    // blank sector, and A returns as a new sector after other locations.
    assertEquals(Arrays.asList("A", "B", "", "A"), host.world().getModel().getDeviceSectors());
    assertEquals(rows("All", "A", "a", "b", "B", "c", "", "d", "e", "A", "f"), host.screen());
    // List position 7 is e, since the screen's first entry, All, is the title.
    host.tap(7);
    sent("POST /Devices/All", "DEVICE=e&DIM=GET");
  }

  @Test
  public void modesScenesGroupsAndTasks() {
    host.menu(3);
    host.menu(0);
    // The first row holds the current mode and its time; below a header comes one Set row per
    // mode.
    assertEquals(rows("House Modes", "Home | Set at 7:00 AM", "House Modes", "Home | Set", "Away | Set",
        "Night | Set"), host.screen());
    // Position 3 is Away; after the POST the current-mode row shows Away with a new time.
    host.click(3, R.id.action);
    sent("POST /Modes", "MODE=Away");
    assertEquals("Away | Set at 7:31 PM", host.screen().get(1));
    host.menu(1);
    host.click(1, R.id.action);
    sent("POST /Scenes", "SCENE=Movie Night");
    assertEquals("Scene Movie Night executed", ShadowToast.getTextOfLatestToast());
    host.menu(2);
    host.click(0, R.id.action_one);
    // Group names go out form-encoded with + for spaces, while scene and task names go out as
    // typed; action_one sets ON and action_two sets OFF.
    sent("POST /Groups", "GROUP=Downstairs+Lights&SET=ON");
    assertEquals("Group Downstairs Lights set to ON", ShadowToast.getTextOfLatestToast());
    host.click(1, R.id.action_two);
    sent("POST /Groups", "GROUP=Outside+Lights&SET=OFF");
    host.menu(3);
    assertEquals("Grouped Tasks", host.title());
    host.click(0, R.id.action);
    sent("POST /Tasks", "TASK=Lock Up");
    assertEquals("Task Lock Up executed", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void hvacStepsSetsAndSwitchesZones() {
    host.menu(4);
    List<String> screen = host.screen();
    assertEquals(rows("Heating and Cooling", "Downstairs | 71°F", "Cool above | << | 76°F | >>",
        "Heat below | << | 68°F | >>"), screen.subList(0, 4));
    assertEquals(rows("Other Thermostats", "Upstairs | 69°F"), screen.subList(6, 8));
    // The arrows step a setpoint by one degree from the shown value: cool goes from 76 down to 75,
    // heat from 68 up to 69.
    host.click(1, R.id.action_one);
    sent("POST /HVAC/Z1", "ACTION=COOL&NAME=Downstairs&ZONE=1&TEMPERATURE=75");
    host.click(2, R.id.action_two);
    sent("POST /HVAC/Z1", "ACTION=HEAT&NAME=Downstairs&ZONE=1&TEMPERATURE=69");
    int requests = host.server.requests.size();
    host.click(2, R.id.action_set);
    EditText edit = (EditText) Host.dialog().findViewById(R.id.text);
    // The set dialog still shows 68 for heat, and 70.5 is answered without any request being sent.
    assertEquals("68", edit.getText().toString());
    edit.setText("70.5");
    host.answer(AlertDialog.BUTTON_POSITIVE);
    assertEquals(requests, host.server.requests.size());
    host.click(1, R.id.action_set);
    ((EditText) Host.dialog().findViewById(R.id.text)).setText("78");
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /HVAC/Z1", "ACTION=COOL&NAME=Downstairs&ZONE=1&TEMPERATURE=78");
    requests = host.server.requests.size();
    // Letting the mode spinner settle shows the zone's Heat mode without a request; a user pick,
    // Cool at position 0, sends MODE.
    Spinner mode = (Spinner) host.row(3).findViewById(R.id.mode);
    host.advance(100);
    assertEquals("Heat", mode.getSelectedItem().toString());
    assertEquals(requests, host.server.requests.size());
    mode.setSelection(0);
    host.advance(100);
    sent("POST /HVAC/Z1", "ACTION=MODE&NAME=Downstairs&ZONE=1&MODE=COOL");
    // Position 6 is Upstairs under Other Thermostats, and opening it loads zone 2.
    host.tap(6);
    sent("GET /HVAC/Z2", "");
    // Without a cooling setpoint the rows move up by one.
    assertEquals(rows("Heating and Cooling", "Upstairs | 69°F", "Setting | << | 67°F | >>"),
        host.screen().subList(0, 3));
    // Zone 2 has six list rows, and list position 5 leads back to zone 1.
    assertEquals(6, host.list().getCount());
    host.click(1, R.id.action_two);
    sent("POST /HVAC/Z2", "ACTION=HEAT&NAME=Upstairs&ZONE=2&TEMPERATURE=68");
    host.tap(5);
    sent("GET /HVAC/Z1", "");
  }

  @Test
  public void hvacSpinnersBesideAnUnknownModeAndFanSendThePickedEntry() {
    String loft = "<HomeNet><HVAC><Thermostat Name='Loft' Zone='3' Temperature='66' Setting='64'/></HVAC></HomeNet>";
    // A thermostat with no mode shows Unavailable; picking position 2 sends HEAT with the zone's
    // name and number.
    host.feed(loft, 1);
    Spinner mode = (Spinner) host.row(2).findViewById(R.id.mode);
    host.advance(100);
    assertEquals("Unavailable", mode.getSelectedItem().toString());
    mode.setSelection(2);
    host.advance(100);
    sent("POST /HVAC/Z3", "ACTION=MODE&NAME=Loft&ZONE=3&MODE=HEAT");
    host.feed(loft, 0);
    Spinner fan = (Spinner) host.row(3).findViewById(R.id.mode);
    host.advance(100);
    // On the fan spinner, position 1 sends FANS with AUTO.
    fan.setSelection(1);
    host.advance(100);
    sent("POST /HVAC/Z3", "ACTION=FANS&NAME=Loft&ZONE=3&MODE=AUTO");
  }

  @Test
  public void telephoneSummaryMessagesAndCalls() {
    host.menu(5);
    host.menu(0);
    assertEquals(rows("Telephone Summary", "New Messages | 2", "Saved Messages | 1",
        "Last incoming call | Ann Smith 555-0101", "Last outgoing call | Bob Jones 555-0199", "Mailboxes",
        "Home | 1", "Main Office | 1"), host.screen());
    // List position 6 is the Main Office mailbox, counting from New Messages below the title.
    host.tap(6);
    sent("GET /Phone/Box/Main Office", "");
    assertEquals(rows("Main Office", "Carol White | 555-0177 at 11:20 AM on 12/13/2026"), host.screen());
    View page = host.page(R.id.detail_pane).getView();
    // Play stays disabled until a message is picked.
    assertFalse(page.findViewById(R.id.play).isEnabled());
    host.tap(0);
    host.click(R.id.save);
    sent("POST /Phone/Box/Main Office", "ACTION=SAVE&DATE=12/13/2026&TIME=11:20 AM&FILE=Phone/bob.wav");
    // Opening a mailbox stores its path, form-encoded, as the settings page.
    assertEquals("Phone/Box/Main+Office", host.world().getModel().getSettingsPage());
    host.click(R.id.play);
    sent("GET /Phone/bob.wav", "");
    // Play turns into Stop while the message plays and returns to Play once it ends.
    assertEquals("Stop", Host.texts(page.findViewById(R.id.play)));
    host.advance(1000);
    assertEquals("Play", Host.texts(page.findViewById(R.id.play)));
    // A long press asks to delete; confirming sends DELETE with the same date, time and file.
    host.longPress(0);
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /Phone/Box/Main Office", "ACTION=DELETE&DATE=12/13/2026&TIME=11:20 AM&FILE=Phone/bob.wav");
    host.menu(1);
    // Every entry of the new messages list is new, whatever it says itself.
    assertEquals(R.drawable.phone_add_32, icon(1));
    host.tap(1);
    host.click(R.id.save);
    sent("POST /Phone/New", "ACTION=SAVE&DATE=12/15/2026&TIME=2:40 PM&FILE=Phone/unknown.wav");
    host.menu(2);
    // On the saved list the save button reads New and sends ACTION=NEW.
    assertEquals("New", Host.texts(host.page(R.id.detail_pane).getView().findViewById(R.id.save)));
    assertEquals(R.drawable.phone_ok_32, icon(0));
    host.tap(0);
    host.click(R.id.save);
    sent("POST /Phone/Saved", "ACTION=NEW&DATE=12/14/2026&TIME=6:05 PM&FILE=Phone/bob.wav");
    host.menu(5);
    assertEquals(rows("Incoming Calls", "Ann Smith | 555-0101 at 9:12 AM on 12/15/2026",
        "Unknown | 555-0142 at 2:40 PM on 12/15/2026"), host.screen());
    host.menu(6);
    assertEquals(rows("Outgoing Calls", "Bob Jones | 555-0199 at 6:00 PM on 12/14/2026"), host.screen());
  }

  @Test
  public void phonePageUpdatesTheSummaryCounts() {
    // An empty In attribute turns the summary's last phone call into None.
    host.feed("<HomeNet><Phone New='5' In=''/></HomeNet>", 0);
    host.activity.startPage(new SummaryFragment());
    host.idle();
    assertEquals(rows("5 New Voice Messages | New Messages", "None | Last phone call"),
        host.screen().subList(6, 8));
  }

  @Test
  public void directoryAndBlockedEntries() {
    host.menu(5);
    host.menu(3);
    assertEquals(rows("Directory", "Ann Smith | 555-0101", "Bob Jones | 555-0199"), host.screen());
    host.tap(0);
    assertEquals(rows("Directory Entry", "Last name | Smith", "First name | Ann", "Company | Acme",
        "Street | 1 Main St", "City | Springfield", "State | IL", "ZIP code | 62701", "Phone | 555-0101",
        "Work phone | 555-0111", "Cell phone | 555-0121", "Fax | 555-0131"), host.screen());
    host.menu(3);
    // Deleting an entry sends its last and first name, so Phone Sales splits into FIRST=Phone and
    // LAST=Sales.
    host.longPress(1);
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /Phone/Directory", "ACTION=DELETE&LAST=Jones&FIRST=Bob");
    host.menu(4);
    assertEquals(rows("Blocked List", "Phone Sales | 555-0666"), host.screen());
    host.longPress(0);
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /Phone/Blocked", "ACTION=DELETE&LAST=Sales&FIRST=Phone");
  }

  @Test
  public void securityDisarmsArmsAndHandlesZones() {
    host.menu(6);
    assertEquals(rows("Zones", "Zone 1: Front Door | Opened | Bypass", "Zone 2: Back Door | Opened | Bypass",
        "Zone 3: Garage | Bypassed | Restore", "Zone 4: Basement | Bypassed | Restore",
        "Bypass All | Restore All"), host.screen().subList(5, 11));
    // With no code entered, neither disarm nor the zone restore sends anything.
    int requests = host.server.requests.size();
    host.click(1, R.id.action);
    host.click(3, R.id.action_one);
    assertEquals(requests, host.server.requests.size());
    ((EditText) host.row(1).findViewById(R.id.text)).setText("1234");
    host.click(1, R.id.action);
    sent("POST /Security", "ACTION=DISARM&CODE=1234");
    ((EditText) host.row(1).findViewById(R.id.text)).setText("1234");
    ((Spinner) host.row(2).findViewById(R.id.text)).setSelection(2);
    // Arming sends only the chosen mode, STAY at spinner position 2, and no code.
    host.click(2, R.id.action);
    sent("POST /Security", "ACTION=ARM&MODE=STAY");
    ((EditText) host.row(3).findViewById(R.id.text)).setText("3");
    // Zone commands reuse the code typed in row 1, and row 3 takes the zone number.
    host.click(3, R.id.action_two);
    sent("POST /Security", "ACTION=RESTORE&CODE=1234&ZONE=3");
    // Among the zone rows, position 5 is zone 1, which bypasses, and position 8 is zone 4, which
    // restores.
    host.click(5, R.id.action);
    sent("POST /Security", "ACTION=BYPASS&CODE=1234&ZONE=1");
    host.click(8, R.id.action);
    sent("POST /Security", "ACTION=RESTORE&CODE=1234&ZONE=4");
    host.click(9, R.id.action_one);
    // Bypass All joins the opened zones with |, and Restore All joins the bypassed ones.
    sent("POST /Security", "ACTION=BYPASS&CODE=1234&ZONE=1|2");
    host.click(9, R.id.action_two);
    sent("POST /Security", "ACTION=RESTORE&CODE=1234&ZONE=3|4");
  }

  @Test
  public void securityWithoutRightsHasNoZoneEntryRow() {
    host.feed("<HomeNet><Security Status='Armed' Opened='1'><Mode Name='Away' Value='AWAY'/>"
        + "<Zone Name='Door' Number='1' Status='Opened'/></Security></HomeNet>", 1);
    assertEquals(rows("Security System", "Armed", "Disarm", "Arm", "Zones",
        "Zone 1: Door | Opened | Bypass"), host.screen());
    // Without rights the zone-entry row is absent, so position 3 is the Zones header, which cannot
    // be picked, and position 4 is the zone.
    assertFalse(host.list().getAdapter().isEnabled(3));
    assertTrue(host.list().getAdapter().isEnabled(4));
  }

  @Test
  public void securityOffersRestoreAllWithNoZoneOpened() {
    host.feed("<HomeNet><Security Status='Armed' Restore='True' Bypassed='2'>"
        + "<Zone Name='Garage' Number='3' Status='Bypassed'/><Zone Name='Basement' Number='4' Status='Bypassed'/>"
        + "</Security></HomeNet>", 1);
    // With no zone opened, the last row holds only Restore All, at list position 7, and with no
    // code typed CODE stays empty.
    assertEquals(rows("Zone 4: Basement | Bypassed | Restore", "Restore All"), host.screen().subList(7, 9));
    host.click(7, R.id.action_two);
    sent("POST /Security", "ACTION=RESTORE&CODE=&ZONE=3|4");
  }
}
