/*
 * Maps layout resource ids, the tag strings those layouts' root views carry, and the binding
 * classes for five dialog layouts. getDataBinder checks that a view's tag is the expected
 * "layout/<name>_0" string before building the matching binding, so a view from a different layout
 * is rejected rather than cast. getLayoutId does the reverse lookup from tag string to layout id.
 * convertBrIdToString turns a BR index into its name through a one-entry table.
 */
package android.databinding;

import android.view.View;

import com.solroto.R;
import com.solroto.databinding.DialogLoadingBinding;
import com.solroto.databinding.DialogSetBgBinding;
import com.solroto.databinding.DialogSettingBinding;
import com.solroto.databinding.DialogTipsBinding;
import com.solroto.databinding.DialogToastBinding;

class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Layout ids not listed here fall out of the switch and yield null, so callers must handle a
    // null binding.
    switch(layoutId) {
        case R.layout.dialog_loading: {
          // A missing tag throws RuntimeException, while a tag that is present but different
          // throws IllegalArgumentException naming the received value.
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if(!"layout/dialog_loading_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_loading is invalid. Received: " + tag);
          }
          return new DialogLoadingBinding(bindingComponent, view);
        }
        case R.layout.dialog_set_bg: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if(!"layout/dialog_set_bg_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_set_bg is invalid. Received: " + tag);
          }
          return new DialogSetBgBinding(bindingComponent, view);
        }
        case R.layout.dialog_setting: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if(!"layout/dialog_setting_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_setting is invalid. Received: " + tag);
          }
          return new DialogSettingBinding(bindingComponent, view);
        }
        case R.layout.dialog_tips: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if(!"layout/dialog_tips_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_tips is invalid. Received: " + tag);
          }
          return new DialogTipsBinding(bindingComponent, view);
        }
        case R.layout.dialog_toast: {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if(!"layout/dialog_toast_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for dialog_toast is invalid. Received: " + tag);
          }
          return new DialogToastBinding(bindingComponent, view);
        }
      }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The array form returns null for every layout id; only the single-view form above builds
    // bindings.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 before the switch, which would otherwise throw NullPointerException on
    // a null string; unmatched tags also return 0.
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/dialog_set_bg_0":
        return R.layout.dialog_set_bg;
      case "layout/dialog_toast_0":
        return R.layout.dialog_toast;
      case "layout/dialog_loading_0":
        return R.layout.dialog_loading;
      case "layout/dialog_setting_0":
        return R.layout.dialog_setting;
      case "layout/dialog_tips_0":
        return R.layout.dialog_tips;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // The bounds check keeps the array index valid: id 0 gives "_all", while -1 or 1 give null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
      return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * Holds BR names by index; BR._all is 0, matching position 0 here.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[]{
      "_all"};
  }
}
