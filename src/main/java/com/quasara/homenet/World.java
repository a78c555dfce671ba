/*
 * Holds the app-wide state: the Model, the activity now shown and a pool of media bytes waiting to
 * be posted. Each request starts ConnectService with an intent carrying method, page and goal, but
 * only after the model accepts a new connection; a progress dialog appears when the reply takes
 * longer than a short delay. refresh reconciles the screen with the model, reporting results and
 * messages and opening the fragment for the model's screen. While idle, a 30-second timer stops
 * the service, and each new request cancels it. Uncaught exceptions are appended to a log file
 * before normal handling.
 */
package com.quasara.homenet;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;

import com.quasara.homenet.model.Model;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class World extends Application
	implements Thread.UncaughtExceptionHandler {

	private Model model;
	private HomeNetActivity stage;
	/**
	 * Media bytes keyed between command and mediaBytes, guarded by locking on the map itself.
	 */
	private HashMap<String, byte[]> mediaPool;
	/**
	 * Pending delay before the progress dialog, and pending idle stop of ConnectService; each is
	 * null when none is running.
	 */
	private CountDownTimer countDown;
	private CountDownTimer serviceDown;
	private ProgressDialog progress;
	/**
	 * The handler in place before onCreate, called after logging so the usual crash handling still
	 * runs.
	 */
	private Thread.UncaughtExceptionHandler originalHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		this.originalHandler = Thread.getDefaultUncaughtExceptionHandler(); 
		Thread.setDefaultUncaughtExceptionHandler( this ); 
		this.mediaPool = new HashMap<String, byte[]>(); 
		this.model = new Model( this );
	}

	@Override 
	public void uncaughtException( Thread thread, Throwable exception )
	{ 
		try
		{
			// Each crash appends a timestamp line, the stack trace and a blank line to homenet.log
			// on external storage; any error while logging is printed and swallowed so forwarding
			// still happens.
			File file = new File( Environment.getExternalStorageDirectory(),
				"homenet.log" );
			if ( file.exists() || file.createNewFile() )
			{
				PrintStream log = new PrintStream( new FileOutputStream( file, true ) );
				log.println( new SimpleDateFormat( "yyyy'.'MM'.'dd' 'HH':'mm':'ss' '", Locale.US ).format( new Date() ) );
				exception.printStackTrace( log );
				log.println();
				log.close();
			}
		}
		catch ( Throwable x )
		{
			x.printStackTrace();
		}
		if ( this.originalHandler != null )
		{
			this.originalHandler.uncaughtException( thread, exception ); 
		}
	}

	public Model getModel()
	{
		return this.model;
	}

	/**
	 * Returns false and does nothing when the model refuses a new connection; otherwise it cancels
	 * the idle stop, starts a GET for the page with the given goal and arms the delayed progress
	 * dialog.
	 */
	public boolean connect( String page, int goal )
	{
		if ( !this.model.newConnection() )
		{
			return false;
		}
		else
		{
			this.serviceCountUp();
			Intent intent = new Intent( this,
				ConnectService.class );
			intent.setAction( "GET" );
			intent.putExtra( "page", page );
			intent.putExtra( "goal", goal );
			this.startService( intent );
			this.progressCountDown( R.string.connecting );
			return true;
		}
	}

	/**
	 * Same steps as connect, but a POST carrying form fields with goal 2.
	 */
	public boolean process( String page, String fields )
	{
		if ( !this.model.newConnection() )
		{
			return false;
		}
		else
		{
			this.serviceCountUp();
			Intent intent = new Intent( this,
				ConnectService.class );
			intent.setAction( "POST" );
			intent.putExtra( "page", page );
			intent.putExtra( "fields", fields );
			intent.putExtra( "goal", 2 );
			this.startService( intent );
			this.progressCountDown( R.string.processing );
			return true;
		}
	}

	public boolean command( byte[] media )
	{
		if ( !this.model.newConnection() )
		{
			return false;
		}
		else
		{
			// Only a pool key travels in the intent: the first of "media", "media1", "media2" and
			// so on not in use, so overlapping sends keep separate entries until mediaBytes hands
			// them out.
			String key = "media";
			synchronized ( this.mediaPool )
			{
				for ( int i = 1; this.mediaPool.containsKey( key ); i++ )
					key = "media" + i;
				this.mediaPool.put( key, media );
			}
			this.serviceCountUp();
			Intent intent = new Intent( this,
				ConnectService.class );
			intent.setAction( "POST" );
			intent.putExtra( "page", "Voice" );
			intent.putExtra( "media", key );
			intent.putExtra( "goal", 3 );
			this.startService( intent );
			this.progressCountDown( R.string.executing );
			return true;
		}
	}
	
	private void serviceCountDown()
	{
		// If no request arrives within 30 seconds, ConnectService is stopped; the 12-second ticks
		// do nothing.
		this.serviceDown = new CountDownTimer( 30000, 12000 )
		{
			@Override
			public void onTick( long timeLeft )
			{
				
			}
			
			@Override
			public void onFinish()
			{
				World.this.serviceDown = null;
				Intent intent = new Intent( World.this,
					ConnectService.class );
				World.this.stopService( intent );
			}
			
		}.start();
	}
	
	private void serviceCountUp()
	{
		// A new request cancels the pending stop so the service is not stopped while about to
		// handle it.
		if ( this.serviceDown != null )
		{
			this.serviceDown.cancel();
			this.serviceDown = null;
		}
	}

	private void progressCountDown( final int msg )
	{
		// Only one delayed dialog is armed at a time and none while one is shown. The delay is
		// 3000 ms while the splash is showing, else 1000 ms; refresh cancels the timer once the
		// splash is gone, so a quick reply shows no dialog.
		if ( ( this.progress == null ) && ( this.countDown == null ) )
		{
			this.countDown = new CountDownTimer(
				( ( this.stage != null ) && this.stage.isSplashActive() ) ? 3000 : 1000,
					400 )
			{
				@Override
				public void onTick( long timeLeft )
				{
					
				}
				
				@Override
				public void onFinish()
				{
					// The identity check keeps a timer that has been replaced from showing a
					// dialog.
					if ( World.this.countDown == this )
					{
						World.this.showProgress( msg );
						World.this.countDown = null;
					}
				}
			}.start();
		}
	}

	private void showProgress( final int msg )
	{
		// Needs an activity to attach to; the dialog is indeterminate and cancelable, and
		// cancelling it asks the model to cancel the connection.
		if ( ( this.stage != null ) && ( this.progress == null ) )
		{
			this.progress = ProgressDialog.show( this.stage, null,
				this.getResources().getString( msg ),
				true, true, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel( DialogInterface dialog )
					{
						World.this.model.cancelConnection();
					}
				} );
		}
	}

	/**
	 * Removing while returning hands each queued payload out once; an unknown key gives null.
	 */
	public byte[] mediaBytes( String media )
	{
		synchronized ( this.mediaPool )
		{
			return this.mediaPool.remove( media );
		}
	}

	public HomeNetActivity getStage()
	{
		return this.stage;
	}

	public void setStage( HomeNetActivity stage )
	{
		this.stage = stage;
	}

	public void refresh()
	{
		// The idle stop is armed whenever the model is not connecting and none is pending, even
		// while the splash shows.
		if ( ( this.model.isConnecting() == false ) && ( this.serviceDown == null ) )
		{
			this.serviceCountDown();
		}
		// Nothing else happens until an activity is set and its splash is gone; the delayed dialog
		// timer keeps running until then.
		if ( ( this.stage != null ) && ( this.stage.isSplashActive() == false ) )
		{
			if ( this.countDown != null )
			{
				this.countDown.cancel();
				this.countDown = null;
			}
			if ( this.model.isConnecting() )
			{
				this.showProgress( R.string.updating );
			}
			else
			{
				if ( this.progress != null )
				{
					this.progress.dismiss();
					this.progress = null;
				}
				this.stage.hideSplash();
				
				String oldScreen = this.stage.getScreen();
				String newScreen = this.model.getScreen();
				String process = this.model.getProcess();
				// A pending process result is handled once: "Cancel" keeps the current screen, a
				// success value other than "True" raises the failure text as an alert, and the
				// three fields are cleared.
				if ( ( process != null ) && ( process.length() != 0 ) )
				{
					if ( "Cancel".equals( process ) )
					{
						newScreen = oldScreen;
					}
					if ( !"True".equals( this.model.getSuccess() ) )
					{
						this.stage.alert( this.model.getFailure() );
					}
					this.model.setProcess( null );
					this.model.setSuccess( null );
					this.model.setFailure( null );
				}
				String message = this.model.getMessage();
				// A non-empty message that differs from the model's version string takes
				// precedence over screen changes: it opens Settings with the message as the
				// "alert" argument, or shows as an alert when Settings is already open.
				if ( ( message != null ) && ( message.length() != 0 ) &&
					( !message.equals( this.model.getVersion() ) ) )
				{
					if ( !"Settings".equals( oldScreen ) )
					{
						SettingsFragment setupFragment = new SettingsFragment();
						Bundle args = new Bundle();
						args.putString( "alert", message );
						setupFragment.setArguments( args );
						this.stage.startPage( setupFragment );
					}
					else
						this.stage.alert( message );
				}
				else if ( !( ( oldScreen != null ) ?
					oldScreen.equals( newScreen ) : ( newScreen == null ) ) ||
					( this.model.getGoal() == 1 ) )
				{
					if ( "Summary".equals( newScreen ) )
					{
						// On a single-pane layout coming from Settings, the main menu is restored
						// before the summary page.
						if ( !this.stage.twoPane() && "Settings".equals( oldScreen ) )
						{
							this.stage.startMenu( new MainMenuFragment() );
						}
						this.stage.startPage( new SummaryFragment() );
					}
					else if ( "Devices".equals( newScreen ) )
					{
						// Devices and DMC each choose between two fragments by a filter held in
						// the model.
						if ( this.model.getLocationFilter() )
						{
							this.stage.startPage( new LocationsFragment() );
						}
						else
							this.stage.startPage( new DevicesFragment() );
					}
					else if ( "Modes".equals( newScreen ) )
					{
						this.stage.startPage( new ModesFragment() );
					}
					else if ( "Scenes".equals( newScreen ) )
					{
						this.stage.startPage( new ScenesFragment() );
					}
					else if ( "Groups".equals( newScreen ) )
					{
						this.stage.startPage( new GroupsFragment() );
					}
					else if ( "Tasks".equals( newScreen ) )
					{
						this.stage.startPage( new TasksFragment() );
					}
					else if ( "Phone".equals( newScreen ) )
					{
						this.stage.startPage( new PhonesFragment() );
					}
					else if ( "Messages".equals( newScreen ) )
					{
						this.stage.startPage( new MessagesFragment() );
					}
					else if ( "Calls".equals( newScreen ) )
					{
						this.stage.startPage( new CallsFragment() );
					}
					else if ( "Directory".equals( newScreen ) )
					{
						this.stage.startPage( new DirectoryFragment() );
					}
					else if ( "HVAC".equals( newScreen ) )
					{
						this.stage.startPage( new HvacFragment() );
					}
					else if ( "Security".equals( newScreen ) )
					{
						this.stage.startPage( new SecurityFragment() );
					}
					else if ( "DMC".equals( newScreen ) )
					{
						if ( "Locations".equals( this.model.getDmcFilter() ) )
						{
							this.stage.startPage( new MusicOptionsFragment() );
						}
						else
							this.stage.startPage( new MusicHeadFragment() );
					}
					else if ( "HT".equals( newScreen ) )
					{
						this.stage.startPage( new HtDevicesFragment() );
					}
					else if ( "DVC".equals( newScreen ) )
					{
						this.stage.startPage( new VideosFragment() );
					}
					else if ( "Schedules".equals( newScreen ) )
					{
						this.stage.startPage( new SchedulesFragment() );
					}
					else if ( "Weather".equals( newScreen ) )
					{
						this.stage.startPage( new WeatherFragment() );
					}
					else if ( "Stocks".equals( newScreen ) )
					{
						this.stage.startPage( new StocksFragment() );
					}
					else if ( "Sports".equals( newScreen ) )
					{
						this.stage.startPage( new SportsFragment() );
					}
					else if ( "TV".equals( newScreen ) )
					{
						this.stage.startPage( new TvListingFragment() );
					}
					else if ( "Shopping".equals( newScreen ) )
					{
						this.stage.startPage( new ShoppingFragment() );
					}
				}
				else
				{
					this.stage.refresh();
				}
			}
		}
	}

}
