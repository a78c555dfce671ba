/*
 * Lists home-automation devices from the model and sends on, off and dim commands for the selected
 * one. With no "Sector" argument the list shows every device, with a header row before each group;
 * with one, it shows only that group under a single header. Row positions map to device indices
 * through the model's group start indices, and the same mapping is repeated in restore, refresh,
 * click handling and the adapter. The selection lives in current (the row), selected (the device)
 * and retained (the highlighted view); report keeps them in step, and getView and the recycler
 * listener repair them as rows scroll.
 */
package com.quasara.homenet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quasara.homenet.model.Device;

import java.util.Locale;

/*
 * Automation devices fragment
 */

 
public class DevicesFragment extends HomeNetFragment implements AbsListView.RecyclerListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    
    /**
     * location is the group index from the "Sector" argument, or -1 for all groups; current is the
     * selected row position, or -1 for none.
     */
    private int location;
    private int current = -1;
    private Device selected;
            
    /**
     * original is the background of the first inflated device row and is used to undo the grey
     * highlight; retained is the view currently highlighted, if any.
     */
    private Drawable original;
    private View retained;
    
    private Button buttonOn;
    private Button buttonOff;
    private Button buttonDim;
    private SeekBar barDimmed;
      
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instance) {
        
        View view = inflater.inflate(R.layout.devices, container, false);
        setTitle(view,model.getDeviceFilter());
        
        Bundle arguments = this.getArguments();  
        location = arguments!=null?arguments.getInt("Sector",-1):-1;
        
        buttonOn = (Button) view.findViewById(R.id.on);
        buttonOn.setOnClickListener(this);
        buttonOff = (Button) view.findViewById(R.id.off);
        buttonOff.setOnClickListener(this);
        buttonDim = (Button) view.findViewById(R.id.dim);
        buttonDim.setOnClickListener(this);
        barDimmed = (SeekBar) view.findViewById(R.id.dimmed);
        barDimmed.setOnSeekBarChangeListener(this);
        
        ((ListView) view.findViewById(android.R.id.list)).setRecyclerListener(this);       
        this.setListAdapter(new DeviceAdapter());
        
        if (instance != null) {
            current = instance.getInt("current",-1);
            // Row 0 is always a header, so only a saved row above 0 can name a device.
            if (current > 0) {
                // In single-group mode the else branch maps row p to device start(location)+p-1.
                if (location < 0) {
                    // The header for group g sits at row g+start(g), because g headers come before
                    // it, and a device at row p in that group maps to index p-g-1. With starts 0,
                    // 3 and 5, row 6 passes group 1's header at 4 and stops at group 2's header at
                    // 7, giving device 6-1-1=4.
                    int last = 0;
                    int groups = model.getDeviceSectorCount();
                    for (int group = 0;group < groups;group++) {
                        int sector = model.getDeviceSector(group);
                        if (current == group+sector) {
                            last = -1;
                            break;                            
                        } else if (current >= group+sector) {
                            last = current-group-1;
                        } else break;
                    }
                    // A header row at the saved position selects nothing.
                    selected = (last >= 0) ? model.getDevice(last) : null;
                } else 
                    selected = model.getDevice(current-1+model.getDeviceSector(location));
            }
        }
        // With a null device, report clears the buttons and resets current to -1; otherwise it
        // sets up the buttons, and getView highlights the row later when its position matches
        // current.
        report(selected,current,null);
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle instance) {
        
        super.onSaveInstanceState(instance);
        // Nothing is saved when no row is selected, so a restore then reads -1.
        if (current >= 0)
            instance.putInt("current",current);
    }
    
    @Override
    public String getScreen() {
        
        return "Devices";
    }   
    
    @Override
    public void refresh() {
        
        this.updateTitle();        
        ((DeviceAdapter) getListAdapter()).notifyDataSetChanged();        
        // After redrawing, the device is looked up again from the saved row so the buttons follow
        // the model's latest status; the lookup uses the same row-to-index mapping as
        // onCreateView.
        if (selected != null) {
            if (current > 0) {
                if (location < 0) {
                    int last = 0;
                    int groups = model.getDeviceSectorCount();
                    for (int group = 0;group < groups;group++) {
                        int sector = model.getDeviceSector(group);
                        if (current == group+sector) {
                            last = -1;
                            break;                            
                        } else if (current >= group+sector) {
                            last = current-group-1;
                        } else break;
                    }
                    // A header row at the saved position selects nothing.
                    selected = (last >= 0) ? model.getDevice(last) : null;
                } else 
                    selected = model.getDevice(current-1+model.getDeviceSector(location));
            }
            else selected = null;
        }
        report(selected,current,null);
    }
   
    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        
        // Header rows return early and leave the selection unchanged; in single-group mode only
        // row 0 is a header.
        int target = 0;
        if (location < 0) {
            int groups = model.getDeviceSectorCount();
            for (int group = 0;group < groups;group++) {
                int sector = model.getDeviceSector(group);
                if (position == group+sector)
                    return;
                else if (position > group+sector)
                    target = position-group-1;
                else break;
            }
        } else if (position == 0)
            return;
        else
            target = model.getDeviceSector(location)-1+position;
        Device device = model.getDevice(target);
        // report highlights the clicked view and fills the buttons; the adapter is then redrawn so
        // getView reapplies the highlight to whichever view now holds the row.
        report(device,position,v);
        ((DeviceAdapter) getListAdapter()).notifyDataSetChanged();
        // Every device click also sends DIM=GET for that device to the current filter's Devices
        // page.
        if (device != null)
            world.process("Devices/"+model.getDeviceFilter(),"DEVICE="+device.getDevice()+"&DIM=GET");
    }
    
    private void report(Device device,int position,View view) {
        
        // A device at a valid row becomes the selection; anything else clears the selection and
        // disables the on, off and dim buttons.
        if (device != null && position >= 0) {
            if (current != position) {
                // Moving to another row drops the grey highlight from the old view; clicking the
                // same row again keeps it.
                if (current >= 0 && retained != null)
                    retained.setBackgroundDrawable(original);
                if (view != null)
                    view.setBackgroundColor(0xffc0c0c0);                
            }
            // The status sets the labels and the slider level. "TRUE" gives 100 with true/false
            // labels, "ON" gives 100, "FALSE" gives 0 with true/false labels and "OFF" gives 0.
            // Anything else is parsed and truncated, so "37.5" gives 37, and an unparseable or
            // null status leaves 0 because the exception is swallowed.
            String status = device.getStatus();
            boolean zeroOne = false;
            int dimmed = 0;
            try {
                if ("TRUE".equalsIgnoreCase(status)) {
                    dimmed = 100;
                    zeroOne = true;
                } else if ("ON".equalsIgnoreCase(status))
                    dimmed = 100;
                else if ("FALSE".equalsIgnoreCase(status))
                    zeroOne = true;
                else if (!"OFF".equalsIgnoreCase(status))
                    dimmed = (int) Double.parseDouble(status);
            } catch (Exception e) {}
            if (zeroOne) {
                buttonOn.setText(R.string.truth);
                buttonOff.setText(R.string.falsh);
            } else { 
                buttonOn.setText(R.string.on);
                buttonOff.setText(R.string.off);
            }
            buttonOn.setEnabled(true);
            buttonOff.setEnabled(true);
            // Only devices with a non-zero dimmed value that are not sensors show the slider,
            // which is set to the parsed level.
            if (device.getDimmed() != 0 && !"Sensor".equalsIgnoreCase(device.getType())) {                
                barDimmed.setProgress(dimmed);
                barDimmed.setVisibility(View.VISIBLE);                
                buttonDim.setText(dimmed+"% Dim");
            } else {
                barDimmed.setProgress(0);
                barDimmed.setVisibility(View.INVISIBLE);
                buttonDim.setText("Dim");
            }
            // Dim stays disabled until the user drags the slider to a level different from the
            // device's current one.
            buttonDim.setEnabled(false);
            retained = view;
            selected = device;
            current = position;
        } else {
            if (view != null)
                view.setBackgroundDrawable(original);
            buttonOn.setText(R.string.on);
            buttonOff.setText(R.string.off);
            buttonOn.setEnabled(false);
            buttonOff.setEnabled(false);
            barDimmed.setProgress(0);
            barDimmed.setVisibility(View.INVISIBLE);
            buttonDim.setText("Dim");
            buttonDim.setEnabled(false);
            retained = null;
            selected = null;
            current = -1;
        }
    }
           
    @Override
    public void onMovedToScrapHeap(View view) {
        
        // When the highlighted view is recycled for another row it must lose its grey background;
        // getView highlights it again if the selected row scrolls back into view.
        if (view == retained) {
            view.setBackgroundDrawable(original);
            retained = null;
        }
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
        // Only user drags on a dimmable selection count. The comparison level comes from the
        // status: ON is 100, OFF is 0, otherwise the parsed number, so a device at "40" dragged to
        // 40 keeps Dim disabled. TRUE and FALSE get no special case here and count as 0.
        if (fromUser && selected != null && selected.getDimmed() != 0) {
            buttonDim.setText(progress+"% Dim");                
            int dimmed = 0;
            String status = selected.getStatus();
            if ("ON".equalsIgnoreCase(status))
                dimmed = 100;
            else if (!"OFF".equalsIgnoreCase(status))
                try {
                    dimmed = (int) Double.parseDouble(status);
                } catch (Exception e) {}
            buttonDim.setEnabled(progress != dimmed);
        }
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
    
    @Override
    public void onClick(View target) {
        
        if (selected != null) {
            switch (target.getId()) {
                
                case R.id.on:
                case R.id.off:
                    // The on and off buttons send their own label, upper-cased in the US locale,
                    // as the STATUS value, so the labels set in report double as the command text;
                    // for example, a label "On" sends STATUS=ON.
                    CharSequence text = ((Button) target).getText();
                    if (text != null && text.length() != 0)
                        world.process("Devices/"+model.getDeviceFilter(),"DEVICE="+selected.getDevice()+"&STATUS="+text.toString().toUpperCase(Locale.US));                    
                    break;
                case R.id.dim:
                    // The slider's current position is sent as the DIM value.
                    world.process("Devices/"+model.getDeviceFilter(),"DEVICE="+selected.getDevice()+"&DIM="+barDimmed.getProgress());
                    break;
            }
        }
    }
    
    /**
     * getItem and getItemId return fixed values, and every lookup goes through the row position
     * instead.
     */
    private class DeviceAdapter extends BaseAdapter {
        
        public DeviceAdapter() {}
        
        @Override
        public boolean areAllItemsEnabled() {
            
            // Returning false makes the list consult isEnabled, which rejects header rows so they
            // cannot be clicked.
            return false;
        }
        
        @Override
        public boolean isEnabled(int position) {
            
            // Row 0 is treated as the first header. In all-groups mode the loop checks the header
            // rows of groups 1 onward and stops once a header lies beyond the position.
            if (position == 0)
                return false;
            else if (location < 0) {
                int groups = model.getDeviceSectorCount();
                for (int group = 1;group < groups;group++) {
                    int sector = model.getDeviceSector(group);
                    if (position == group+sector)
                        return false;
                    else if (position > group+sector)
                        continue;
                    else break;
                }
            }
            return true;
        }
        
        @Override
        public int getCount() {
            
            // All-groups mode counts every device plus one header per group. Single-group mode
            // counts the group's devices, up to the next group's start (or the device count for
            // the last group), plus its header. With starts 0, 3 and 5 and 8 devices, that is 11
            // rows, or 3 rows for group 1.
            int groups = model.getDeviceSectorCount();
            if (location < 0)
                return model.getDeviceCount()+groups;
            int sector = model.getDeviceSector(location);
            int next = (location<groups-1)?model.getDeviceSector(location+1):model.getDeviceCount();
            return next-sector+1;
        }
       
        @Override
        public Object getItem(int position) {
            
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            
            return 0;
        }
        
        @Override
        public int getViewTypeCount() {
            
            // Headers are type 1 and device rows type 0, so the list only hands getView a recycled
            // view of the row's own kind.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 1;
            else if (location < 0) {
                int groups = model.getDeviceSectorCount();
                for (int group = 1;group < groups;group++) {
                    int sector = model.getDeviceSector(group);
                    if (position == group+sector)
                        return 1; 
                    else if (position > group+sector)
                        continue;
                    else return 0;
                }
            }
            return 0;
        }
        
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            
            // Works out the device index with the same mapping as elsewhere; for a header it takes
            // the group's first device, whose location becomes the header text.
            int index = 0;
            boolean section = false;
            if (location < 0) {
                int groups = model.getDeviceSectorCount();
                for (int group = 0;group < groups;group++) {
                    int header = model.getDeviceSector(group);
                    if (position == group+header) {
                        index = header;
                        section = true;
                        break;                        
                    } else if (position > group+header)
                        index = position-group-1;
                    else break;      
                }
            } else {
                index = model.getDeviceSector(location);
                if (position == 0)
                    section = true;
                else
                    index += position-1;
            }
            Device device = model.getDevice(index);
            if (section) {
                if (view == null) {
                    view = stage.getLayoutInflater().inflate(R.layout.section,null);
                }                
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(device.getLocation());                          
            } else {
                if (view == null) {
                    view = stage.getLayoutInflater().inflate(R.layout.device,null);
                    // The background of the first inflated device row is kept so highlights can be
                    // undone later.
                    if (original == null) {
                        original = view.getBackground();
                    }
                }
                // Handling the selected row here keeps retained and selected pointing at its
                // current view and device after scrolling or data changes.
                if (position == current) {
                    view.setBackgroundColor(0xffc0c0c0);
                    retained = view;
                    selected = device;
                } else {
                    view.setBackgroundDrawable(original);                    
                }
                String status = device.getStatus();
                String type = device.getType();
                // Lights have on, off and dim icons, with "100" and "0" also counting as on and
                // off. Appliances are on only for ON or 100, sensors are on for ON or TRUE, and
                // other types share one icon.
                int icon;
                if ("Light".equals(type))
                    if ("ON".equalsIgnoreCase(status) || "100".equals(status))
                        icon = R.drawable.dev_icon_light;
                    else if ("OFF".equalsIgnoreCase(status) || "0".equals(status))
                        icon = R.drawable.dev_icon_light_off;
                    else
                        icon = R.drawable.dev_icon_light_dim;
                else if ("Appliance".equals(type))
                    if ("ON".equalsIgnoreCase(status) || "100".equals(status))
                        icon = R.drawable.dev_icon_appl;
                    else
                        icon = R.drawable.dev_icon_appl_off;
                else if ("Sensor".equals(type))
                    if ("ON".equalsIgnoreCase(status) || "TRUE".equalsIgnoreCase(status))
                        icon = R.drawable.dev_icon_sensor;
                    else
                        icon = R.drawable.dev_icon_sensor_off;
                else
                    icon = R.drawable.dev_icon_other;
                ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon);
                ((TextView) view.findViewById(R.id.device)).setText(device.getDevice());
                // TRUE and FALSE become True and False, ON or 100 becomes On, and OFF or 0 becomes
                // Off. A whole number becomes a percentage such as "45%", and other text such as
                // "37.5" is shown unchanged.
                if ("TRUE".equals(status))
                    status = "True";
                else if ("FALSE".equals(status))
                    status = "False";
                else if ("ON".equals(status) || "100".equals(status))
                    status = "On";
                else if ("OFF".equals(status) || "0".equals(status))
                    status = "Off";
                else {
                    try {
                        status = Integer.parseInt(status)+"%";
                    } catch (NumberFormatException e) {}
                }
                ((TextView) view.findViewById(R.id.status)).setText(status);                
            }
            return view;
        }
    }
}
