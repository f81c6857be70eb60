/*
 * Builds each navigation drawer row from the drawer item layout, with a caption and an icon read
 * at the same position from two parallel arrays; ArrayAdapter takes the captions as its items, so
 * the row count follows texts.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.R;

/**
 *
 * Just a standard adapter for the navigation drawer, each item has a text and an image
 *
 */

public class NavigationDrawerAdapter extends ArrayAdapter<String>{

    private String[] texts;
    /**
     * Drawable resource ids, read at the same index as texts, so this array needs at least as many
     * entries as texts or getView throws for the extra positions.
     */
    private int[] images;

    public NavigationDrawerAdapter(Context context, String[] texts, int[] images) {
        super(context, R.layout.drawer_list_item, texts);
        this.texts = texts;
        this.images = images;
    }

    public View getView(int pos, View view, ViewGroup parent){
        LayoutInflater inflater = LayoutInflater.from(getContext());

        view = inflater.inflate(R.layout.drawer_list_item, null, true);

        TextView title = (TextView)view.findViewById(R.id.drawer_item_text);
        title.setText(texts[pos]);

        ImageView image = (ImageView)view.findViewById(R.id.drawer_item_image);
        image.setImageResource(images[pos]);

        return view;
    }

}
