/*
 * Builds and submits a request to add a school whose name arrives in the start intent, then hands
 * the outcome back to its caller. The school type and location are chosen through
 * GetSelectionActivity, launched with request codes 13, 14 and 15, and read back in
 * onActivityResult by result code. The returned position indexes the lists built in onCreate from
 * the string arrays. Moving between a US type and an international type clears any chosen
 * location. Save refuses to submit while the location field is blank, and the service callback
 * finishes with result code 12 and a DoneNowContinueActivity.ActionType extra.
 */
package com.calnorel.ui.schoolpairing;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.geographic.CountryDisplay;
import com.sb.data.client.geographic.CountryKey;
import com.sb.data.client.geographic.StateDisplay;
import com.sb.data.client.geographic.StateKey;
import com.sb.data.client.network.NetworkSubTypeEnum;
import com.calnorel.R;
import com.calnorel.service.location.SchoolService;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;

public class NewSchoolRequestActivity extends SbAbstractActivity {

	/**
	 * Declaration order matters: the type picker lists values() in this order, and
	 * onActivityResult maps selection indexes 0 to 3 back onto these constants in the same order.
	 */
	private enum SchoolType {
		
		US_COLLEGE(R.string.us_college),
		US_HIGHSCHOOL(R.string.us_highschool),
		INTL_COLLEGE(R.string.intl_college),
		INTL_HIGHSCHOOL(R.string.intl_highschool);
		
		private final int resourceId;
		
		SchoolType(int resourceId){
			this.resourceId = resourceId;
		}
		
		public int getStringId(){
			return resourceId;
		}
	}
	
	/**
	 * Read from the "SCHOOL_NAME" extra; it stays null when the extra is absent and is still
	 * passed to createSchoolRequest as is.
	 */
	private String schoolName;
	
	// default to US College
	private SchoolType schoolType = SchoolType.US_COLLEGE;
	
	// connect to the service allowing this activity to submit a request for a school
	private ServiceConnection schoolConnection;
	/**
	 * onCreate assigns a directly constructed instance, so the field is non-null before binding
	 * completes. onServiceConnected replaces it with the bound instance, and onServiceDisconnected
	 * sets it to null.
	 */
	private SchoolService schoolService;
	
	/**
	 * Names and display objects are parallel lists: index i in countryNames and countries, or in
	 * stateNames and states, is the same entry. The selection activity shows the name list, and
	 * the position it returns indexes the display list.
	 */
	private ArrayList<String> stateNames;
	private ArrayList<CountryDisplay> countries;
	private ArrayList<StateDisplay> states;
	private ArrayList<String> countryNames;
	
	// location settings, if needed
	private CountryDisplay country = null;
	/**
	 * A state can only be picked under a US type and a country under an international type, and
	 * switching groups clears both. So at most one of the two is set at a time.
	 */
	private StateDisplay state = null;
	
