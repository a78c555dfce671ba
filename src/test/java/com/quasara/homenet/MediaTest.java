/*
 * Robolectric tests that drive the music, home theater, video, schedule, information, shopping,
 * voice and background parts of the app through Host. Each test logs in fresh, then moves through
 * pages with menu, tap and click, or pushes server XML with feed. It then checks either the rows
 * on screen or the last request the test server recorded. sent compares that request as one string
 * made of the request line, the session cookie and the body. Voice tests replace the microphone
 * with a shadow source from speak, whose reads can block, so the released flag and the teardown
 * must let those reads end before the next test clears the source.
 */
package com.quasara.homenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/** Music, home theater, video, schedules, information, shopping, voice, background. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class MediaTest {
  private Host host;
  private String cookie;
  /** Once its script is read, the microphone delivers nothing until a request runs or the test ends. */
  private volatile boolean released;

  @Before
  public void login() throws Exception {
    host = new Host().login();
    // Spaces on both sides let sent join the request line, cookie and body by plain concatenation,
    // so an empty body leaves a trailing space.
    cookie = " cookie=.HALMOBILE=" + host.world().getModel().getSession() + " ";
  }

  /** Leaving the page stops the recorders; the microphone lets them end before the next test. */
  @After
  public void releaseMicrophone() throws InterruptedException {
    // Ends the wait loop in speak, so a recorder thread blocked in a read returns and can see its
    // page stop.
    released = true;
    host.activity.startPage(new SummaryFragment());
    host.idle();
    // Gives recorder threads time to finish their last reads before the shared source is cleared
    // for the next test.
    Thread.sleep(300);
    ShadowAudioRecord.clearSource();
  }

  private void sent(String request, String body) {
    // Only the last request is checked, so each call must come right after the action that sends
    // it, before another request runs.
    assertEquals(request + cookie + body, host.lastRequest());
  }

  private List<String> rows(String... rows) {
    return Arrays.asList(rows);
  }

  private View detail(int id) {
    return host.page(R.id.detail_pane).getView().findViewById(id);
  }

  @Test
  public void musicListsSongsAndTransport() {
    host.menu(7);
    host.menu(1);
    assertEquals(rows("Artists", "Miles Davis", "Nina Simone"), host.screen());
    assertTrue(detail(R.id.play).isSelected());
    // Play starts selected, so a click on it sends STOP rather than PLAY.
    host.click(R.id.play);
    sent("POST /DMC/Artists", "ACTION=STOP");
    host.click(R.id.pause);
    sent("POST /DMC/Artists", "ACTION=PAUSE");
    host.click(R.id.previous);
    sent("POST /DMC/Artists", "ACTION=PREV");
    host.click(R.id.next);
    sent("POST /DMC/Artists", "ACTION=NEXT");
    host.click(R.id.mute);
    sent("POST /DMC/Artists", "ACTION=MUTE&DATA=ON");
    // host.screen lists the page title first, while tap and row count list rows only, so tap(0)
    // picks Miles Davis, the second screen entry.
    host.tap(0);
    assertEquals(rows("Miles Davis", "So What", "Blue in Green"), host.screen());
    host.tap(1);
    sent("POST /DMC/Artists", "ACTION=PLAY&LIST=Artist/Miles Davis&SONG=Blue in Green");
    host.click(R.id.play);
    sent("POST /DMC/Artists", "ACTION=STOP");
    // The buttons follow each new state.
    host.feed("<HomeNet><DMC Filter='Artists' State='UM'/></HomeNet>", 0);
    assertTrue(detail(R.id.pause).isSelected() && detail(R.id.mute).isSelected());
    assertFalse(detail(R.id.play).isSelected());
    host.menu(1);
    // Reopening the Artists page and feeding the same state leaves play disabled as well as
    // unselected.
    host.feed("<HomeNet><DMC Filter='Artists' State='UM'/></HomeNet>", 0);
    assertFalse(detail(R.id.play).isEnabled() || detail(R.id.play).isSelected());
    assertTrue(detail(R.id.pause).isSelected() && detail(R.id.mute).isSelected());
    host.menu(5);
    assertEquals(rows("All Songs", "All Songs"), host.screen());
    assertFalse(detail(R.id.play).isEnabled());
    host.click(R.id.pause);
    // With pause selected a click on pause sends CONTINUE, and mute, already on, sends OFF.
    sent("POST /DMC/All", "ACTION=CONTINUE");
    host.click(R.id.mute);
    sent("POST /DMC/All", "ACTION=MUTE&DATA=OFF");
    host.tap(0);
    // Not playing, play starts the list at its first song; All lists carry no prefix.
    host.click(R.id.play);
    sent("POST /DMC/All", "ACTION=PLAY&LIST=All Songs&SONG=So What");
  }

  @Test
  public void musicOptionsSendOnlyWhatTheUserChanges() {
    host.menu(7);
    host.menu(6);
    host.advance(500);
    assertEquals("GET /DMC/Locations" + cookie, host.lastRequest());
    assertEquals("Music Options", host.title());
    // The buttons follow each new state, both ways.
    host.feed("<HomeNet><DMC Filter='Locations' State='M'/></HomeNet>", 0);
    assertFalse(detail(R.id.play).isEnabled() || detail(R.id.play).isSelected());
    assertTrue(detail(R.id.mute).isSelected());
    host.feed("<HomeNet><DMC Filter='Locations' State='PR' Location='Kitchen'><Location Name='Kitchen'/>"
        + "<Location Name='Patio'/></DMC></HomeNet>", 0);
    assertTrue(detail(R.id.play).isEnabled() && detail(R.id.play).isSelected());
    assertFalse(detail(R.id.mute).isSelected());
    // Both flags are read back from the fed state; row 3 starts unchecked, so checking it sends
    // SHUFFLE ON, and clearing row 2 sends REPEAT OFF.
    assertTrue(((CheckBox) host.row(1).findViewById(R.id.flag)).isChecked());
    assertFalse(((CheckBox) host.row(3).findViewById(R.id.flag)).isChecked());
    ((CheckBox) host.row(3).findViewById(R.id.flag)).setChecked(true);
    host.idle();
    sent("POST /DMC/Locations", "ACTION=SHUFFLE&DATA=ON");
    ((CheckBox) host.row(2).findViewById(R.id.flag)).setChecked(false);
    host.idle();
    sent("POST /DMC/Locations", "ACTION=REPEAT&DATA=OFF");
    host.click(5, R.id.action_two);
    sent("POST /DMC/Locations", "ACTION=VOLUME&DATA=UP");
    // A second VOLUME UP follows 500 ms later with no further click.
    host.advance(500);
    sent("POST /DMC/Locations", "ACTION=VOLUME&DATA=UP");
    Spinner location = (Spinner) host.row(0).findViewById(R.id.mode);
    // After the spinner settles it shows the fed location, and the later user pick of Patio sends
    // LOCATION.
    host.advance(500);
    assertEquals("Kitchen", location.getSelectedItem());
    location.setSelection(1);
    host.advance(500);
    sent("POST /DMC/Locations", "ACTION=LOCATION&DATA=Patio");
  }

  @Test
  public void homeTheaterButtons() {
    host.menu(8);
    assertEquals(rows("Home Theater", "TV", "Receiver"), host.screen());
    host.tap(1);
    assertEquals(rows("Receiver", "Power | Send", "Input | Send"), host.screen());
    // Row 1 is Input, the second list row, because the screen's first entry is the page title.
    host.click(1, R.id.action);
    sent("POST /HT", "DEVICE=Receiver&BUTTON=Input");
  }

  @Test
  public void videoMonitoringOpensPicturesAndClips() throws Exception {
    host.menu(9);
    host.menu(0);
    sent("GET /DVC/All", "");
    assertEquals(rows("", "Driveway.mp4", "Front.png", "Doorbell.wav"), host.screen());
    int[] icons = {R.drawable.webcam_32, R.drawable.lcd_monitor_32, R.drawable.lft_icon_phone};
    // Rows 0 to 2 carry the webcam, monitor and phone drawables in that order, checked by the
    // resource each drawable was built from.
    for (int i = 0; i < icons.length; i++) {
      ImageView icon = (ImageView) host.row(i).findViewById(R.id.icon);
      assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
    host.tap(1);
    sent("GET /Front.png", "");
    // The page title is the lowercased file name.
    assertEquals("front.png", host.title());
    assertNotNull(((ImageView) detail(android.R.id.empty)).getDrawable());
    host.menu(1);
    assertEquals(rows("Video", "Driveway.mp4"), host.screen());
    host.tap(0);
    // The clip is copied to external storage under its lowercased name, and the video view plays
    // that copy; the copy must reach 24 bytes.
    File copy = new File(Environment.getExternalStorageDirectory(), "driveway.mp4");
    assertEquals(copy.getPath(), shadowOf((VideoView) detail(R.id.video)).getVideoPath());
    assertEquals(24, copy.length());
  }

  @Test
  public void videoPageRefusesANameOutsideExternalStorage() throws Exception {
    // A real clip.mp4 exists in the app's files directory, so the test tells a refused name apart
    // from a missing file.
    host.app.openFileOutput("clip.mp4", 0).close();
    VideoFragment page = new VideoFragment();
    Bundle args = new Bundle();
    args.putString("media", "../clip.mp4");
    page.setArguments(args);
    host.activity.startPage(page);
    host.idle();
    // With the ../ name refused, no video path is set and nothing is written beside external
    // storage.
    assertNull(shadowOf((VideoView) detail(R.id.video)).getVideoPath());
    assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "clip.mp4").exists());
  }

  @Test
  public void schedulesOfferDelete() {
    host.menu(10);
    assertEquals(rows("Scheduled Tasks", "Porch light on | On Daily from 6:00 PM to 11:00 PM",
        "Water garden | On Mon at 7:00 AM"), host.screen());
    host.tap(0);
    // Tapping a schedule asks to delete it; confirming sends ITEM=1 for the first row.
    assertEquals("Porch light on", Host.alert());
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /Schedules", "ACTION=DELETE&ITEM=1");
  }

  @Test
  public void informationCenterPages() {
    host.menu(11);
    host.menu(0);
    assertEquals(rows("Weather", "For ZIP Code | 62701", "Today | Sunny, high 45°F", "Wed | Snow, high 30°F"),
        host.screen());
    host.menu(1);
    assertEquals(rows("Stocks", "Acme Corp | ACME 12.50 +0.25", "Globex | GLBX 80.10 -1.10"), host.screen());
    host.tap(1);
    assertEquals(rows("Stock", "Symbol | GLBX", "Name | Globex", "Date | 12/15/2026", "Time | 4:00 PM",
        "Price | 80.10", "Volume | 530000", "Delta | -1.10", "Change | -1.4%", "Exchange | NASDAQ"), host.screen());
    host.menu(2);
    assertEquals(rows("Sports", "Football", "Hockey"), host.screen());
    host.tap(1);
    assertEquals(rows("Hockey", "Blues 1-1 Jets | 12/15 2nd"), host.screen());
    host.menu(3);
    sent("GET /TV", "");
    assertEquals(rows("TV Channels", "2 News", "5 Movies"), host.screen());
    host.tap(0);
    assertEquals(rows("2 News", "6:00 PM | Evening News", "6:30 PM | Weather Watch"), host.screen());
  }

  @Test
  public void shoppingAddsPicksAndDeletes() {
    host.menu(12);
    host.menu(12);
    assertEquals(rows("Shopping List", "12/14/2026 | Milk", "12/15/2026 | Bread"), host.screen());
    ((EditText) detail(R.id.text)).setText("Butter");
    host.click(R.id.action);
    sent("POST /Shopping", "ACTION=INSERT&ITEM=Butter");
    ((EditText) detail(R.id.text)).setText("Salt & Pepper");
    host.click(R.id.action);
    // Item text is form-encoded, with + for spaces and %26 for &, so the body's own separators
    // stay intact.
    sent("POST /Shopping", "ACTION=INSERT&ITEM=Salt+%26+Pepper");
    ((EditText) detail(R.id.text)).setText("");
    // An empty entry opens a picker of three suggestions instead of sending; picking the first
    // sends Eggs.
    host.click(R.id.action);
    ListView picker = Host.dialog().getListView();
    assertEquals(3, picker.getCount());
    picker.performItemClick(null, 0, 0);
    host.idle();
    sent("POST /Shopping", "ACTION=INSERT&ITEM=Eggs");
    host.tap(1);
    assertEquals("Bread", Host.alert());
    host.answer(AlertDialog.BUTTON_POSITIVE);
    sent("POST /Shopping", "ACTION=DELETE&ITEM=Bread");
  }

  /** Feeds the microphone chunks of these amplitudes, then the last one, each time a request runs. */
  private AtomicInteger speak(int... amplitudes) {
    // Counts reads across recorder threads and is returned to the caller.
    AtomicInteger chunks = new AtomicInteger();
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        int chunk = chunks.getAndIncrement();
        // Past the last scripted amplitude a read polls every 5 ms until teardown or a test sets
        // released, or until the model starts a request, so a recording cannot run past the script
        // while the app is idle.
        while (chunk >= amplitudes.length && !released && !host.world().getModel().isConnecting()) {
          try {
            Thread.sleep(5);
          } catch (InterruptedException x) {
            // An interrupted read returns 0 samples rather than throwing.
            return 0;
          }
        }
        // Reads past the script repeat the last amplitude.
        short level = (short) amplitudes[Math.min(chunk, amplitudes.length - 1)];
        for (int i = 0; i < size; i++) {
          // Samples alternate between +level and -level, a square wave whose peak equals the
          // level.
          data[offset + i] = (short) (i % 2 == 0 ? level : -level);
        }
        return size;
      }
    });
    return chunks;
  }

  /** Chunk amplitudes in runs: count, amplitude, count, amplitude... */
  private static int[] runs(int... runs) {
    // Arguments come in count and amplitude pairs: runs(2, 5, 1, 9) sums the counts to 3 and fills
    // [5, 5, 9]. An odd count of arguments throws ArrayIndexOutOfBoundsException at runs[i + 1].
    int total = 0;
    for (int i = 0; i < runs.length; i += 2) total += runs[i];
    int[] chunks = new int[total];
    for (int i = 0, at = 0; i < runs.length; at += runs[i], i += 2) {
      Arrays.fill(chunks, at, at + runs[i], runs[i + 1]);
    }
    return chunks;
  }

  private String voiceState() {
    return Host.texts(detail(R.id.state));
  }

  private void waitForVoicePost() throws InterruptedException {
    // The reply audio GET follows the voice POST, so once it is the last request the POST is the
    // one before it.
    host.await(() -> host.lastRequest().startsWith("GET /Voice/"));
  }

  @Test
  public void voiceCommandSendsAClipShowsAndPlaysTheReplyThenListensAgain() throws Exception {
    // One second read and dropped, one quiet, one loud, then quiet: the clip runs from one second
    // before the loud chunks to one second after them.
    speak(runs(10, 10, 10, 10, 10, 16384, 20, 10));
    host.menu(0);
    waitForVoicePost();
    String voice = host.server.requests.get(host.server.requests.size() - 2);
    // Ten chunks make a second, so the clip is 10 quiet chunks before the loud run, 10 loud and 10
    // after. Three seconds of 16-bit mono at 44100 Hz is 264600 bytes, plus a 44-byte header,
    // which gives 264644.
    assertEquals("POST /Voice" + cookie + "audio/basic 264644 bytes", voice);
    assertEquals("Heard 264644 bytes: turning on the kitchen lights", Host.texts(detail(R.id.reply)));
    sent("GET /Voice/reply.wav", "");
    // lastPosted holds the posted clip bytes; the checks read its RIFF/WAVE header field by field
    // in little-endian order.
    ByteBuffer wav = ByteBuffer.wrap(host.server.lastPosted).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wav.array(), 0, 4));
    // The RIFF size excludes the 8-byte id and size field. Then come format chunk size 16, PCM
    // format 1, one channel, 44100 Hz, byte rate 88200 (44100 × 2), block align 2 and 16 bits per
    // sample.
    assertEquals(264644 - 8, wav.getInt(4));
    assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
    assertEquals(16, wav.getInt(16));
    assertEquals(1, wav.getShort(20));
    assertEquals(1, wav.getShort(22));
    assertEquals(44100, wav.getInt(24));
    assertEquals(88200, wav.getInt(28));
    assertEquals(2, wav.getShort(32));
    assertEquals(16, wav.getShort(34));
    assertEquals("data", new String(wav.array(), 36, 4));
    assertEquals(264600, wav.getInt(40));
    // The first sample, at offset 44, is from the quiet second before the loud run; 44100 samples
    // later, two bytes each, the loud run begins.
    assertEquals(10, wav.getShort(44));
    assertEquals(16384, wav.getShort(44 + 2 * 44100));
    assertEquals("Playing…", voiceState());
    // The Playing state lasts while the reply plays, and a second later the page listens again.
    host.advance(1000);
    assertEquals("Speak now", voiceState());
  }

  @Test
  public void levelAtTheThresholdNeitherStartsNorStopsTheClip() throws Exception {
    // The chunks are 10 dropped, 10 quiet, 5 at 1036, 10 loud, 15 at 1036 and 20 quiet. Since 1036
    // starts nothing, the clip begins a second before the loud run (5 quiet, 5 at 1036). Since it
    // stops nothing either, all 15 at 1036 stay, plus a quiet second: 45 chunks, 4.5 s, 396900
    // bytes plus the header.
    speak(runs(10, 10, 10, 10, 5, 1036, 10, 16384, 15, 1036, 20, 10));
    host.menu(0);
    waitForVoicePost();
    assertEquals("POST /Voice" + cookie + "audio/basic 396944 bytes",
        host.server.requests.get(host.server.requests.size() - 2));
  }

  @Test
  public void thirtySilentSecondsEndMuted() throws Exception {
    // Set before speaking, so the single quiet chunk repeats without blocking for the whole silent
    // stretch.
    released = true;
    speak(10);
    host.menu(0);
    host.await(() -> ((CheckBox) detail(R.id.muted)).isChecked());
    assertEquals("Muted", voiceState());
    // The last request carries the password with cookie - in place of the session cookie.
    assertEquals("POST / cookie=- PASSWORD=1234", host.lastRequest());
  }

  @Test
  public void serviceStopsThirtySecondsAfterTheAppWentIdle() {
    // Twenty seconds idle, then a menu action restarts the count: 20 s after it the service still
    // runs, and 31 s after it the service has stopped.
    assertTrue(host.serviceRunning());
    host.advance(20000);
    host.menu(1);
    host.advance(20000);
    assertTrue(host.serviceRunning());
    host.advance(11000);
    assertFalse(host.serviceRunning());
  }

  @Test
  public void uncaughtExceptionIsLogged() throws Exception {
    // The exception escapes run(), so only the default uncaught-exception handler sees it; join
    // waits for the thread to end before the log is read.
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("thermostat exploded");
    });
    thread.start();
    thread.join();
    File log = new File(Environment.getExternalStorageDirectory(), "homenet.log");
    assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: thermostat exploded"));
  }
}
