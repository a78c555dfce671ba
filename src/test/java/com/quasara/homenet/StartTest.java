package com.quasara.homenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launchShowsSplashThenSettings() throws Exception {
    Host host = new Host();
    HomeNetActivity activity = org.robolectric.Robolectric.buildActivity(HomeNetActivity.class).setup().get();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.screen).getVisibility());
    host.activity = activity;
    host.advance(3500);
    assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.screen).getVisibility());
    assertEquals("Settings", activity.getTitle().toString());
    assertTrue(activity.findViewById(R.id.address).isShown());
    assertTrue(activity.findViewById(R.id.connect).isShown());
  }

  @Test
  @Config(qualifiers = "large")
  public void largeScreenHoldsMenuBesideThePage() throws Exception {
    Host host = new Host();
    HomeNetActivity activity = host.launch(null);
    assertTrue(activity.twoPane());
    assertEquals(14, ((android.widget.ListView) activity.getFragmentManager()
        .findFragmentById(R.id.menu_pane).getView().findViewById(android.R.id.list)).getAdapter().getCount());
    assertTrue(activity.findViewById(R.id.connect).isShown());
  }
}
