/*
 * Shows every field of one stock, picked by the "index" argument, as nine read-only rows, each a
 * label with its value. getView maps a row position to a label resource and a getter on the stock,
 * then inflates a fresh form row and fills it.
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasara.homenet.model.Stock;

public class StockEntryFragment extends HomeNetFragment {
  private Stock stock;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.formnet, container, false);
    setTitle(view, R.string.stock_entry);
    final int index = getArguments().getInt("index");
    // This must run before the adapter is used, because every row reads this field.
    stock = model.getStock(index);
    setListAdapter(new StockEntryAdapter());
    return view;
  }

  @Override
  public String getScreen() {
    return "Stock";
  }

  private class StockEntryAdapter extends BaseAdapter {
    public StockEntryAdapter() {
    }

    @Override
    public boolean areAllItemsEnabled() {
      // Together with isEnabled returning false, this stops any row from being selected or
      // clicked, so the list is for display only.
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      return false;
    }

    @Override
    public int getCount() {
      // The count is fixed at nine to match cases 0 through 8 in getView. Adding a field means
      // changing both.
      return 9;
    }

    @Override
    public Object getItem(int position) {
      // Every row maps to the same stock object.
      return stock;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int noteId = 0;
      String noteValue = null;
      switch (position) {
        case 0:
          noteId = R.string.symbol;
          noteValue = stock.getSymbol();
          break;
        case 1:
          noteId = R.string.name;
          noteValue = stock.getEnglish();
          break;
        case 2:
          noteId = R.string.date;
          noteValue = stock.getDate();
          break;
        case 3:
          noteId = R.string.time;
          noteValue = stock.getTime();
          break;
        case 4:
          noteId = R.string.price;
          noteValue = stock.getPrice();
          break;
        case 5:
          noteId = R.string.volume;
          noteValue = stock.getVolume();
          break;
        case 6:
          noteId = R.string.delta;
          noteValue = stock.getDelta();
          break;
        case 7:
          noteId = R.string.change;
          noteValue = stock.getChange();
          break;
        case 8:
          noteId = R.string.exchange;
          noteValue = stock.getExchange();
          break;
      }
      // A new row is inflated on each call, and convertView is never reused.
      View view = stage.getLayoutInflater().inflate(R.layout.form, null);
      if (noteId != 0) {
        final TextView note = (TextView) view.findViewById(R.id.note);
        note.setText(noteId);
      }
      // A null or empty value leaves the text view as inflated, so a missing field shows no value,
      // only its label.
      if ((noteValue != null) && (noteValue.length() != 0)) {
        final TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(noteValue);
      }
      return view;
    }
  }
}
