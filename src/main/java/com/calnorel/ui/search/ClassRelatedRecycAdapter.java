/*
 * Binds FamilyDisplay items into related-class rows, showing the title-cased full name (or a
 * fallback message) and a student count. No images or fragment are involved.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.network.structure.FamilyDisplay;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * This adapter is used to display results from "Related Classes" section in Class results page
 */
public class ClassRelatedRecycAdapter extends ClassResultsBaseAdapter {

	public ClassRelatedRecycAdapter(final Context context, final List<Object> list) {
		super(context, list);
	}
	
	@Override
	protected int getSearchResultLayout() {
		return R.layout.recyc_item_class_related;
	}

	@Override
	protected boolean setSearchResultView(Object resultItem, final ViewHolder holder, final int position) {

		boolean success = false;

		if (resultItem instanceof FamilyDisplay) {
			
			FamilyDisplay familyDisplay = (FamilyDisplay) resultItem;

			// Success is set up front because every FamilyDisplay is bound, whatever its fields
			// hold.
			success = true;
			if (familyDisplay.getFullName() != null) {
				holder.titleText.setText(StringUtils.titleCase(familyDisplay.getFullName()));
			} else {
				// A null name shows a fixed message instead of an empty title.
				holder.titleText.setText("No class name found.");
			}
			
			if (familyDisplay.getSize() != null) {
				// A size of 30 reads "30 students", and a null size falls back to "0 students".
				holder.descriptionText1.setText(familyDisplay.getSize() + " students");			
			} else {
				holder.descriptionText1.setText("0 students");
			}
		}
		return success;
	}
}