	// reference so values can be cleared
	private TextView locationField;
	private TextView schoolTypeField;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_school_add);
		schoolService = new SchoolService();
		
		// get the school name passed into the activity
		Intent startIntent = getIntent();
		if ((startIntent != null) && (startIntent.getExtras() != null)) {
			this.schoolName = startIntent.getExtras().getString("SCHOOL_NAME");
		}
		
		// set the school name field to not enabled
		EditText schoolNameEditText = (EditText) findViewById(R.id.school_name);
		// The name is display-only here; it cannot be edited on this screen.
		schoolNameEditText.setFocusable(false);
		schoolNameEditText.setEnabled(false);
		if (!StringUtils.isNullOrEmpty(this.schoolName)) {
			schoolNameEditText.setText(this.schoolName);
		}
		
		// setup the countries and states; start with US college required;
		// location details are optional
		String countryName, countryCode;
		this.countries = new ArrayList<CountryDisplay>();
		this.countryNames = new ArrayList<String>();
		
		String[] countryArray = getResources().getStringArray(R.array.countries);
		
		for (String country : countryArray) {
			// split takes a regex, so the pipe must be escaped. A made-up entry "France|FR" gives
			// name "France" and code "FR"; an entry without a pipe would throw on pair[1].
			String[] pair = country.split("\\|");
			countryName = pair[0];
			countryCode = pair[1];
			CountryDisplay tempCountryDisplay = new CountryDisplay();
			tempCountryDisplay.setCountryKey(new CountryKey(countryCode));
			tempCountryDisplay.setFullName(countryName);
			this.countries.add(tempCountryDisplay);
			this.countryNames.add(countryName);
		}
		
		// setup the states
		this.states = new ArrayList<StateDisplay>();
		this.stateNames = new ArrayList<String>();
		
		String[] stateArray = getResources().getStringArray(R.array.states);
		for (String state : stateArray) {
			String[] pair = state.split("\\|");
			String stateDetails = pair[0];
			String stateAbbrev = pair[1];
			
			// save to states now
			StateDisplay tempStateDisplay = new StateDisplay();
			// Every state is keyed under country "US", matching the US-only types that offer state
			// selection.
			tempStateDisplay.setStateKey(new StateKey(new CountryKey("US"), stateAbbrev));
			tempStateDisplay.setFullName(stateDetails);
			this.states.add(tempStateDisplay);
			this.stateNames.add(stateDetails);
		}		
		
		// show the default school type; listen for button click
		SchoolType type = SchoolType.US_COLLEGE;
		
		LinearLayout selectSchooTypeButton = (LinearLayout) this.findViewById(R.id.school_type_button);
		schoolTypeField = (TextView)selectSchooTypeButton.findViewById(R.id.school_type_field);
		
		// The label starts as US_COLLEGE, the same value the schoolType field defaults to.
		schoolTypeField.setText(type.getStringId());
		selectSchooTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> schoolTypeArray = new ArrayList<String>();
				for (SchoolType schoolType : SchoolType.values()) {
					// Labels are added in values() order, so the returned SELECTION_INDEX lines up
					// with the case numbers in onActivityResult.
					schoolTypeArray.add(getString(schoolType.getStringId()));
				}
				
				Intent schoolTypeIntent = new Intent();
				schoolTypeIntent.putExtra("SCHOOL_TYPES", schoolTypeArray);
				schoolTypeIntent.setClass(NewSchoolRequestActivity.this, GetSelectionActivity.class);
				NewSchoolRequestActivity.this.startActivityForResult(schoolTypeIntent, 13);
			}
		});
		
		LinearLayout selectLocationButton= (LinearLayout) this.findViewById(R.id.school_location_button);
		
		locationField = (TextView)selectLocationButton.findViewById(R.id.school_location_field);
		
		selectLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = null;
				
				// The current type decides the list: US types pick from states (code 14),
				// international types pick from countries (code 15).
				switch(schoolType){
				case US_COLLEGE:
				case US_HIGHSCHOOL:
					myIntent = new Intent();
					myIntent.putExtra("STATES", stateNames);
					myIntent.setClass(NewSchoolRequestActivity.this, GetSelectionActivity.class);
					NewSchoolRequestActivity.this.startActivityForResult(myIntent, 14);
					break;
				case INTL_COLLEGE:
				case INTL_HIGHSCHOOL:
					myIntent = new Intent();
					myIntent.putExtra("COUNTRIES", countryNames);
					myIntent.setClass(NewSchoolRequestActivity.this, GetSelectionActivity.class);
					NewSchoolRequestActivity.this.startActivityForResult(myIntent, 15);
					break;
				}
			}
		});
		
	
		Button schoolAddRequest = (Button) findViewById(R.id.save);
		schoolAddRequest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				
				String errorMessage = null;
				// The check reads the displayed text, not the state or country fields. Because
				// clearLocation blanks it, changing the type group forces a new location choice
				// before saving.
				if (StringUtils.isNullOrEmpty(locationField.getText().toString())) {
					
					AlertDialog.Builder confirmAlert = new AlertDialog.Builder(NewSchoolRequestActivity.this);
					errorMessage = getString(R.string.select_school_location_warning);
					
					confirmAlert.setMessage(errorMessage);
					
					confirmAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					
					confirmAlert.setCancelable(false);
					AlertDialog locationWarningAlert = confirmAlert.create();
					locationWarningAlert.show();
				} else {
					// default to null, then set if filled out
					String stateAbbrev = null;
					if (state != null) {
						stateAbbrev = state.getStateKey().getAbbrev();
					}
					
					String countryAbbrev = null;
					if (country != null) {
						countryAbbrev = country.getCountryKey().getAbbrev();
					}
					
					// The switch covers all four constants, so this default is always overwritten.
					NetworkSubTypeEnum typeEnum = NetworkSubTypeEnum.UNIVERSITY;
					
					switch(schoolType){
					case US_COLLEGE:
					case INTL_COLLEGE:
						typeEnum = NetworkSubTypeEnum.UNIVERSITY;
						break;
					case US_HIGHSCHOOL:
					case INTL_HIGHSCHOOL:
						typeEnum = NetworkSubTypeEnum.HIGH_SCHOOL;
						break;
					}
					
					// The outcome arrives through CreateSchoolRequestHandler, which sets the
					// result and finishes this activity.
					schoolService.createSchoolRequest(
							PreferenceUtils.getToken(), 
							schoolName, 
							countryAbbrev, 
							stateAbbrev, 
							typeEnum, 
							new CreateSchoolRequestHandler());
				} 
				
			}

		});

		// set listener for cancel button
		Button cancelButton = (Button) this.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View button) {
				NewSchoolRequestActivity.this.finish();
			}
		});
		
		// connect to the school service
		final Intent schoolServiceIntent = new Intent(getApplicationContext(), SchoolService.class);
		this.schoolConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				schoolService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SchoolService.LocalBinder binder = (SchoolService.LocalBinder) service;
				schoolService = binder.getService();
			}
		};
		
		// BIND_AUTO_CREATE starts the service if needed; the connection is released in onDestroy.
		this.bindService(schoolServiceIntent, this.schoolConnection, Context.BIND_AUTO_CREATE);
	
	}
	
	/*
	 * unbind the service when destroyed
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Unbind from service
		if (this.schoolConnection != null) {
			unbindService(this.schoolConnection);
		}
	}
	
	/**
	 *  Override onActivityResult to manage the callbacks from the selection activity
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Read in the selected value and fill in the appropriate button
		int stateIndex = 0;
		int countryIndex = 0;
		int schoolTypeIndex = 0;
		
		// The switch is on resultCode, not requestCode; GetSelectionActivity returns 13, 14 or 15
		// matching the codes used to launch it. A cancelled selection returns RESULT_CANCELED (0),
		// which matches no case, so nothing changes.
		switch (resultCode) {
		case 13:
			// get the selection done
			if ((intent != null) && (intent.getExtras() != null)){
				schoolTypeIndex = intent.getExtras().getInt("SELECTION_INDEX", 0);
				// set the school type field
				switch (schoolTypeIndex) {
				// A location is cleared only when crossing between US and international. For
				// example, US_COLLEGE with a state set, then index 1 gives US_HIGHSCHOOL and keeps
				// the state; index 2 instead clears it.
				case 0:
					if (schoolType == SchoolType.INTL_COLLEGE || schoolType == SchoolType.INTL_HIGHSCHOOL) clearLocation();
					schoolType = SchoolType.US_COLLEGE;
					break;
				case 1:
					if (schoolType == SchoolType.INTL_COLLEGE || schoolType == SchoolType.INTL_HIGHSCHOOL) clearLocation();
					schoolType = SchoolType.US_HIGHSCHOOL;
					break;
				case 2:
					if (schoolType == SchoolType.US_COLLEGE || schoolType == SchoolType.US_HIGHSCHOOL) clearLocation();
					schoolType = SchoolType.INTL_COLLEGE;
					break;
				case 3:
					if (schoolType == SchoolType.US_COLLEGE || schoolType == SchoolType.US_HIGHSCHOOL) clearLocation();
					schoolType = SchoolType.INTL_HIGHSCHOOL;
					break;
				}
				
				if (schoolTypeField != null) {
					schoolTypeField.setText(getString(schoolType.getStringId()));
				}
			}
			break;
		case 14:
			// get the selection done
			if ((intent != null) && (intent.getExtras() != null)) {
				stateIndex = intent.getExtras().getInt("SELECTION_INDEX", 0);
				// set the states stuff
				state = this.states.get(stateIndex);
				locationField.setText(state.getFullName());
			}
			break;
		case 15:
			if ((intent != null) && (intent.getExtras() != null)){
				countryIndex = intent.getExtras().getInt("SELECTION_INDEX", 0);
				// set the countries stuff
				country = this.countries.get(countryIndex);
				locationField.setText(country.getFullName());
			}
			break;
		}
	}

	
	/**
	 * Blanking the text is what makes the save check fail again; both fields are nulled so a stale
	 * abbreviation is never submitted.
	 */
	private void clearLocation() {
		// reset fields
		locationField.setText("");
		country = null;
		state = null;
	}
	
	/**
	 * Handles the result of the school request
	 */
	private class CreateSchoolRequestHandler implements SchoolService.SchoolRequestCallback {

		/**
		 * Success and failure both return result code 12; only the SCHOOL_REQUEST_RESULT extra
		 * tells the caller which happened.
		 */
		@Override
		public void onSuccessfulSubmit() {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.SchoolRequestSent);
			setResult(12, resultIntent);
			NewSchoolRequestActivity.this.finish();
			
		}

		@Override
		public void onFailedSubmit(String errorMsg) {
			Intent retsultIntent = new Intent();
			retsultIntent.putExtra("SCHOOL_REQUEST_RESULT", DoneNowContinueActivity.ActionType.Error);
			NewSchoolRequestActivity.this.setResult(12, retsultIntent);
			NewSchoolRequestActivity.this.finish();
		}
		
	}
}
