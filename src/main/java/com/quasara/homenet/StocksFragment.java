/*
 * Lists the model's stocks, with a second line per row showing symbol, price and delta. Tapping a
 * row opens a StockEntryFragment and passes the row's position as "index".
 */
package com.quasara.homenet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasara.homenet.model.Stock;

public class StocksFragment extends HomeNetFragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.homenet, container, false);
    setTitle(view, R.string.stocks);
    setListAdapter(new StocksAdapter());
    return view;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    HomeNetFragment page = new StockEntryFragment();
    Bundle args = new Bundle();
    args.putInt("index", position);
    page.setArguments(args);
    stage.startPage(page);
  }

  private class StocksAdapter extends ArrayAdapter<Stock> {
    public StocksAdapter() {
      // The first line comes from ArrayAdapter, which writes each Stock's toString into text1.
      super(stage, android.R.layout.simple_list_item_2, android.R.id.text1, model.getStocks());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final View view = super.getView(position, convertView, parent);
      // The stock is read again from the model by position. The model's list must therefore stay
      // in the same order as the list handed to the adapter.
      final Stock stock = model.getStock(position);
      final TextView note = (TextView) view.findViewById(android.R.id.text2);
      note.setText(stock.getSymbol() + " " + stock.getPrice() + " " + stock.getDelta());
      return view;
    }
  }
}
