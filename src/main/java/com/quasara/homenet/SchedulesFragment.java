package com.quasara.homenet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Schedule;

/*
 * A fragment displaying the scheduled tasks of a Home Network.
 */
public class SchedulesFragment extends HomeNetFragment {

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedData) {

  /* Create the layout from the XML instructions.  Add the title.  Set the
     data adapter on the list. */
  View view = inflater.inflate(R.layout.homenet, parent, false);
  setTitle(view, R.string.scheduled_tasks);
  setListAdapter(new ScheduleAdapter());
  return view;
 }

 @Override
 public String getScreen() {
  return "Schedules";
 }

 /* Display a dialog to delete a scheduled task when it is clicked. */
 public void onListItemClick(ListView list, View v, int position, long id) {

  /* Set the argumetns of the fragment.  Show it. */
  Bundle arguments = new Bundle();
  // The position indexes the model's schedules, the same way the adapter's getView reads them.
  arguments.putString("itemToDelete", model.getSchedule(position).getItem());
  arguments.putString("taskToDelete", model.getSchedule(position).getAction());
  DeleteFragment delete = new DeleteFragment();
  delete.setArguments(arguments);
  delete.show(getFragmentManager(), "dialog");
 }

 /*
  * A dialog to confirm deleting a scheduled task.
  */
 public static class DeleteFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedData) {

   /* Get the arguments. */
   Bundle arguments = getArguments();
   // The values come from the arguments bundle, which the framework keeps when it recreates this
   // dialog. The class is static so it can be recreated on its own.
   final String itemToDelete = arguments.getString("itemToDelete");
   final String taskToDelete = arguments.getString("taskToDelete");
   final HomeNetActivity stage = (HomeNetActivity)getActivity();

   /* Build the dialog. */
   AlertDialog.Builder builder = new AlertDialog.Builder(stage);
   builder.setTitle(R.string.delete_scheduled_task);
   // The message shows the task's action, but the delete command sends only its item.
   builder.setMessage(taskToDelete);
   // Not cancelable, so the dialog closes only through Delete or Cancel. The fragment's own flag
   // is the one the dialog ends up with.
   builder.setCancelable(false);
   setCancelable(false);
   builder.setPositiveButton(R.string.delete,
    new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int button) {
      stage.getWorld().process("Schedules",
       "ACTION=DELETE&ITEM=" + itemToDelete);
     }
    }
   );
   builder.setNegativeButton(R.string.cancel, null);
   return builder.create();
  }
 }

 /* 
  * An adapter for scheduled tasks in the homenet.
  */
 private class ScheduleAdapter extends ArrayAdapter<Schedule> {

  public ScheduleAdapter() {
   super(stage, R.layout.subtitle, R.id.text, model.getSchedules());
  }

  public View getView(int position, View view, ViewGroup parent) {
   // The superclass fills R.id.text from the schedule's toString; the icon and note are set on top
   // of it.
   view = super.getView(position, view, parent);
   ImageView icon = (ImageView)view.findViewById(R.id.icon);
   icon.setImageResource(R.drawable.lft_icon_schedule);
   Schedule schedule = model.getSchedule(position);
   String end = schedule.getEnd();
   TextView note = (TextView)view.findViewById(R.id.note);
   // With no end time the note reads "On Mon at 8:00"; with end "9:00" it reads "On Mon from 8:00
   // to 9:00".
   note.setText("On " + schedule.getDate() + (end == null || end.length() == 0 ?
    " at " + schedule.getTime() : " from " + schedule.getTime() + " to " + end));
   return view;
  }
 }
 
}
