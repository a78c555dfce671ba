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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Model;
import com.quasara.homenet.model.Shopping;

import java.net.URLEncoder;

/*
 * A fragment displaying the shopping list of a Home Network.
 */
public class ShoppingFragment extends HomeNetFragment implements View.OnClickListener {

 /* Views for shopping item information. */
 private EditText textShoppingItem;

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedData) {

  /* Create the layout from the XML instructions.  Add the title.  Set the
     data adapter on the list. */
  View view = inflater.inflate(R.layout.shopping, parent, false);
  setTitle(view, R.string.shopping_list);
  setListAdapter(new ShoppingAdapter());

  /* Get the views. */
  textShoppingItem = (EditText)view.findViewById(R.id.text);
  ((Button)view.findViewById(R.id.action)).setOnClickListener(this);

  /* Return the view. */
  return view;
 }

 @Override
 public String getScreen() {
  return "Shopping";
 }

 /* Display a dialog to confirm deleting a shopping item. */
 public void onListItemClick(ListView list, View v, int position, long id) {

  /* Set the argumetns of the fragment.  Show it. */
  Bundle arguments = new Bundle();
  // The tapped row's own item is passed to the dialog through its arguments.
  arguments.putString("itemToDelete", model.getShopping(position).getItem());
  DeleteFragment delete = new DeleteFragment();
  delete.setArguments(arguments);
  delete.show(getFragmentManager(), "dialog");
 }

 /* Send a command to the Home Network when the action button is clicked. */
 public void onClick(View view) {

  /* Determine if a new item should be added. */
  String text = textShoppingItem.getText().toString();
  // Non-empty text is inserted as a new item. With empty text the picker of existing items opens,
  // and with empty text and no items nothing happens. Item names are sent URL-encoded.
  if(text != null && text.length() != 0)
   world.process("Shopping", "ACTION=INSERT&ITEM=" + URLEncoder.encode(text));

  /* Otherwise, if there are any items, show a dialog to select from an
     existing item. */
  else if(model.getShoppingItemCount() != 0)
   new SelectFragment().show(getFragmentManager(), "dialog");
 }

 /*
  * A dialog to confirm deleting a shopping item.
  */
 public static class DeleteFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedData) {

   /* Get the arguments. */
   final String itemToDelete = getArguments().getString("itemToDelete");
   final HomeNetActivity stage = (HomeNetActivity)getActivity();

   /* Build the dialog. */
   AlertDialog.Builder builder = new AlertDialog.Builder(stage);
   builder.setTitle(R.string.delete_shopping_item);
   builder.setMessage(itemToDelete);
   // Not cancelable, so only Delete or Cancel close the dialog. The fragment's own flag is the
   // one the dialog ends up with.
   builder.setCancelable(false);
   setCancelable(false);
   builder.setPositiveButton(R.string.delete,
    new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int button) {
      stage.getWorld().process("Shopping",
       "ACTION=DELETE&ITEM=" + URLEncoder.encode(String.valueOf(itemToDelete)));
     }
    }
   );
   builder.setNegativeButton(R.string.cancel, null);
   return builder.create();
  }
 }

 /* A dialog to display a list of shopping items. */
 public static class SelectFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedData) {

   /* Get the activity. */
   final HomeNetActivity stage = (HomeNetActivity)getActivity();

   /* Get the model. */
   final Model model = stage.getModel();

   /* Convert the shopping items into an array of strings. */
   int count = model.getShoppingItemCount();
   // The array follows model order, so the index chosen in the dialog maps back to the same
   // shopping item.
   CharSequence[] items = new CharSequence[count];
   for(int i = 0; i < count; i++)
    items[i] = model.getShoppingItem(i);

   /* Build the list dialog. */
   AlertDialog.Builder builder = new AlertDialog.Builder(stage);
   builder.setTitle(R.string.shopping_item);
   // -1 leaves no entry preselected. Choosing an entry sends an insert with that existing item's
   // name.
   builder.setSingleChoiceItems(items, -1, 
    new DialogInterface.OnClickListener() {
     public void onClick(DialogInterface dialog, int item) {
      stage.getWorld().process("Shopping", "ACTION=INSERT&ITEM=" +
       URLEncoder.encode(model.getShoppingItem(item)));
     }
    }
   );

   /* Create the dialog. */
   return builder.create();
  }
 }

 /* 
  * An adapter for the shopping list in the homenet.
  */
 private class ShoppingAdapter extends ArrayAdapter<Shopping> {

  public ShoppingAdapter() {
   super(stage, R.layout.form, R.id.text, model.getShopping());
  }

  public View getView(int position, View view, ViewGroup parent) {
   // The superclass fills R.id.text from the item's toString; the note adds its date.
   view = super.getView(position, view, parent);
   Shopping shopping = model.getShopping(position);
   TextView note = (TextView)view.findViewById(R.id.note);
   note.setText(shopping.getDate());
   return view;
  }
 }
 
}
