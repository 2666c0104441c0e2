/*
 * Binds the dialog_tips layout: a header, content text, a center guideline and two text views for
 * left and right, under a private root ConstraintLayout. Views are located through the static id
 * table and cast into fields by slot. The binding then registers on the root and marks itself
 * dirty. executeBindings only resets the dirty flags, which is the sole change hasPendingBindings
 * observes.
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

public class DialogTipsBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers here must match the indices cast in the constructor; tv_left is 4 and
        // tv_right is 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clayout_header, 1);
        sViewsWithIds.put(R.id.tv_content, 2);
        sViewsWithIds.put(R.id.guide_line_center, 3);
        sViewsWithIds.put(R.id.tv_left, 4);
        sViewsWithIds.put(R.id.tv_right, 5);
    }
    // views
    @NonNull
    public final ConstraintLayout clayoutHeader;
    @NonNull
    public final Guideline guideLineCenter;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final TextView tvLeft;
    @NonNull
    public final TextView tvRight;

    public DialogTipsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0, then ids at 1 through 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.clayoutHeader = (ConstraintLayout) bindings[1];
        this.guideLineCenter = (Guideline) bindings[3];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clearing the layout tag after mapping means bind on this same view would now throw.
        this.mboundView0.setTag(null);
        this.tvContent = (TextView) bindings[2];
        this.tvLeft = (TextView) bindings[4];
        this.tvRight = (TextView) bindings[5];
        // Stores this binding on the root so the library can look it up from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is set; no other flag bits are used in this class.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every id is reported as set, though nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Resetting to zero makes hasPendingBindings return false until the next
            // invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static DialogTipsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, then bind validates the tag.
        return bind(inflater.inflate(R.layout.dialog_tips, null, false), bindingComponent);
    }
    @NonNull
    public static DialogTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogTipsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Returns the binding the mapper builds for dialog_tips; whether the view joins root
        // follows attachToRoot.
        return (DialogTipsBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_tips, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogTipsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogTipsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check tag
        final Object tag = view.getTag();
        // A tag such as "layout/dialog_toast_0" fails this check and throws, so a toast view
        // cannot be bound as tips.
        if(!"layout/dialog_tips_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new DialogTipsBinding(bindingComponent, view);
    }
}
