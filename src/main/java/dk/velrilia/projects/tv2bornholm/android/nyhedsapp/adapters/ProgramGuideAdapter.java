package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;
import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.models.Row;

import java.util.LinkedList;

/**
 *
 * This adapter is used to easily squeeze rows into the program guide list.
 * The linked list of rows is passed to the super ArrayAdapter and is also
 * used directly to supply the views
 *
 *
 */
public class ProgramGuideAdapter extends ArrayAdapter{

    private LinkedList<Row> rowViewList;
    private Context context;

    /**
     * ArrayAdapter keeps this same list, so the row count and getView both read it. Changes to it
     * show up after notifyDataSetChanged.
     */
    public ProgramGuideAdapter(Context context, LinkedList<Row> rowViewList) {
        super(context, R.layout.row_programitem, rowViewList);
        this.rowViewList = rowViewList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each Row builds and owns its view, so the layout passed to super is never inflated here.
        return rowViewList.get(position).getView();
    }


    /**
     * Every program guide row counts as enabled, unlike RowAdapter, which asks each Row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
