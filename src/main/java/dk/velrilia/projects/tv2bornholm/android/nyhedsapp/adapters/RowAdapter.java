/*
 * Shows a list of Row objects, each supplying its own finished view, and lets each row decide
 * whether it can be clicked.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Row;

import java.util.LinkedList;

/**
 *
 * This adapter is used to easily squeeze rows into lists.
 *
 */

public class RowAdapter extends ArrayAdapter {

    private LinkedList<Row> rowList;
    private Context context;

    public RowAdapter(Context context, LinkedList<Row> rowList) {
        super(context, android.R.layout.simple_list_item_1, rowList);
        this.rowList = rowList;
        this.context = context;
    }

    /**
     * A disabled row takes no clicks or selection; the answer comes from the row's own
     * isClickable.
     */
    public boolean isEnabled(int position) {
        return rowList.get(position).isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rowList.get(position).getView();
    }

    /**
     * Returning false makes the list ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
