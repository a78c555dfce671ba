/*
 * Lists the model's weather entries in two-line rows, taking each row's text from the model by
 * position and splitting it into a day line and a description.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class WeatherFragment extends HomeNetFragment {

	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState )
	{
        View view = inflater.inflate( R.layout.homenet, container, false );
		setTitle( view, R.string.weather );
        setListAdapter( new WeatherAdapter() );
		return view;
	}

	@Override
	public String getScreen()
	{
		return "Weather";
	}

	private class WeatherAdapter extends ArrayAdapter<String>
	{
		
		public WeatherAdapter()
		{
			super( WeatherFragment.this.stage,
				android.R.layout.simple_list_item_2,
				android.R.id.text1,
				WeatherFragment.this.model.getWeather() );
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View view = super.getView( position, convertView, parent );
			TextView day = (TextView) view.findViewById( android.R.id.text1 );
			TextView weather = (TextView) view.findViewById( android.R.id.text2 );
			// The text is split at the first ": ", so "Mon: Rain" shows "Mon" over "Rain"; without
			// a separator the day line is blank and the whole entry goes below.
			String value = WeatherFragment.this.model.getWeatherItem( position );
			int sep = value.indexOf( ": " );
			if ( sep >= 0 )
			{
				day.setText( value.substring( 0, sep ) );
				weather.setText( value.substring( sep + ": ".length() ) );
			}
			else
			{
				day.setText( "" );
				weather.setText( value );
			}
			return view;
		}
		
	}
	
}
