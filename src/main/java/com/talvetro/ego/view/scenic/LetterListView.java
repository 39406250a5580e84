/*
 * A compound LinearLayout that inflates the letter_view layout into itself. It exposes its two
 * lists as public fields: contentView for rows and letterView for an index column. A hosting
 * activity sets their adapters and listeners.
 */
package com.talvetro.ego.view.scenic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talvetro.ego.model.CityData;
import com.talvetro.ego.view.R;

import java.util.List;

public class LetterListView extends LinearLayout{
	Context context;
	
	List<CityData> cityData;
	
	public ListView contentView,letterView;
	
	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are obtained and recycled at once; no value is read from them.
		context.obtainStyledAttributes(attrs, R.styleable.LetterListView).recycle();
		LayoutInflater.from(context).inflate(R.layout.letter_view, this, true);
		
		contentView = (ListView) findViewById(R.id.contentView);
		letterView = (ListView) findViewById(R.id.letterView);
	}
}
