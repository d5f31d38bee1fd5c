/*
 * Turns a string array into list rows. Each getView call inflates a new list_item row, puts
 * texts[position] in its label and sets an image only when imageId has an entry at that position.
 */
package com.calverel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Ranking rows: the text of row i in the TextView label, and imageId[i] beside it where given.
 */
public class CustomList extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] texts;
	private final Integer[] imageId;

	public CustomList(Activity context, String[] texts, Integer[] imageId) {
		super(context, R.layout.list_item, texts);
		this.context = context;
		this.texts = texts;
		this.imageId = imageId;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_item, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtTitle.setText(texts[position]);
		// Only the first imageId.length rows get an image. For example, with three images and five
		// texts, rows 3 and 4 show text alone.
		if (position < imageId.length) {
			imageView.setImageResource(imageId[position]);
		}
		return rowView;
	}
}
