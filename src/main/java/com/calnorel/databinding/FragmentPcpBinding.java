package com.calnorel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

/**
 * Base binding type for the fragment_pcp layout: it holds final references to the layout's views
 * and the current PcpStatusLayout, and offers static inflate and bind entry points. Each overload
 * without a DataBindingComponent passes DataBindingUtil's default component to the matching
 * overload, which builds the concrete binding for R.layout.fragment_pcp. A new model is pushed
 * through the abstract setPcpStatusLayout, which the subclass implements.
 */
public abstract class FragmentPcpBinding extends ViewDataBinding {

    /**
     * The view arguments arrive already resolved from the inflated layout and are stored in public
     * final fields, so they stay fixed for the life of the binding; localFieldCount goes straight
     * to ViewDataBinding.
     */
    protected FragmentPcpBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount
        , LinearLayout headerContent
        , Button keepMakeBtn
        , TextView pcpStatus
        , Button readMoreBtn
        , LinearLayout signinButtons
        , Button spreadLove
        , TextView title
        , Button twoPieces
    ) {
        super(bindingComponent, root, localFieldCount);
        this.headerContent = headerContent;
        this.keepMakeBtn = keepMakeBtn;
        this.pcpStatus = pcpStatus;
        this.readMoreBtn = readMoreBtn;
        this.signinButtons = signinButtons;
        this.spreadLove = spreadLove;
        this.title = title;
        this.twoPieces = twoPieces;
    }

    public abstract void setPcpStatusLayout(@Nullable PcpStatusLayout pcpStatusLayout);
    @Nullable
    public PcpStatusLayout getPcpStatusLayout() {
        // Returns whatever the last setPcpStatusLayout call stored, or null before the first call.
        return mPcpStatusLayout;
    }
    protected PcpStatusLayout mPcpStatusLayout;
    @NonNull
    public final LinearLayout headerContent;
    @NonNull
    public final Button keepMakeBtn;
    @NonNull
    public final TextView pcpStatus;
    @NonNull
    public final Button readMoreBtn;
    @NonNull
    public final LinearLayout signinButtons;
    @NonNull
    public final Button spreadLove;
    @NonNull
    public final TextView title;
    @NonNull
    public final Button twoPieces;
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a non-null root and attachToRoot true, the inflated hierarchy is added to root.
        return (FragmentPcpBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_pcp, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPcpBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // A null parent with attachToRoot false yields a detached hierarchy that the caller must
        // add to a parent itself.
        return DataBindingUtil.<FragmentPcpBinding>inflate(inflater, R.layout.fragment_pcp, null, false, bindingComponent);
    }
    @NonNull
    public static FragmentPcpBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Binds an existing view, which is expected to be the root of the fragment_pcp layout
        // whose id is passed here.
        return (FragmentPcpBinding)bind(bindingComponent, view, R.layout.fragment_pcp);
    }
}
