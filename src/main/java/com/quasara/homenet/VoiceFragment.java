/*
 * Records a spoken command from the microphone, sends it as a WAV clip and plays back the spoken
 * reply. While unmuted, a VoiceRecorder task reads audio in chunks of one VoiceView frame and
 * publishes a loudness level per chunk to the UI thread. The clip is cut from one second before
 * the first level above the noise bar to one second after the sound falls quiet, and is handed to
 * World.command. refresh then shows the reply text, fetches the reply audio through World.connect
 * and plays it, after which listening starts again. Checking the mute box, which failures also do,
 * stops both the player and the recorder.
 */
package com.quasara.homenet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.util.Arrays;

public class VoiceFragment extends HomeNetFragment
	implements CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener
{

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState )
	{
		View view = inflater.inflate( R.layout.voice, container, false );
		setTitle( view, R.string.voice_command );
		this.state = (TextView) view.findViewById( R.id.state );
		this.voice = (VoiceView) view.findViewById( R.id.voice );
		// The graph and the seek bar both start from the model's stored threshold, so the drawn
		// line matches the value the recorder compares each chunk's level against.
		this.voice.setNoise( this.model.getVoiceNoise() );
		this.reply = (TextView) view.findViewById( R.id.reply );
		this.noise = (SeekBar) view.findViewById( R.id.noise );
		this.noise.setProgress( this.model.getVoiceNoise() );
		this.noise.setOnSeekBarChangeListener( this );
		this.muted = (CheckBox) view.findViewById( R.id.muted );
		this.muted.setOnCheckedChangeListener( this );
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Listening resumes each time the screen comes back; startRecording shows the muted state
		// instead when the box is checked.
		startRecording();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Playback is released without restarting listening, and the recorder is asked to cancel;
		// the task sees this at its next chunk through checkRecording.
		stopPlaying( false );
		stopRecording();
	}

	@Override
	public String getScreen()
	{
		return "Voice";
	}

	@Override
	public void refresh()
	{
		// An empty media type means no reply audio is ready yet: a non-empty reply text is shown,
		// and its audio is then requested as the page "Voice/" plus the file name, or listening
		// starts again when no file is named. With neither media nor reply text, refresh changes
		// nothing.
		String mediaType = this.model.getMediaType();
		if ( ( mediaType == null ) || ( mediaType.length() == 0 ) )
		{
			String voiceText = this.model.getVoiceText();
			if ( ( voiceText != null ) && ( voiceText.length() != 0 ) )
			{
				this.reply.setText( voiceText );	
				String mediaFile = this.model.getVoiceFile();
				if ( ( mediaFile != null ) && ( mediaFile.length() != 0 ) )
				{
					this.world.connect( "Voice/" + mediaFile, 4 );
					this.state.setText( R.string.voice_receiving );
				}
				else
				{
					startRecording();
				}
			}
		}
		else
		{
			startPlaying();
		}
	}

	private void startPlaying()
	{
		// A fresh player is built and prepared asynchronously, and onPrepared starts it; when a
		// player already exists, the call only resumes it with start().
		if ( this.player == null )
		{
			this.player = new MediaPlayer();
			this.player.setOnPreparedListener( this );
			this.player.setOnCompletionListener( this );
			// openFileInput takes the model's media file name as a file in the app's private
			// storage; the stream is closed when this block ends, right after setDataSource and
			// prepareAsync are called.
			try ( FileInputStream data = this.stage.openFileInput( this.model.getMediaFile() ) )
			{
				this.player.setDataSource( data.getFD() );
				this.player.prepareAsync();
			}
			catch ( Exception x )
			{
				// Any failure opening or preparing the file drops the player and the media, so the
				// next call builds a fresh one, and goes back to listening.
				this.player.release();
				this.player = null;
				this.model.setMedia( null, null );
				startRecording();
				return;
			}
		}
		else
		{
			this.player.start();
		}
		// Reached only with a player that is preparing or started; the failure path returns before
		// this line.
		this.state.setText( R.string.voice_playing );
	}

	@Override
	public void onPrepared( MediaPlayer player )
	{
		// Callbacks from a player that is no longer the current one are ignored.
		if ( ( this.player != null ) && ( this.player == player ) )
		{
			this.player.start();
		}
	}

	@Override
	public void onCompletion( MediaPlayer player )
	{
		if ( ( this.player != null ) && ( this.player == player ) )
		{
			// Finishing playback releases the player and restarts listening, so the screen loops
			// back to the next command.
			stopPlaying( true );
		}
	}

	private void stopPlaying( boolean restart )
	{
		if ( this.player != null )
		{
			// Listeners are detached before stop and release so no late callback arrives for the
			// dropped player. Clearing the model's media keeps a later refresh out of the playback
			// branch. restart is true only when called from onCompletion.
			this.player.setOnPreparedListener( null );
			this.player.setOnCompletionListener( null );
			this.player.stop();
			this.player.release();
			this.player = null;
			this.model.setMedia( null, null );
			if ( restart )
			{
				startRecording();
			}
		}
	}

	private void startRecording()
	{
		try
		{
			// A new VoiceRecorder is made on every call because an AsyncTask can execute only
			// once; the graph is cleared first so its slots line up with the new task's chunks.
			if ( !this.muted.isChecked() )
			{
				this.voice.clear();
				this.recorder = new VoiceRecorder();
				// The view's frame rate is the chunks per second the task reads, so the task's 30
				// seconds of chunks fill exactly the view's 30 * frameRate level slots.
				this.recorder.execute( this.voice.getFrameRate() );
				this.state.setText( R.string.voice_speak );
			}
			else
				this.state.setText( R.string.voice_muted );
		}
		catch ( Exception x )
		{
			// Checking the mute box fires onCheckedChanged when the box was unchecked, which stops
			// any playback and marks the graph muted; it stays checked until the user clears it.
			x.printStackTrace();
			if ( this.recorder != null )
			{
				this.recorder.cancel( false );
				this.recorder = null;
			}
			this.state.setText( R.string.voice_failed );
			this.muted.setChecked( true );
		}
	}

	private void stopRecording()
	{
		if ( this.recorder != null )
		{
			this.recorder.cancel( false );
			this.recorder = null;
		}
	}

	@Override
	public void onStartTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onStopTrackingTouch( SeekBar seekBar )
	{
	}

	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
	{
		// Only user drags are stored; the setProgress call in onCreateView passes fromUser false.
		// The recorder reads the bar's progress for every chunk, so a new threshold applies at
		// once.
		if ( fromUser )
		{
			this.model.setVoiceNoise( progress );
			this.voice.setNoise( progress );
		}
	}

	@Override
	public void onCheckedChanged( CompoundButton button, boolean isChecked )
	{
		// Muting stops playback without restarting listening, cancels the recorder and drops the
		// graph's levels. Unmuting starts listening only when no reply is playing; otherwise
		// onCompletion restarts it.
		if ( isChecked )
		{
			stopPlaying( false );
			stopRecording();
			this.voice.setMuted( true );
		}
		else
		{
			this.voice.setMuted( false );
			if ( this.player == null )
			{
				startRecording();
			}
		}
	}

	/**
	 * Non-null from startPlaying until stopPlaying or a failed open; its presence tells
	 * onCheckedChanged that a reply is still playing.
	 */
	private MediaPlayer player;
	private VoiceRecorder recorder;
	private TextView state;
	private VoiceView voice;
	private TextView reply;
	private SeekBar noise;
	private CheckBox muted;

	/**
	 * doInBackground reads audio on a worker thread into buffer, while onProgressUpdate, create,
	 * onPostExecute and onCancelled run on the UI thread and decide where the clip starts and
	 * stops. The input is the frame rate; each progress value is chunk number, samples per chunk
	 * and level.
	 */
	private class VoiceRecorder extends AsyncTask<Integer, Integer, Boolean>
	{

		/**
		 * Tried first and replaced by 8000 when the device rejects it; create writes this value
		 * into the header, so it must stay the rate the audio was recorded at.
		 */
		private int sampleRate = 44100;
		private short[] buffer;
		private int[] chart;
		private AudioRecord audio;
		/**
		 * Clip bounds as sample indexes into buffer: started stays -1 until sound is heard;
		 * stopped is 0 while sound continues and otherwise holds the first sample of the quiet
		 * stretch.
		 */
		private int started = -1;
		private int stopped = 0;
		/**
		 * success marks a sent clip so update leaves the screen alone; failed selects the failure
		 * text over the muted text.
		 */
		private boolean success = false;
		private boolean failed = false;

		/**
		 * Returns true when reading must stop. A recorder that never initialized, or that is not
		 * recording once started, counts as failure; plain cancellation stops without setting
		 * failed, so update then shows the muted state.
		 */
		private boolean checkRecording( boolean started )
		{
			if ( this.audio.getState() != AudioRecord.STATE_INITIALIZED )
			{
				this.failed = true;
				return true;
			}
			else if ( started && ( this.audio.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING ) )
			{
				this.failed = true;
				return true;
			}
			else
				return this.isCancelled();
		}

		@Override
		protected Boolean doInBackground( Integer ... params )
		{
			try
			{
				if ( this.isCancelled() )
					return false;
				
				int frameRate = ( params.length > 0 ) ? params[ 0 ] : 10;
				int bufferSize = AudioRecord.getMinBufferSize( this.sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT );
				// A negative size is an error code for this configuration, so 8000 Hz is tried; if
				// that is negative too, the chunk size below replaces it.
				if ( bufferSize < 0 )
				{
					this.sampleRate = 8000;
					bufferSize = AudioRecord.getMinBufferSize( this.sampleRate,
						AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT );
				}
				// The buffer must hold at least one chunk of 16-bit samples: at 44100 Hz and 10
				// chunks a second that is 2 * 4410 = 8820 bytes.
				if ( bufferSize < 2 * this.sampleRate / frameRate )
				{
					bufferSize = 2 * this.sampleRate / frameRate;
				}
				// one slot for every absolute sample value 0 .. 32768
				if ( this.chart == null )
					this.chart = new int[ Short.MAX_VALUE + 2 ];
				// The loop writes at most 30 * sampleRate samples, which this 32-second buffer
				// covers.
				if ( ( this.buffer == null ) || ( this.buffer.length < 32 * this.sampleRate ) )
					this.buffer = new short[ 32 * this.sampleRate ];
				this.audio = new AudioRecord( AudioSource.MIC, this.sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize );
				// An AudioRecord can be built yet not initialized, and startRecording can leave it
				// not recording, so state is checked after each step.
				if ( this.checkRecording( false ) )
					return false;
				this.audio.startRecording();
				if ( this.checkRecording( true ) )
					return false;
				this.publishProgress( 0, 0, 0 );
				
				// Negative indexes read one second of chunks into the start of the buffer and
				// discard them, so the first second after starting is never analysed or sent.
				// Index i of 1 or more lands at sample i * sampleRate / frameRate, so stored
				// chunks are contiguous and chunk 0 overwrites the discarded reads at offset 0.
				for ( int dataIndex = -frameRate; dataIndex < 30 * frameRate; dataIndex++ )
				{
					int dataOffset = ( dataIndex > 0 ) ? ( ( dataIndex * this.sampleRate ) / frameRate ) : 0;
					int read = this.audio.read( this.buffer, dataOffset, this.sampleRate / frameRate ); 
					if ( this.checkRecording( true ) )
						return false;
					else if ( read != ( this.sampleRate / frameRate ) )
					{
						this.failed = true;
						return false;
					}
					if ( dataIndex >= 0 )
					{
						Arrays.fill( this.chart, 0 );
						for ( int i = 0; i < read; i++ )
						{
							this.chart[ Math.abs( this.buffer[ dataOffset + i ] ) ]++;
						}
						// level below which three quarters of the chunk's samples lie
						int level = 0;
						// Walking the histogram upward stops at the first value whose running
						// count reaches three quarters of the chunk, for example 3307 of 4410
						// samples.
						int sampleCount = this.chart[ 0 ];
						int nTop = ( read * 3 / 4 );
						while ( ( level < Short.MAX_VALUE + 1 ) && ( sampleCount < nTop ) )
						{
							level += 1;
							sampleCount += this.chart[ level ];
						}
						// The level becomes decibels below full scale shifted up by 60 to suit the
						// graph's 0..60 scale: 32768 gives 0 dB and 60, 16384 gives -6.02 dB
						// truncated to -6 and so 54. Values of 32 or less come out at 0 or below
						// and draw as empty slots.
						if ( level > 0 )
						{
							double decibels = 20.0 * Math.log10( (double) level / ( Short.MAX_VALUE + 1 ) );
							level = (int) decibels + 60;
						}
						// Chunk number dataIndex + 1 is published so onProgressUpdate can recover
						// this chunk's first sample as read * dataIndex.
						this.publishProgress( dataIndex + 1, read, level );
					}
				}
			}
			catch ( Exception x )
			{
				x.printStackTrace();
				this.failed = true;
				return false;
			}
			finally
			{
				// Reached on each return inside the try, including cancellation, so the
				// AudioRecord is released whichever way reading ends.
				if ( this.audio != null )
				{
					try
					{
						this.audio.release();
					}
					catch ( Exception x )
					{
						x.printStackTrace();
					}
					this.audio = null;
				}
			}
			return false;
		}

		/**
		 * Waits for sound, then for a full second of quiet after it. At 44100 Hz with 4410-sample
		 * chunks: a first loud chunk at sample 88200 sets started to 44100; a quiet chunk at
		 * 176400 sets stopped; if nothing rises above the bar by the chunk at 220500 (176400 <=
		 * 220500 - 44100), stopped moves to 220500 and a 176400-sample, four-second clip is sent.
		 */
		@Override
		protected void onProgressUpdate( Integer... params )
		{
			int level = params[ 2 ];
			int nChunk = params[ 1 ];
			int firstSample = nChunk * ( params[ 0 ] - 1 );
			if ( nChunk > 0 )
			{
				voice.addLevel( level );
				if ( this.started < 0 )
				{
					if ( level > noise.getProgress() )
					{
						// The clip starts one second before the first loud chunk, clamped to the
						// buffer start.
						this.started = firstSample - this.sampleRate;
						if ( this.started < 0 )
						{
							this.started = 0;
						}
					}
				}
				else if ( this.stopped > 0 )
				{
					if ( level > noise.getProgress() )
					{
						// Sound returning before a full quiet second drops the pending stop.
						this.stopped = 0;
					}
				}
				else
				{
					if ( level < noise.getProgress() )
					{
						this.stopped = firstSample;
					}
				}
				// After a full quiet second the clip is cut at the current chunk, sent and the
				// task cancelled; success keeps onCancelled from showing the muted state.
				if ( ( this.stopped > 0 ) && ( this.stopped <= ( firstSample - this.sampleRate ) ) )
				{
					this.stopped = firstSample;
					this.create();
					this.success = true;
					this.cancel( false );
				}
			}
		}

		// builds a 16-bit mono WAV file from the recorded samples and sends it
		private void create()
		{
			// Copies buffer from started up to stopped after a 44-byte header, with multi-byte
			// fields written lowest byte first. A 176400-sample clip makes 352800 data bytes, so
			// the size at offset 4 holds 352800 + 36 = 352836.
			int bufferLength = this.stopped - this.started;
			byte[] bytes = new byte[ 2 * bufferLength + 44 ];
			
			final int bitsPerSample = 16;
			final int channels = 1;
			final int samplesPerSec = this.sampleRate;
			final int bitsPerByte = 8;
			final int bytesPerSample = channels * bitsPerSample / bitsPerByte;
			final int totalLength = bufferLength * bytesPerSample;
			
			int ndx = 44;
			bytes[ 0 * 4 + 0 ] = 0x52;
			bytes[ 0 * 4 + 1 ] = 0x49;
			bytes[ 0 * 4 + 2 ] = 0x46;
			bytes[ 0 * 4 + 3 ] = 0x46;
			bytes[ 1 * 4 + 0 ] = (byte) ( ( totalLength + 36 ) & 0xff );
			bytes[ 1 * 4 + 1 ] = (byte) ( ( ( totalLength + 36 ) >> 8 ) & 0xff );
			bytes[ 1 * 4 + 2 ] = (byte) ( ( ( totalLength + 36 ) >> 16 ) & 0xff );
			bytes[ 1 * 4 + 3 ] = (byte) ( ( ( totalLength + 36 ) >> 24 ) & 0xff );
			bytes[ 2 * 4 + 0 ] = 0x57;
			bytes[ 2 * 4 + 1 ] = 0x41;
			bytes[ 2 * 4 + 2 ] = 0x56;
			bytes[ 2 * 4 + 3 ] = 0x45;
			bytes[ 3 * 4 + 0 ] = 0x66;
			bytes[ 3 * 4 + 1 ] = 0x6d;
			bytes[ 3 * 4 + 2 ] = 0x74;
			bytes[ 3 * 4 + 3 ] = 0x20;
			bytes[ 4 * 4 + 0 ] = 0x10;
			bytes[ 4 * 4 + 1 ] = 0x00;
			bytes[ 4 * 4 + 2 ] = 0x00;
			bytes[ 4 * 4 + 3 ] = 0x00;
			bytes[ 5 * 4 + 0 ] = 0x01;
			bytes[ 5 * 4 + 1 ] = 0x00;
			bytes[ 5 * 4 + 2 ] = 0x01;
			bytes[ 5 * 4 + 3 ] = 0x00;
			// The rate and byte-rate fields take three low bytes with a zero fourth, which holds
			// for any value below 16777216; at 44100 Hz the byte rate is 88200.
			bytes[ 6 * 4 + 0 ] = (byte) ( ( samplesPerSec ) & 0xff );
			bytes[ 6 * 4 + 1 ] = (byte) ( ( ( samplesPerSec ) >> 8 ) & 0xff );
			bytes[ 6 * 4 + 2 ] = (byte) ( ( ( samplesPerSec ) >> 16 ) & 0xff );
			bytes[ 6 * 4 + 3 ] = 0x00;
			bytes[ 7 * 4 + 0 ] = (byte) ( ( ( bytesPerSample * samplesPerSec ) ) & 0xff );
			bytes[ 7 * 4 + 1 ] = (byte) ( ( ( ( bytesPerSample * samplesPerSec ) ) >> 8 ) & 0xff );
			bytes[ 7 * 4 + 2 ] = (byte) ( ( ( ( bytesPerSample * samplesPerSec ) ) >> 16 ) & 0xff );
			bytes[ 7 * 4 + 3 ] = 0x00;
			bytes[ 8 * 4 + 0 ] = (byte) ( ( ( bytesPerSample ) ) & 0xff );
			bytes[ 8 * 4 + 1 ] = 0x00;
			bytes[ 8 * 4 + 2 ] = (byte) ( ( ( bitsPerSample ) ) & 0xff );
			bytes[ 8 * 4 + 3 ] = 0x00;
			bytes[ 9 * 4 + 0 ] = 0x64;
			bytes[ 9 * 4 + 1 ] = 0x61;
			bytes[ 9 * 4 + 2 ] = 0x74;
			bytes[ 9 * 4 + 3 ] = 0x61;
			bytes[ 10 * 4 + 0 ] = (byte) ( totalLength & 0xff );
			bytes[ 10 * 4 + 1 ] = (byte) ( ( totalLength >> 8 ) & 0xff );
			bytes[ 10 * 4 + 2 ] = (byte) ( ( totalLength >> 16 ) & 0xff );
			bytes[ 10 * 4 + 3 ] = (byte) ( ( totalLength >> 24 ) & 0xff );
			
			// Each sample is written low byte first, two bytes per sample, matching the 16-bit
			// size in the header.
			for ( int i = this.started; i < this.stopped; i++ )
			{
				bytes[ ndx++ ] = (byte) ( this.buffer[ i ] & 0xff );
				bytes[ ndx++ ] = (byte) ( ( this.buffer[ i ] >> 8 ) & 0xff );
			}
			// The bytes go to World.command, which posts them to the Voice page; the old reply
			// text is cleared until refresh shows the new one.
			world.command( bytes );
			state.setText( R.string.voice_sending );
			reply.setText( "" );
		}

		@Override
		protected void onPostExecute( Boolean result )
		{
			// A true result pops this screen off the back stack; any other finish goes through
			// update.
			if ( result )
			{
				stage.getFragmentManager().popBackStack();
			}
			else
			{
				this.update();
			}
		}

		@Override
		protected void onCancelled()
		{
			// Cancellation also reaches update, which does nothing after a sent clip because
			// success is set.
			this.update();
		}

		private void update()
		{
			// An unsent finish checks the mute box, whose listener stops playback and recording
			// and blanks the graph; the text reads failed or muted by the failed flag.
			if ( !this.success )
			{
				state.setText( this.failed ? R.string.voice_failed : R.string.voice_muted );
				muted.setChecked( true );
			}
		}

	}

	/**
	 * Draws a box with a line at the noise threshold and one bar per chunk level, on a vertical
	 * scale with 0 at the bottom and 60 at the top. Levels fill 30 * frameRate slots left to
	 * right, and addLevel drops any beyond that.
	 */
	public static class VoiceView extends View
	{

		private int frameRate = 10;
		private boolean muted;
		private int noise;
		private int count;
		private int[] level = new int[ this.frameRate * 30 ];

		public VoiceView( Context context, AttributeSet attributeSet )
		{
			super( context, attributeSet );
		}

		public int getFrameRate()
		{
			return this.frameRate;
		}

		/**
		 * Muting drops the level array and count so nothing is stored or drawn; unmuting allocates
		 * an empty array. Setting the same value again changes nothing.
		 */
		public void setMuted( boolean muted )
		{
			if ( this.muted != muted )
			{
				this.muted = muted;
				if ( this.muted )
				{
					this.level = null;
					this.count = 0;
				}
				else
					this.level = new int[ this.frameRate * 30 ];
				this.invalidate();
			}
		}

		public void setNoise( int noise )
		{
			if ( this.noise != noise )
			{
				this.noise = noise;
				this.invalidate();
			}
		}

		public void addLevel( int level )
		{
			if ( ( this.level != null ) && ( this.level.length > this.count ) )
			{
				this.level[ this.count++ ] = level;
				this.invalidate();
			}
		}

		public void clear()
		{
			// Starts a new recording's graph; while muted the array stays null, so addLevel
			// ignores levels.
			this.level = this.muted ? null : new int[ this.frameRate * 30 ];
			this.count = 0;
			this.invalidate();
		}

		Paint paint = new Paint();

		@Override
		protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
		{
			super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		}

		@Override
		protected void onDraw( Canvas canvas )
		{
			super.onDraw( canvas );
			this.paint.setColor( 0xff808080 );
			int left = this.getPaddingLeft();
			int right = this.getWidth() - this.getPaddingRight();
			int width = right - left;
			int top = this.getPaddingTop();
			int height = this.getHeight() - this.getPaddingBottom();
			int viewHeight = height - top;
			// Here height is the bottom edge's coordinate. The threshold line sits noise / 60 of
			// the plot above it: with a 300-pixel plot and noise 20, 100 pixels up. Each slot is
			// width / (30 * frameRate) wide, so a full 30-second run spans the box.
			float yLevel = height - this.noise * viewHeight / 60.0f;
			float xLeft = left;
			float length = 30.0f * this.frameRate;
			canvas.drawARGB( 0, 0, 0, 0 );
			canvas.drawLine( left, top, right, top, this.paint );
			canvas.drawLine( left, height, right, height, this.paint );
			canvas.drawLine( left, yLevel, right, yLevel, this.paint );
			canvas.drawLine( left, top, left, height, this.paint );
			canvas.drawLine( right, top, right, height, this.paint );
			this.paint.setColor( 0xffe02020 );
			// Bars above the threshold are drawn red up to the line and green above it. Levels of
			// 0 or below draw nothing but keep their slot.
			for ( int i = 0; i < this.count; i++ )
			{
				int barHeight = this.level[ i ];
				if ( barHeight > 0 )
				{
					float yTop = height - barHeight * viewHeight / 60.0f;
					float xRight = left + ( i + 1 ) * width / length;
					if ( barHeight > this.noise )
					{
						canvas.drawRect( xLeft, yLevel, xRight, height, this.paint );
						this.paint.setColor( 0xff20e020 );
						canvas.drawRect( xLeft, yTop, xRight, yLevel, this.paint );
						this.paint.setColor( 0xffe02020 );
					}
					else
						canvas.drawRect( xLeft, yTop, xRight, height, this.paint );
					xLeft = xRight;
				}
				else
					xLeft = left + ( i + 1 ) * width / length;
			}
		}

	}

}
