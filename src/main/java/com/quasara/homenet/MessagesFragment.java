/*
 * Shows the phone mailbox messages held by the model as a list, lets the user pick one, and sends
 * play, save or delete requests for it through world. A tap goes through report, which sets
 * current and enables the buttons, and the adapter highlights whichever row is current, so each
 * change of selection is followed by notifyDataSetChanged. Playing takes two steps: the play
 * button asks world.connect for the file, and a later refresh that finds a media type in the model
 * calls start, which feeds the model's media file to a MediaPlayer. stop releases that player and
 * clears the model's media, and runs on pause, on completion, on a new tap and on a long press.
 */
package com.quasara.homenet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.MailboxEntry;
import com.quasara.homenet.model.Model;

import java.io.FileInputStream;
import java.net.URLEncoder;

public class MessagesFragment extends HomeNetFragment implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener, AdapterView.OnItemLongClickListener 
{
    private Button buttonPlay;
    private Button buttonSave;

    /**
     * Selected entry, or null. It is compared by identity with the model's entries, so refresh
     * re-points it to the matching object after the list changes.
     */
    private MailboxEntry current;
    /**
     * Background of the most recently inflated row view, shared by all rows and put back on any
     * row that is not current.
     */
    private Drawable original;
    /**
     * Non-null only from start until stop; onClick uses its presence to choose between requesting
     * the file and pausing or resuming.
     */
    private MediaPlayer player;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
	View view = inflater.inflate(R.layout.messages,container,false);
	
	buttonPlay = (Button) view.findViewById(R.id.play);
	buttonPlay.setOnClickListener(this);
	
	buttonSave = (Button) view.findViewById(R.id.save);
	buttonSave.setOnClickListener(this);
	
	// A named mailbox titles the screen with its name. Otherwise the phone filter picks the title,
	// and in the saved view the save button is relabelled, since there its action marks a message
	// new again.
	String box = model.getPhoneMailbox();
	if (box == null || box.length() == 0)
	{
	    String filter = model.getPhoneFilter();
	    if ("NEW".equals(filter))
		setTitle(view,R.string.new_messages);
	    else
	    {
		setTitle(view,R.string.saved_messages);
		buttonSave.setText(R.string.neww);
	    }
	}
	else
	    setTitle(view,box);

	setListAdapter(new MessageAdapter()); 
	ListView list = (ListView)view.findViewById(android.R.id.list);
	list.setOnItemLongClickListener(this);

	// Starts with nothing selected, so both buttons begin disabled.
	report(null,null);
	
