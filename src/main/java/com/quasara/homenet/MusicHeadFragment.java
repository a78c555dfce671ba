/*
 * Top music screen, with transport controls that reflect the model's DMC state and a list of music
 * lists; tapping a list opens MusicListFragment with that list's index. The state string is tested
 * for letter flags: P selects play, U selects pause and M selects mute, in both showState and
 * onClick. Control presses go to world under DMC, or under DMC/filter when a filter is set.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.quasara.homenet.model.MusicList;

public class MusicHeadFragment extends HomeNetFragment implements View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
	// Inflate the layout for this fragment
	View view = inflater.inflate(R.layout.music,container,false);
	
	// Set the title
	String filter = model.getDmcFilter();
	// The All filter is shown as All Songs in the title.
	if ("All".equals(filter))
	    filter = "All Songs";
	setTitle(view,filter);
	
	// Set the initial state
	showState(view);
	
	// Play
	ImageButton play = (ImageButton) view.findViewById(R.id.play);
	play.setOnClickListener(this);
	
	// Pause
	ImageButton pause = (ImageButton) view.findViewById(R.id.pause);
	pause.setOnClickListener(this);
	
	// Previous
	ImageButton prev = (ImageButton) view.findViewById(R.id.previous);
	prev.setOnClickListener(this);
	
	// Next
	ImageButton next = (ImageButton) view.findViewById(R.id.next);
	next.setOnClickListener(this);
	
	// Mute
	Button mute = (Button) view.findViewById(R.id.mute);
	mute.setOnClickListener(this);
	
	// Music Lists
	setListAdapter(new MusicListAdapter());

	return view;
    }
    
    /**
     * Shows the model's state on the buttons, when the view is built and on every refresh.
     */
    private void showState(View view)
    {
	String state = model.getDmcState();
	// Play is enabled only while P is set, because on this screen it can only stop playback.
	boolean playing = state != null && state.contains("P");
	view.findViewById(R.id.play).setSelected(playing);
	view.findViewById(R.id.play).setEnabled(playing);
	view.findViewById(R.id.pause).setSelected(state != null && state.contains("U"));
	view.findViewById(R.id.mute).setSelected(state != null && state.contains("M"));
    }
    
    @Override
    public void refresh()
    {
	super.refresh();
	// getView is this fragment's root, repainted after the base refresh.
	showState(getView());
    }
    
    @Override
    public String getScreen()
    {
	return "DMC";
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        MusicListFragment mlf = new MusicListFragment();
        Bundle args = new Bundle();
        args.putInt("index",position);
        mlf.setArguments(args);
        stage.startPage(mlf);
    }

    public void onClick(View v)
    {
	// The filter is appended to the subsystem, e.g. Artists gives DMC/Artists.
	String filter = model.getDmcFilter();
	String subsystem = "DMC";
	if (filter != null && filter.length() != 0)
	    subsystem += "/"+filter;
	String state = model.getDmcState();
	switch (v.getId())
	{
	case R.id.play:
	    // Without P, pressing play sends nothing.
	    if (state != null && state.contains("P"))
		world.process(subsystem,"ACTION=STOP");
	    break;
	case R.id.pause:
	    boolean paused = state != null && state.contains("U");
	    // Toggles: CONTINUE when U is set, otherwise PAUSE.
	    world.process(subsystem,"ACTION="+(paused ? "CONTINUE" : "PAUSE"));
	    break;
	case R.id.previous:
	    world.process(subsystem,"ACTION=PREV");
	    break;
	case R.id.next:
	    world.process(subsystem,"ACTION=NEXT");
	    break;
	case R.id.mute:
	    boolean muted = state != null && state.contains("M");
	    // Mute toggles the same way, sending OFF when M is set and ON otherwise.
	    world.process(subsystem,"ACTION=MUTE&DATA="+(muted ? "OFF" : "ON"));
	    break;
	}
    }
    
    private class MusicListAdapter extends ArrayAdapter<MusicList>
    {
	public MusicListAdapter()
	{
	    // Each row shows a MusicList through its toString.
	    super(MusicHeadFragment.this.stage,R.layout.little,R.id.text,MusicHeadFragment.this.model.getDmcLists());
	}
    }
}
