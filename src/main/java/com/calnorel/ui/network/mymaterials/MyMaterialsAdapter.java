/*
 * Adds nothing to BackpackAdapter; its constructor forwards the online flag, the context and the
 * node list unchanged.
 */
package com.calnorel.ui.network.mymaterials;

import android.content.Context;

import com.sb.data.client.ContentNode;
import com.calnorel.ui.backpack.BackpackAdapter;

import java.util.List;

public class MyMaterialsAdapter extends BackpackAdapter {

    public MyMaterialsAdapter(boolean isOnline, Context context, List<ContentNode> objects) {
        super(isOnline, context, objects);
    }

}
