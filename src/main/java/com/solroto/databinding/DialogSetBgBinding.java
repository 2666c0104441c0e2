/*
 * Binds the dialog_set_bg layout, exposing its title text, tips text and RecyclerView as public
 * fields alongside a private root ConstraintLayout. The static id table tells mapBindings which
 * slot each child view fills. The constructor casts those slots into fields before registering and
 * invalidating the binding. All inflate and bind entry points end in the tag-checked constructor
 * path.
 */
package com.solroto.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroto.R;

public class DialogSetBgBinding extends ViewDataBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array; slot 0 is left for the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(com.fitback.ileague.R.id.tv_tips, 2);
        sViewsWithIds.put(com.fitback.ileague.R.id.recycler_view, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvTips;
    @NonNull
    public final TextView tvTitle;

    public DialogSetBgBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Size 4 covers slots 0 to 3, one more than the highest slot put above; adding a view
        // needs both a new entry and a larger count.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Casts follow the slot numbers from the id table, not field order: slot 3 is the
        // RecyclerView, 2 the tips text, 1 the title.
        this.recyclerView = (RecyclerView) bindings[3];
        this.tvTips = (TextView) bindings[2];
        this.tvTitle = (TextView) bindings[1];
        setRootTag(root);
        // Called last, after every field is assigned, so the requested rebind sees a fully built
        // binding.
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
            // Any nonzero value counts as pending, including the all-ones starting value and the 1
            // the constructor leaves.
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
        // Returns true for every id and stores nothing; this class holds no variable fields.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static DialogSetBgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSetBgBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then bind checks the tag before constructing.
        return bind(inflater.inflate(R.layout.dialog_set_bg, null, false), bindingComponent);
    }
    @NonNull
    public static DialogSetBgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSetBgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (DialogSetBgBinding)DataBindingUtil.inflate(inflater, R.layout.dialog_set_bg, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSetBgBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static DialogSetBgBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // check tag
        final Object tag = view.getTag();
        // Only the exact string "layout/dialog_set_bg_0" passes; a view from another layout throws
        // RuntimeException here.
        if(!"layout/dialog_set_bg_0".equals(tag)) {
            throw new RuntimeException("view tag isn't correct on view:" + tag);
        }
        return new DialogSetBgBinding(bindingComponent, view);
    }
}
