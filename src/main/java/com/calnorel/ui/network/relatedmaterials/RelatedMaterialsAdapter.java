/*
 * Reuses ClassMaterialsAdapter unchanged, so related-material rows use the same layout and the
 * same binding branches as class material rows.
 */
package com.calnorel.ui.network.relatedmaterials;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.ui.network.classmaterials.ClassMaterialsAdapter;

import java.util.List;

public class RelatedMaterialsAdapter extends ClassMaterialsAdapter {

    public RelatedMaterialsAdapter(Context context, List<DocumentDisplay> objects) {
        super(context, objects);
    }

}
