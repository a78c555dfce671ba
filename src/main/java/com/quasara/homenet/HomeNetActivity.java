/*
 * Hosts every HomeNet page and registers itself with the World application as its stage while
 * visible: onStart sets it, and onStop clears it only if it is still the registered stage. It
 * supports two layouts: when detail_pane exists, a menu fragment stays in menu_pane and pages
 * replace detail_pane; otherwise each page and menu replaces menu_pane and goes on the back stack.
 * currentPage is the page that refresh() and getScreen() delegate to. On first creation or a new
 * intent, onResume shows a splash timer and auto-connects, or shows the intent's alert.
 */
package com.quasara.homenet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quasara.homenet.model.Model;

public class HomeNetActivity extends Activity {
    /**
     * Fetched once in onCreate; fragments reach them through getWorld and getModel.
     */
    protected World world;
    protected Model model;
    private FrameLayout detailPane;
    private HomeNetFragment currentPage;
    private ImageView splashPane;
    private CountDownTimer splashDown;
    /**
     * Set on first creation and by onNewIntent, and cleared by onResume, so auto-connect runs once
     * per start or new intent.
     */
    private boolean autoConnectNeeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        world = (World)getApplication();
        model = world.getModel();
        setContentView(R.layout.main);
        splashPane = (ImageView)findViewById(R.id.splash);
        // Only the two-pane layout has detail_pane; twoPane(), startMenu and startPage all test it
        // for null.
        detailPane = (FrameLayout)findViewById(R.id.detail_pane);
        // In single-pane mode, whatever changes the back stack (Back, or a page popping itself),
        // the page now in the menu pane is the current page and shows its title again.
        if (detailPane == null) {
            getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    currentPage = (HomeNetFragment)getFragmentManager().findFragmentById(R.id.menu_pane);
                    if (currentPage != null) {
                        currentPage.updateTitle();
                    }
                }
            });
        }

        // On first creation the two-pane layout gets the main menu in its menu pane, and in both
        // layouts the settings page is the first page shown.
        if (savedInstanceState == null) {
            if (detailPane != null) {
                startMenu(new MainMenuFragment());
            }
            startPage(new SettingsFragment());
            autoConnectNeeded = true;
        } else {
            // The saved value is the current page's fragment id, which is its container id, so the
            // lookup returns the fragment now in that container; 0 is getInt's default when
            // nothing was saved.
            int id = savedInstanceState.getInt("currentPage");
            if (id != 0) {
                currentPage = (HomeNetFragment)getFragmentManager().findFragmentById(id);
            }
            // A recreated activity skips the splash, and autoConnectNeeded stays false so no
            // auto-connect runs.
            hideSplash();
        }
    }
    
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the first, so its alert is the one shown. It makes the next
        // onResume run auto-connect again.
        setIntent(intent);
        autoConnectNeeded = true;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        world.setStage(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (autoConnectNeeded) {
            // Cleared first so that a later resume without a new intent does not connect again.
            autoConnectNeeded = false;
            showSplash();
            Intent intent = getIntent();
            // The extra may be absent; autoConnect shows it only when auto-connect is off.
            String alert = intent.getStringExtra("alert");
            autoConnect(alert);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSplash();
        // Clears the stage only if no other activity has registered itself since this one did.
        if (world.getStage() == this) {
            world.setStage(null);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPage != null) {
            outState.putInt("currentPage", currentPage.getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Settings item opens the settings page, as the main menu's Settings row does.
        if (item.getItemId() == R.id.action_settings) {
            startPage(new SettingsFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    public World getWorld() {
        return world;
    }
    
    public Model getModel() {
        return model;
    }
    
    public boolean twoPane() {
        return detailPane != null;
    }
    
    private void showSplash() {
        // A timer starts only while the splash is visible and none is running. With 3000 ms total
        // and ticks every 1200 ms that do nothing, onFinish runs about three seconds after
        // showSplash.
        if (splashPane.getVisibility() == View.VISIBLE && splashDown == null) {
            splashDown = new CountDownTimer(3000, 1200) {
                @Override
                public void onTick(long millisUntilFinished) { }
                @Override
                public void onFinish() {
                    // A canceled or replaced timer does nothing. Otherwise the world refreshes: it
                    // shows progress while the model is still connecting, and else hides the splash
                    // and switches to the model's page.
                    if (splashDown == this) {
                        splashDown = null;
                        world.refresh();
                    }
                }
            }.start();
        }
    }

    public void hideSplash() {
        // Cancelling the timer here stops its onFinish from refreshing the world after the splash
        // is gone.
        if (splashDown != null) {
            splashDown.cancel();
            splashDown = null;
        }
        // Reveals the content under the splash: the view with id screen if the layout has one,
        // else menu_pane.
        if (splashPane.getVisibility() == View.VISIBLE) {
            splashPane.setVisibility(View.GONE);
            View menuPane = findViewById(R.id.screen);
            if (menuPane == null) {
                menuPane =  findViewById(R.id.menu_pane);
            }
            if (menuPane != null) {
                menuPane.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public boolean isSplashActive() {
        return splashDown != null;
    }

    private void autoConnect(String message) {
        // The auto-connect setting wins: when it is on, the alert message is not shown.
        if (model.getSettingsAutoConnect()) {
            connect();
        } else if (message != null && message.length() != 0) {
            alert(message);
        }
    }
    
    public void connect() {
        String password = model.getSettingsPassword();
        // A non-empty saved password is sent as a "PASSWORD=" request on the empty screen;
        // otherwise world.connect is called instead.
        if (password != null && password.length() != 0) {
            world.process("", "PASSWORD=" + password);
        } else {
            world.connect("", 1);
        }
    }
    
    public String getScreen() {
        return currentPage != null ? currentPage.getScreen() : null;
    }

    public void refresh() {
        if (currentPage != null) {
            currentPage.refresh();
        }
    }
    
    /**
     * In single-pane mode the menu goes on the back stack and becomes the current page; in
     * two-pane mode it replaces the menu pane without a back-stack entry and currentPage is left
     * as it was.
     */
    public void startMenu(HomeNetFragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (detailPane == null) {
            transaction.addToBackStack(null);
            currentPage = fragment;
        }
        transaction.replace(R.id.menu_pane, fragment).commit();
    }

    /**
     * Unlike startMenu, startPage makes the fragment the current page in both layouts, but adds a
     * back-stack entry only in single-pane mode.
     */
    public void startPage(HomeNetFragment fragment) {
        FragmentTransaction transaction =getFragmentManager().beginTransaction();
        if (detailPane == null) {
            transaction.addToBackStack(null).replace(R.id.menu_pane, fragment);
        } else {
            transaction.replace(R.id.detail_pane, fragment);
        }
        transaction.commit();
        currentPage = fragment;
    }
    
    public void alert(String message) {
        AlertFragment fragment = new AlertFragment();
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        fragment.setArguments(arguments);
        // The "alert" tag names this dialog in the fragment manager.
        fragment.show(getFragmentManager(), "alert");
    }

    /**
     * Static nested class so the fragment manager can recreate the dialog; its message comes from
     * the arguments set in alert().
     */
    public static class AlertFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.app_name);
            builder.setMessage(getArguments().getString("message"));
            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(R.string.alert_ok, null);
            return builder.create();
        }
    }
}
