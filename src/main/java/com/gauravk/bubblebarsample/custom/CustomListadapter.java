/*
 * Turns parallel arrays of color strings and labels into list rows, each showing one label beside
 * an image view whose background is that entry's color; the row count comes from the label array
 * passed to ArrayAdapter.
 */
package com.gauravk.bubblebarsample.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gauravk.bubblebarsample.R;

public class CustomListadapter extends ArrayAdapter {
    String[] color;
    String[] label;
    Context context;

    /**
     * color must hold at least as many entries as label, since getView reads both arrays at the
     * same index.
     */
    public CustomListadapter(Activity context, String[] color, String[] label) {
        //Initialize the values from parameters passed to constructor
        super(context, R.layout.list_row, label);
        this.color = color;
        this.label = label;
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //Inflate the layout of the listview
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View rowView = layoutInflater.inflate(R.layout.list_row, null, true);
        //get the widgets reference from XML layout
        TextView textView = rowView.findViewById(R.id.textView);
        ImageView imageView = rowView.findViewById(R.id.imageView);
        //Set the values
        textView.setText(label[i]);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
        // color name it does not know.
        imageView.setBackgroundColor(Color.parseColor(color[i]));
        return rowView;

    }
}
