/*
 * Maps data-binding layout ids and root-view tags to the generated binding classes for one layout,
 * fragment_pcp, which has a landscape variant and a default variant. getDataBinder picks the
 * implementation class from the view's tag, getLayoutId turns such a tag back into the layout id,
 * and convertBrIdToString reads the fixed key table in InnerBrLookup.
 */
package android.databinding;

import android.view.View;

import com.calnorel.R;
import com.calnorel.databinding.FragmentPcpBinding;
import com.calnorel.databinding.FragmentPcpBindingImpl;
import com.calnorel.databinding.FragmentPcpBindingLandImpl;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Any layout id other than fragment_pcp falls through to return null.
    switch(layoutId) {
      case  R.layout.fragment_pcp : {
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // The tag picks the variant: the landscape tag gets the land implementation, and a tag
        // matching neither throws below.
        if ("layout-land/fragment_pcp_0".equals(tag)) {
          return new FragmentPcpBindingLandImpl(bindingComponent, view);
        }
        if ("layout/fragment_pcp_0".equals(tag)) {
          return new FragmentPcpBindingImpl(bindingComponent, view);
        }
      throw new IllegalArgumentException("The tag for fragment_pcp is invalid. Received: " + tag);
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final int code = tag.hashCode();
    // Each case checks the whole string again with equals, so another tag that shares the hash
    // still gets 0.
    switch(code) {
      case 1599877152: {
        if(tag.equals("layout-land/fragment_pcp_0")) {
          return R.layout.fragment_pcp;
        }
        break;
      }
      case -444608476: {
        if(tag.equals("layout/fragment_pcp_0")) {
          return R.layout.fragment_pcp;
        }
        break;
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An id outside the table, such as 2 or -1, returns null, while 0 maps to "_all".
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
          String key = InnerBrLookup.sKeys[localId];
          if (key != null) {
              return key;
          }
      }
    return null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all",
      "PcpStatusLayout"};
  }
}
