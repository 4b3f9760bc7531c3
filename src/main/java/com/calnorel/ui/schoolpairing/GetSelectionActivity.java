package com.calnorel.ui.schoolpairing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnorel.ui.activity.SbAbstractActivity;

import java.util.ArrayList;

/**
 * Shows one list of strings and returns the tapped position as SELECTION_INDEX. The result code
 * tells the caller which list was shown.
 */
public class GetSelectionActivity extends SbAbstractActivity implements  
	AdapterView.OnItemClickListener {
	
	// for selection of states, countries, school types
	private ArrayList<String> states = null;
	private ArrayList<String> countries = null;
	private ArrayList<String> schoolTypes = null;

	// enum to hold the selection type. Used to create
	// the correct adapter for the list view
	private enum SelectionType { 
		STATES, 
		COUNTRIES, 
		SCHOOL_TYPE 
	}
	
	// enum indicating what type of selection is requested
	private SelectionType selectionType = null;
	
	/**
	 * Upon creation, create the list selection adapter
	 */
	
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		SelectionAdapter mSelectionAdapter = null;
		
		// build a list view
		ListView mListView = new ListView(this);
		
		// Retrieve the passed sources; select the source
		Intent intentStart = this.getIntent();
		if ((intentStart != null) && (intentStart.getExtras() != null)) {
			states = 
				intentStart.getExtras().getStringArrayList("STATES");
			countries = 
				intentStart.getExtras().getStringArrayList("COUNTRIES");
			schoolTypes = 
				intentStart.getExtras().getStringArrayList("SCHOOL_TYPES");
		}
		
		// if set, load the states into the list view
		if (states != null) {
			mSelectionAdapter = new SelectionAdapter(this, states);
			selectionType = SelectionType.STATES;
		
		// load in the countries
		} else if (countries != null) {
			mSelectionAdapter = new SelectionAdapter(this, countries);
			selectionType = SelectionType.COUNTRIES;
		
		// load in the school types
		} else if (schoolTypes != null) {
			mSelectionAdapter = new SelectionAdapter(this, schoolTypes);
			selectionType = SelectionType.SCHOOL_TYPE;
		}

		mListView.setOnItemClickListener(this);

		// Insert the list view into the content layout
		mListView.setAdapter(mSelectionAdapter);
		setContentView(mListView);
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent resultIntent = new Intent();
		// The position indexes the list that was passed in, so the caller must look it up in that
		// same order.
		resultIntent.putExtra("SELECTION_INDEX", position);

		// Return using the correct method based on 
		// which call is being returned.
		switch (selectionType) {
			case COUNTRIES:
				setResult(15, resultIntent);
				break;
			case STATES:
				setResult(14, resultIntent);
				break;
			case SCHOOL_TYPE:
				setResult(13, resultIntent);
				break;
				
		}
		
		finish();
	}
}
