/*
 * Runs the app end to end against a local test server and prints where it lands; it asserts
 * nothing.
 */
package com.quasara.homenet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: brings up the home-server stand-in, launches the app as Android would, connects from
 * Settings as a first-time user does, refreshes the summary, prints the page it lands on and saves
 * a screenshot.
 * Run with: mvn -q test -Dtest=Start (add -Dpassword=... to try another password)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    Host host = new Host(System.out);
    System.out.println("HomeNet stand-in on 127.0.0.1:" + host.server.getPort());
    host.launch(null);
    System.out.println("Launched on: " + host.activity.getTitle());
    // The password comes from the password system property when set, otherwise from Host.PASSWORD.
    host.connect(System.getProperty("password", Host.PASSWORD));
    // Gives the connection 1.5 s of clock time to reach a page.
    host.advance(1500);
    if ("Summary".equals(host.title())) {
      // Back to the main menu and its Summary row, as a user refreshes the page: the session
      // cookie goes with this request.
      host.back();
      host.tap(1);
    }
    for (String line : host.screen()) {
      System.out.println("  " + line);
    }
    if (Host.alert() != null) {
      System.out.println("Alert: " + Host.alert());
    }
    View screen = host.activity.getWindow().getDecorView();
    // Draws the window's decor view into an ARGB bitmap and writes it as a PNG at quality 100.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start.png");
  }
}
