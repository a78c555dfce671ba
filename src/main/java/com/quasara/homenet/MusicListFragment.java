/*
 * Shows the songs of one music list, chosen by the index argument, with the same transport
 * controls as the head screen, all sending requests to world. A song tap, or play while nothing is
 * playing, sends PLAY with a list name. Under a filter other than All or Custom, that name is
 * prefixed with the filter minus a trailing s, e.g. filter Artists and list Jazz give Artist/Jazz.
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

public class MusicListFragment extends HomeNetFragment implements View.OnClickListener
{
    private MusicList musicList;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
	// Inflate the layout for this fragment
	View view = inflater.inflate(R.layout.music,container,false);
	
	// Set the title
	int index = getArguments().getInt("index");
    musicList = model.getDmcList(index);
	setTitle(view,musicList.getName());
	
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
	
	// Songs
	setListAdapter(new SongAdapter());

	return view;
    }
    
    /**
     * Shows the model's state on the buttons, when the view is built and on every refresh.
     */
    private void showState(View view)
    {
	String state = model.getDmcState();
	// Unlike the head screen, play stays enabled here so it can start the list.
	view.findViewById(R.id.play).setSelected(state != null && state.contains("P"));
	view.findViewById(R.id.pause).setSelected(state != null && state.contains("U"));
	view.findViewById(R.id.mute).setSelected(state != null && state.contains("M"));
    }
    
    @Override
    public void refresh()
    {
	super.refresh();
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
	String name = musicList.getName();
	String filter = model.getDmcFilter();
	// All and Custom lists are sent under their bare name.
	if (filter != null && filter.length() != 0 && !"All".equals(filter) && ! "Custom".equals(filter))
	{
	    String prefix = filter;
	    if (prefix.endsWith("s"))
		prefix = prefix.substring(0,prefix.length()-1);
	    name = prefix+"/"+name;
	}
	// With no filter the subsystem is plain DMC, and the tapped position picks the song to start
	// from.
	world.process((filter != null && filter.length() != 0) ? "DMC/"+filter : "DMC","ACTION=PLAY&LIST="+name+"&SONG="+musicList.getSong(position));
    }

    public void onClick(View v)
    {
	String filter = model.getDmcFilter();
	String subsystem = "DMC";
	if (filter != null && filter.length() != 0)
	    subsystem += "/"+filter;
	String state = model.getDmcState();
	switch (v.getId())
	{
	case R.id.play:
	    // While P is set, play stops playback; otherwise it starts the list.
	    if (state != null && state.contains("P"))
		world.process(subsystem,"ACTION=STOP");
	    else
	    {
	    // Starts from the first song, and does nothing for an empty list.
	    if (musicList != null && musicList.getSongCount() != 0)
	    {
	    String name = musicList.getName();
		    if (filter != null && filter.length() != 0 && !"All".equals(filter) && ! "Custom".equals(filter))
		    {
			// filter is shortened in place, but subsystem was built earlier and keeps the full
			// name.
			if (filter.endsWith("s"))
			    filter = filter.substring(0,filter.length()-1);
			name = filter+"/"+name;
		    }
		    world.process(subsystem,"ACTION=PLAY&LIST="+name+"&SONG="+musicList.getSong(0));
	    	}
	    }
	    break;
	case R.id.pause:
	    boolean paused = state != null && state.contains("U");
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
	    // Mute toggles, sending OFF when M is set and ON otherwise.
	    world.process(subsystem,"ACTION=MUTE&DATA="+(muted ? "OFF" : "ON"));
	    break;
	}
    }
    
    private class SongAdapter extends ArrayAdapter<String>
    {
	public SongAdapter()
	{
	    // Each row is one of the list's song strings.
	    super(MusicListFragment.this.stage,R.layout.little,R.id.text,MusicListFragment.this.musicList.getSongs());
	}
    }
}
