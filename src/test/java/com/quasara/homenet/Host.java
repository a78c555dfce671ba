/*
 * Wraps a HomeNetServer on a free port, the application and the current HomeNetActivity, so tests
 * can act as a user. Every action (click, tap, longPress, back, answer) ends with idle. idle pumps
 * ConnectService intents into a single service instance and runs the main looper until the model
 * stops connecting and no start is queued. advance and await add looper time in 100 ms steps on
 * top of that. The reading helpers turn the shown list into lines of text and return the latest
 * alert and the server's last recorded request line.
 */
package com.quasara.homenet;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Model;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.HomeNetServer;

/**
 * Does the host's part that Robolectric leaves to its caller: runs the stand-in home server, runs
 * each ConnectService intent the app starts (and stops it when asked), and turns the main looper
 * and the timers until the app is idle. Media players take every source to hold a short clip.
 */
public class Host {
  /**
   * Android's default SAX parser reports local names, as android.sax needs; the JVM's default one
   * does so only when namespace aware.
   */
  public static class AndroidSaxParserFactory extends SAXParserFactory {
    /**
     * Parsers come from this wrapped factory, so features set through this class reach the parsers
     * it makes.
     */
    private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
      jvm.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
      return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
      jvm.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
      return jvm.getFeature(name);
    }
  }

  public static final String PASSWORD = "1234";
  public final HomeNetServer server;
  public final Application app;
  public HomeNetActivity activity;
  private ServiceController<ConnectService> service;
  private int startId;

  public Host(PrintStream log) throws Exception {
    this(log, new File("stubs/pages"));
  }

  public Host(PrintStream log, File pages) throws Exception {
    // Port 0 lets the server pick a free port, read back through getPort. Without a log, its
    // output goes to a null stream.
    server = new HomeNetServer(0, pages, PASSWORD,
        log != null ? log : new PrintStream(OutputStream.nullOutputStream()));
    app = RuntimeEnvironment.getApplication();
    // Through the JAXP system property, later SAXParserFactory.newInstance calls return this
    // factory, so it must be set before the app parses its first answer.
    System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
    // Every source gets a 500 ms clip with no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(
        (DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  public Host() throws Exception {
    this(null);
  }

  /** Launches the app from its manifest and lets the splash run out. */
  public HomeNetActivity launch(Intent intent) {
    // setup takes the activity through create, start and resume. idle then runs any service that
    // start requested, and 3500 ms of looper time lets the splash delay pass.
    activity = Robolectric.buildActivity(HomeNetActivity.class, intent).setup().get();
    idle();
    advance(3500);
    return activity;
  }

  public World world() {
    return (World) app;
  }

  /** Runs started and stopped services and the looper until no request is running. */
  public void idle() {
    // A request can end off the main thread, so this waits in real time as well as looper time. It
    // gives up with an AssertionError after 20 s.
    long end = System.currentTimeMillis() + 20000;
    do {
      services();
      shadowOf(Looper.getMainLooper()).idle();
      // Done only when nothing is connecting and no service start is queued. A looper task can
      // start a service, so both are checked after each idle.
      if (!world().getModel().isConnecting() && shadowOf(app).peekNextStartedService() == null) {
        return;
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException x) {
        throw new RuntimeException(x);
      }
    } while (System.currentTimeMillis() < end);
    throw new AssertionError("the app did not become idle");
  }

  /** Lets this much time pass on the main looper, in steps, running services as they start. */
  public void advance(long millis) {
    // Each step idles before time moves on, so a request begun by a timer finishes before the next
    // timer fires. The last step may be short: 3500 ms runs 35 full steps, and 250 ms runs 100,
    // 100, then 50.
    for (long step = 0; step < millis; step += 100) {
      idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
    }
    idle();
  }

  /** Lets time pass, on the looper and for real, until the condition holds (at most 30 s). */
  public void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
    // The condition is checked before each 100 ms advance, with 10 ms of real sleep between
    // checks. A 30 s real-time limit ends the wait.
    for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain");
      advance(100);
    }
  }

  public boolean serviceRunning() {
    return service != null;
  }

  public void services() {
    // Stops are handled before starts and destroy the instance, so a stop followed by a start in
    // one batch gets a fresh service.
    for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null;
        intent = shadowOf(app).getNextStoppedService()) {
      if (service != null) {
        service.destroy();
        service = null;
      }
    }
    for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
        intent = shadowOf(app).getNextStartedService()) {
      // All starts reach one instance, created on the first start. startId keeps growing across
      // the whole Host, so every start gets a new id.
      if (service == null) {
        service = Robolectric.buildService(ConnectService.class, intent).create();
      }
      service.get().onStartCommand(intent, 0, ++startId);
    }
  }

  /** Fills Settings as a first-time user does and taps Connect. */
  public void connect(String password) {
    // The secure box is cleared so the plain port field is the one the address uses, as
    // Model.pageAddress shows.
    text(R.id.address, "127.0.0.1");
    ((CheckBox) activity.findViewById(R.id.secure)).setChecked(false);
    text(R.id.port, String.valueOf(server.getPort()));
    text(R.id.password, password);
    click(R.id.connect);
  }

  public void text(int id, String value) {
    ((EditText) activity.findViewById(id)).setText(value);
  }

  public void click(int id) {
    // performClick runs the listener at once, and idle then finishes any request it began.
    activity.findViewById(id).performClick();
    idle();
  }

  /** Launches the app and logs in to the stand-in, landing on the Summary page. */
  public Host login() {
    launch(null);
    connect(PASSWORD);
    return this;
  }

  /** The Back key, as Android handles it: the fragment back stack is popped. */
  public void back() {
    // popBackStack only queues the pop, so idle runs the looper before the caller reads the title.
    activity.getFragmentManager().popBackStack();
    idle();
  }

  /** Taps a row of the list that the current page shows. */
  public void tap(int position) {
    tap(list(), position);
  }

  /** Taps a row of the menu pane (the main menu or a submenu). */
  public void menu(int position) {
    tap(list(R.id.menu_pane), position);
  }

  public void tap(ListView list, int position) {
    // The click listener receives the row view as laid out, so code that reads views in the row
    // sees real children.
    list.performItemClick(row(list, position), position, 0);
    idle();
  }

  public void longPress(int position) {
    ListView list = list();
    // The long-click listener is called directly with the row, so a list with no such listener
    // throws NullPointerException.
    list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
    idle();
  }

  /** The row at this position, as the list lays it out. */
  public View row(int position) {
    return row(list(), position);
  }

  private static View row(ListView list, int position) {
    // Tall enough for every row, where the list stands.
    int width = Math.max(list.getWidth(), 480);
    // The list creates child views for its rows only during layout. A 4000 px height lets every
    // row of a short list get one.
    list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 4000);
    // Child indexes count from the first visible row. A row still outside the list gets a fresh,
    // parentless view from the adapter.
    View row = list.getChildAt(position - list.getFirstVisiblePosition());
    return row != null ? row : list.getAdapter().getView(position, null, list);
  }

  /** Clicks the view with this id in a row of the current page. */
  public void click(int position, int id) {
    row(position).findViewById(id).performClick();
    idle();
  }

  public ListView list() {
    // In two panes, pages show in the detail pane. In one pane, everything shows in the menu pane.
    return list(activity.twoPane() ? R.id.detail_pane : R.id.menu_pane);
  }

  public ListView list(int pane) {
    // Every page's list uses android.R.id.list, so this works for any HomeNetFragment with a
    // created view.
    return (ListView) page(pane).getView().findViewById(android.R.id.list);
  }

  public HomeNetFragment page(int pane) {
    return (HomeNetFragment) activity.getFragmentManager().findFragmentById(pane);
  }

  /** Presses a button (AlertDialog.BUTTON_POSITIVE and so on) of the dialog on screen. */
  public void answer(int button) {
    // Only the latest alert dialog is reachable, so an earlier one can't be answered.
    ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    idle();
  }

  /** The page's title: the activity's in one pane, the page's own beside the menu. */
  public String title() {
    return activity.twoPane()
        ? texts(page(R.id.detail_pane).getView().findViewById(R.id.title))
        : String.valueOf(activity.getTitle());
  }

  /** Hands the model a page as if the server had answered a request with it. */
  public void feed(String xml, int goal) {
    feed(world().getModel(), xml, goal);
    idle();
  }

  /** Runs one request on this model with the answer given; false when the model refused it. */
  public static boolean feed(Model model, String xml, int goal) {
    // Follows the order a real request needs: newConnection must succeed, startConnection ties the
    // request object to the goal, and endConnection with that same object applies the response set
    // in between.
    if (!model.newConnection()) return false;
    Object request = new Object();
    model.startConnection(request, goal);
    model.setXmlResponse(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    model.endConnection(request, null);
    return true;
  }

  /** The page's title, then each row's texts joined by " | ". */
  public List<String> screen() {
    List<String> lines = new ArrayList<String>();
    lines.add(title());
    ListView list = list();
    // A page without an adapter is read from the list's parent, so its plain text views still show
    // up as one line.
    if (list.getAdapter() == null) {
      lines.add(texts((View) list.getParent()));
    } else {
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
        lines.add(texts(list.getAdapter().getView(i, null, list)));
      }
    }
    return lines;
  }

  public static String texts(View view) {
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      return view.getVisibility() == View.VISIBLE && text.length() != 0 ? text.toString() : "";
    }
    StringBuilder joined = new StringBuilder();
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        String text = texts(group.getChildAt(i));
        if (text.length() != 0) joined.append(joined.length() == 0 ? "" : " | ").append(text);
      }
    }
    return joined.toString();
  }

  public static AlertDialog dialog() {
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** The message of the alert dialog on screen, or null. */
  public static String alert() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A dismissed dialog stays the latest one, so isShowing decides whether a message is still up.
    return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
  }

  public String lastRequest() {
    // Null when the server has recorded no requests.
    return server.requests.isEmpty() ? null : server.requests.get(server.requests.size() - 1);
  }
}
