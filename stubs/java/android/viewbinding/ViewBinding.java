package android.viewbinding;

import android.view.View;

/**
 * Stand-in for the view-binding runtime (com.android.databinding:viewbinding), which no registry
 * serves: the one type that the data-binding library's ViewDataBinding implements.
 */
public interface ViewBinding {
    View getRoot();
}
