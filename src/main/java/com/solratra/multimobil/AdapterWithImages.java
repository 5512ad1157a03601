/*
 * Shows each label in a row_with_image row: the base ArrayAdapter inflates or reuses the row and
 * fills rowText, then getView sets rowImage from imgid at the same position.
 */
package com.solratra.multimobil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * List rows that show each label with the image of the same index.
 */
public class AdapterWithImages extends ArrayAdapter<String> {

    private final Integer[] imgid;

    public AdapterWithImages(Activity context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.row_with_image, R.id.rowText, itemname);
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // imgid must be at least as long as itemname, or the index below throws.
        View row = super.getView(position, convertView, parent);
        ((ImageView) row.findViewById(R.id.rowImage)).setImageResource(imgid[position]);
        return row;
    }
}
