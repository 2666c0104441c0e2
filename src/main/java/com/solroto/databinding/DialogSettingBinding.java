/*
 * Binds the dialog_setting layout. Its root is a CornerClayout, and its eight tracked children are
 * a header, content text, a center guideline, left and right CornerClayout containers with
 * CornerTextView labels, and a plain dot View. The root itself is a public field, clayoutBg.
 * Construction maps the views by slot, clears the root's layout tag, registers the binding and
 * queues a first rebind.
 */
package com.solroto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroto.R;
import com.solroto.widget.CornerClayout;
import com.solroto.widget.CornerTextView;

public class DialogSettingBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 8 follow this order; the left and right containers (4, 6) each sit just
        // before their labels (5, 7).
        sViewsWithIds.put(R.id.clayout_header, 1);
        sViewsWithIds.put(R.id.tv_content, 2);
        sViewsWithIds.put(R.id.guide_line_center, 3);
        sViewsWithIds.put(R.id.clayout_left, 4);
        sViewsWithIds.put(R.id.tv_left, 5);
        sViewsWithIds.put(R.id.clayout_right, 6);
        sViewsWithIds.put(R.id.tv_right, 7);
        sViewsWithIds.put(com.fitback.ileague.R.id.dot, 8);
    }
    // views
    @NonNull
    public final CornerClayout clayoutBg;
    @NonNull
    public final ConstraintLayout clayoutHeader;
    @NonNull
    public final CornerClayout clayoutLeft;
    @NonNull
    public final CornerClayout clayoutRight;
    @NonNull
    public final View dot;
    @NonNull
    public final Guideline guideLineCenter;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final CornerTextView tvLeft;
    @NonNull
    public final CornerTextView tvRight;

    public DialogSettingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: slot 0 for the root plus the eight ids above.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // The root is cast to CornerClayout, so the layout's root element must be that type or a
        // ClassCastException follows.
        this.clayoutBg = (CornerClayout) bindings[0];
        this.clayoutBg.setTag(null);
        this.clayoutHeader = (ConstraintLayout) bindings[1];
        this.clayoutLeft = (CornerClayout) bindings[4];
        this.clayoutRight = (CornerClayout) bindings[6];
        // dot is typed as a plain View, so any view type at that id casts without error.
        this.dot = (View) bindings[8];
        this.guideLineCenter = (Guideline) bindings[3];
        this.tvContent = (TextView) bindings[2];
        this.tvLeft = (CornerTextView) bindings[5];
        this.tvRight = (CornerTextView) bindings[7];
        setRootTag(root);
        // invalidateAll replaces the all-ones initial flags with 1, then requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock as executeBindings and invalidateAll, so it never sees a
            // half-written long.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change, so no observed field ever marks the binding dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Nothing runs after the reset, so a call only moves hasPendingBindings from true to
        // false.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A detached inflate followed by bind, so the tag check guards this path too.
        return bind(inflater.inflate(R.layout.dialog_setting, null, false), bindingComponent);
    }
    @NonNull
    public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil obtains the binding from the mapper by layout id; the cast matches the
        // dialog_setting case there.
        return (DialogSettingBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_setting, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSettingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSettingBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check tag
        final Object tag = view.getTag();
        // A mismatched or null tag throws before any field is assigned.
        if(!"layout/dialog_setting_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new DialogSettingBinding(bindingComponent, view);
    }
}