	return view;
    }
    
    @Override
    public void onPause()
    {
	super.onPause();
	// Playback is not kept across a pause: the player is released and the model's media cleared.
	stop();
    }
    
    @Override
    public String getScreen()
    {
	return "Messages";
    }
    
    @Override
    public void refresh()
    {
	// An empty media type means no audio is waiting, so the selection is carried over to the
	// reloaded list by matching date, time and file, each compared null-safely. With a media type
	// set, playback starts instead and the base refresh is skipped.
	String mediaType = model.getMediaType();
	if (mediaType == null || mediaType.length() == 0)
	{
	    MailboxEntry previous = current;
	    if (previous != null)
	    {
		// Cleared first, so the selection is dropped if no entry matches.
		current = null;
		int count = model.getMessageCount();
		if (count != 0)
		{
		    String date = previous.getDate();
		    String time = previous.getTime();
		    String file = previous.getFile();
		    for (int i=0;i<count;++i)
		    {
			MailboxEntry entry = model.getMessage(i);
			if (entry != null)
			{
			    String testDate = entry.getDate();
			    String testTime = entry.getTime();
			    String testFile = entry.getFile();
			    if ((date == null) ? testDate == null : date.equals(testDate))
			    {
				if ((time == null) ? testTime == null : time.equals(testTime))
				{
				    if ((file == null) ? testFile == null : file.equals(testFile))
				    {
					current = entry;
					break;
				    }
				}
			    }
			}
		    }
		}
		// The selected message is no longer in the list, so both buttons are disabled.
		if (current == null)
		    report(null,null);
	    }
            super.refresh();
	}
	else
	    start();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
	// Any audio playing belongs to the previous selection.
	stop();
	
	MailboxEntry entry = model.getMessage(position);
	// Tapping the selected row again deselects it.
	if (entry == current)
	    entry = null;
	report(entry,v);
	
	MessageAdapter adapter = (MessageAdapter) getListAdapter();
	// Redraws the rows so the highlight follows current.
	adapter.notifyDataSetChanged();
    }
    
    private void report(MailboxEntry entry, View v)
    {
	// Play needs a selection with a non-empty file; Save needs only a selection.
	current = entry;
	if (entry != null)
	{
	    String file = entry.getFile();
	    buttonPlay.setEnabled(file != null && file.length() != 0);
	    buttonSave.setEnabled(true);
	}
	else
	{
	    buttonPlay.setEnabled(false);
	    buttonSave.setEnabled(false);
	}
    }
    
    public void onClick(View v)
    {
	// Neither button does anything without a selection.
	if (current != null)
	{
	    switch (v.getId())
	    {
	    case R.id.play:
		// With no player, the file is requested and the button already reads stop while playback
		// waits for refresh and start. With a player, the button toggles between pause and resume.
		if (player == null)
		{
		    String file = current.getFile();
		    if (file != null && file.length() != 0)
			world.connect(file,4);
		    buttonPlay.setText(R.string.stop);
		}
		else if (player.isPlaying())
		{
		    player.pause();
		    buttonPlay.setText(R.string.play);
		}
		else
		{
		    player.start();
		    buttonPlay.setText(R.string.stop);
		}
		break;
	    case R.id.save:
		String subsystem;
    	        // The subsystem names the current mailbox view. The box name is URL-encoded
    	        // because it becomes part of the path, e.g. a box called My Box gives Box/My+Box.
    	        String box = model.getPhoneMailbox();
    	        if (box != null && box.length() != 0)
    	            subsystem = "Box/"+URLEncoder.encode(box);
    	        else
    	        {
		            String filter = model.getPhoneFilter();
		            if ("NEW".equals(filter))
		                subsystem = "New";
		            else
		                subsystem = "Saved";
    	        }
		// Save flips the message's state: a new message is saved and a saved one is marked new.
		// Date, time and file identify the message in the request.
		String action = current.isNew() ? "SAVE" : "NEW";
		world.process("Phone/"+subsystem,"ACTION="+action+"&DATE="+current.getDate()+"&TIME="+current.getTime()+"&FILE="+current.getFile());
		break;
	    }
	}
    }
    
    /**
     * Called from refresh when the model holds media. A new player is built only when none exists;
     * otherwise the existing one resumes.
     */
    private void start()
    {
	if (player == null)
	{
	    player = new MediaPlayer();
	    player.setOnPreparedListener(this);
	    player.setOnCompletionListener(this);
	    
	    // The file is opened from the app's private storage. prepareAsync returns at once and
	    // onPrepared starts playback. Any failure drops the player and the media, and play shows
	    // again, so a later call starts afresh.
	    try (FileInputStream file = stage.openFileInput(model.getMediaFile()))
	    {
		player.setDataSource(file.getFD());
		player.prepareAsync();
	    }
	    catch (Exception problem)
	    {
		player.release();
		player = null;
		model.setMedia(null,null);
		buttonPlay.setText(R.string.play);
	    }
	}
	else
	    player.start();
    }
    
    /**
     * Ignores callbacks from a player other than the one held now.
     */
    public void onPrepared(MediaPlayer p)
    {
	if (player != null && player == p)
	    player.start();
    }
    
    public void onCompletion(MediaPlayer p)
    {
	if (player != null && player == p)
	    stop();
    }
    
    /**
     * Does nothing without a player. Otherwise it stops and releases the player, clears the
     * model's media and resets the button label.
     */
    private void stop()
    {
	if (player != null)
	{
	    player.stop();
	    player.release();
	    player = null;
	    model.setMedia(null,null);
	    buttonPlay.setText(R.string.play);
	}
    }
    
    /**
     * Opens a confirmation dialog for the pressed entry, showing its name, or its number when the
     * name is empty. Date, time and file go into the arguments so the dialog can build the delete
     * request even after it is recreated. Returning true keeps the press from also counting as a
     * tap.
     */
    public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id)
    {
	stop();
	MailboxEntry entry = model.getMessage(pos);
	
	String nameToDelete = entry.getName();
	if(nameToDelete == null || nameToDelete.length() == 0)
	    nameToDelete = entry.getNumber();
	
	Bundle args = new Bundle();
	args.putString("nameToDelete", nameToDelete);
	args.putString("dateToDelete", entry.getDate());
	args.putString("timeToDelete", entry.getTime());
	args.putString("fileToDelete", entry.getFile());
	
	DeleteFragment df = new DeleteFragment();
	df.setArguments(args);
	df.show(getFragmentManager(), "dialog");

	return true;
    }
    
    /**
     * Takes everything it needs from its arguments, so the framework can recreate it without the
     * list fragment.
     */
    public static class DeleteFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            String nameToDelete = args.getString("nameToDelete");
            final String dateToDelete = args.getString("dateToDelete");
            final String timeToDelete = args.getString("timeToDelete");
            final String fileToDelete = args.getString("fileToDelete");
            final HomeNetActivity stage = (HomeNetActivity) getActivity();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(stage);
            builder.setTitle(R.string.delete_message);
            builder.setMessage(nameToDelete);
            builder.setCancelable(false);
            // The fragment's own flag is the one the dialog ends up with.
            setCancelable(false);
            builder.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface i,int which)
                {
                    // The mailbox path is chosen as in the save action, from the model as it
                    // stands when the user confirms.
                    Model model = stage.getModel();
                    String subsystem;
                    String box = model.getPhoneMailbox();
                    if (box != null && box.length() != 0)
                        subsystem = "Box/"+URLEncoder.encode(box);
                    else
                    {
                        String filter = model.getPhoneFilter();
                        if ("NEW".equals(filter))
                            subsystem = "New";
                        else
                            subsystem = "Saved";
                    }
                    stage.getWorld().process("Phone/"+subsystem,"ACTION=DELETE&DATE="+dateToDelete+"&TIME="+timeToDelete+"&FILE="+fileToDelete);
                }
            });
            builder.setNegativeButton(R.string.cancel,null);
            
            return builder.create();
        }
    }
    
    /**
     * Backed by the model's message list, while rows are filled from model.getMessage(position),
     * so both must index the same entries.
     */
    private class MessageAdapter extends ArrayAdapter<MailboxEntry>
    {
	public MessageAdapter()
	{
	    super(MessagesFragment.this.stage,R.layout.subtitle,R.id.text,MessagesFragment.this.model.getMessages());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    View view = super.getView(position,convertView,parent);
	    if (convertView == null)
		original = view.getBackground();
	    MailboxEntry entry = model.getMessage(position);
	    // Identity test: current must be the very object in the list, which refresh ensures.
	    if (entry == current)
		view.setBackgroundColor(0xffc0c0c0);
	    else
		view.setBackgroundDrawable(original);
	    ImageView icon = (ImageView) view.findViewById(R.id.icon);
	    // One icon marks new messages and another marks saved ones.
	    icon.setImageResource(entry.isNew() ? R.drawable.phone_add_32 : R.drawable.phone_ok_32);
	    TextView text = (TextView) view.findViewById(R.id.text);
	    text.setText(entry.getName());
            TextView note = (TextView) view.findViewById(R.id.note);
	    // Note line in the form number at time on date.
	    StringBuilder build = new StringBuilder();
	    build.append(entry.getNumber());
	    build.append(" at ");
	    build.append(entry.getTime());
	    build.append(" on ");
	    build.append(entry.getDate());
	    note.setText(build.toString());
	    return view;
	}
    }
}
