/*
 * Lists the model's task names, each with a run button. Tapping a button sends "TASK=" plus that
 * task's name to world.process under "Tasks". refresh shows a short toast once the model reports a
 * task as executed.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class TasksFragment extends HomeNetFragment implements View.OnClickListener {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    setTitle(view, R.string.grouped_tasks);
    setListAdapter(new TaskAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "Tasks";
  }

  @Override
  public void refresh() {
    super.refresh();
    final String success = model.getSuccessTask();
    if ((success != null) && (success.length() != 0)) {
      // The success is cleared before the toast, so the same task is announced only once even if
      // refresh runs again before the model changes.
      model.clearSuccessTask();
      Toast.makeText(stage, getResources().getString(R.string.task_x_executed, success), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onClick(View view) {
    // getView set this tag to the task at that row, so the listener reads the task from the button
    // instead of from a list position.
    final String task = (String) view.getTag();
    world.process("Tasks", "TASK=" + task);
  }

  private class TaskAdapter extends ArrayAdapter<String> {
    public TaskAdapter() {
      super(stage, R.layout.button, R.id.text, model.getTasks());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      final ImageView icon = (ImageView) view.findViewById(R.id.icon);
      icon.setImageResource(R.drawable.lft_icon_configure);
      final Button action = (Button) view.findViewById(R.id.action);
      action.setText(R.string.run_task);
      action.setTag(model.getTask(position));
      // The fragment itself listens to every row's button.
      action.setOnClickListener(TasksFragment.this);
      return view;
    }
  }
}
