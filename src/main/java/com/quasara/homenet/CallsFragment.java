/*
 * Shows the call history as a list with one row per mailbox entry from the model. The model's
 * phone filter sets the direction: "IN" gives the incoming title and a downward phone icon, and
 * any other value gives the outgoing title and an upward icon.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasara.homenet.model.MailboxEntry;

/*
 * Telephone call history fragment
 */

public class CallsFragment extends HomeNetFragment {
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        
        View view = inflater.inflate(R.layout.homenet, container, false);
        setTitle(view,(("IN").equals(model.getPhoneFilter()))?R.string.calls_in:R.string.calls_out);
        this.setListAdapter(new CallAdapter());
        return view;
    }
    
    @Override
    public String getScreen() {
        
        return "Calls";
    }
    
    /**
     * The adapter's backing list is model.getMessages(), but each row's extra text comes from
     * model.getMessage(position). The base class fills R.id.text from the entry itself, and the
     * note line reads as "number at time on date".
     */
    private class CallAdapter extends ArrayAdapter<MailboxEntry> {
        
        public CallAdapter() {          
            super(stage,R.layout.subtitle,R.id.text,model.getMessages());
        }
        
        @Override
        public View getView(int position, View view, ViewGroup container) {
            
            view = super.getView(position,view,container);
            MailboxEntry call = model.getMessage(position);                    
            TextView note = (TextView) view.findViewById(R.id.note);
            note.setText(call.getNumber() + " at " + call.getTime() + " on " + call.getDate());
            ImageView image = (ImageView) view.findViewById(R.id.icon);
            image.setImageResource(("IN").equals(model.getPhoneFilter())?R.drawable.phone_down_32:R.drawable.phone_up_32);
            return view;
        }
    }
}
