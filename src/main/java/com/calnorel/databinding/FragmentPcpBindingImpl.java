package com.calnorel.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.calnorel.R;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

/**
 * Concrete binding that pushes a PcpStatusLayout's values into the fragment_pcp views. Changes are
 * tracked as bits in mDirtyFlags: 0x1 is set when a new model is assigned and 0x2 by
 * invalidateAll, and each then calls requestRebind. executeBindings later takes and clears the
 * flags under the lock; when either bit is set it refreshes texts, check drawables and the status
 * visibility, and it applies fonts only when 0x2 is set. The constructor calls invalidateAll, so
 * the first pass does both.
 */
public class FragmentPcpBindingImpl extends FragmentPcpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps layout ids to slots 6 to 8 of the array filled by mapBindings; slots 0 to 5 hold
        // the root and the views whose tags are cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerContent, 6);
        sViewsWithIds.put(R.id.signin_buttons, 7);
        sViewsWithIds.put(R.id.readMoreBtn, 8);
    }
    @NonNull
    private final android.widget.FrameLayout rootFrameLayout;

    public FragmentPcpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills an array of 9 views, a size that covers slots
        // 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentPcpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array slots are matched to the superclass parameters in their order, e.g. slot 6 is
        // headerContent and slot 1 is title; slot 0, the root FrameLayout, is kept in this class
        // instead.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.Button) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.Button) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Button) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.Button) bindings[2]
            );
        // The fields used here were set by the superclass constructor just above; the tags the
        // layout left on these views are cleared once the views have been located.
        this.keepMakeBtn.setTag(null);
        this.rootFrameLayout = (android.widget.FrameLayout) bindings[0];
        this.rootFrameLayout.setTag(null);
        this.pcpStatus.setTag(null);
        this.spreadLove.setTag(null);
        this.title.setTag(null);
        this.twoPieces.setTag(null);
        setRootTag(root);
        // Starting with only 0x2 set makes the first executeBindings apply both the model values
        // and the fonts; with no model yet, the texts are null and pcpStatus is GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // requestRebind only schedules the work; values reach the views when executeBindings runs.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the pcpStatusLayout variable
        if (1 == variableId) {
            setPcpStatusLayout((PcpStatusLayout) variable);
        }
        else {
            // Unknown ids return false, telling the caller this binding has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPcpStatusLayout(@Nullable PcpStatusLayout pcpStatusLayout) {
        this.mPcpStatusLayout = pcpStatusLayout;
        synchronized(this) {
            // Bit 0x1 alone refreshes texts, drawables and visibility but not the fonts, which
            // only follow invalidateAll's 0x2.
            mDirtyFlags |= 0x1L;
        }
        // Fires with the same id 1 that setVariable uses for this variable.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, as the constructor passes a local field count of 0, so
        // there is never a change to report.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock means a setter that runs during this
            // pass sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean pcpStatusLayoutBtn1Chckd = false;
        android.graphics.drawable.Drawable twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = null;
        java.lang.String pcpStatusLayoutMakebtntxt = null;
        java.lang.String pcpStatusLayoutStatustxt = null;
        boolean pcpStatusLayoutBtn2Chckd = false;
        com.calnorel.ui.viewmodels.PcpStatusLayout pcpStatusLayout = mPcpStatusLayout;
        int pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE = 0;
        boolean pcpStatusLayoutIsOrNotVis = false;
        android.graphics.drawable.Drawable spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = null;
        java.lang.String pcpStatusLayoutTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {

            if((dirtyFlags & 0x3L) != 0) {
                // A null model leaves every default in place: both check booleans false, so blank
                // drawables, visibility false, so View.GONE, and null texts.
                if(pcpStatusLayout != null) {
                    // read pcpStatusLayout.isBtn1Chckd()
                    pcpStatusLayoutBtn1Chckd = pcpStatusLayout.isBtn1Chckd();
                    // read pcpStatusLayout.isBtn2Chckd()
                    pcpStatusLayoutBtn2Chckd = pcpStatusLayout.isBtn2Chckd();
                    // read pcpStatusLayout.getMakebtntxt()
                    pcpStatusLayoutMakebtntxt = pcpStatusLayout.getMakebtntxt();
                    // read pcpStatusLayout.isOrNotVis()
                    pcpStatusLayoutIsOrNotVis = pcpStatusLayout.isOrNotVis();
                    // read pcpStatusLayout.getTitle()
                    pcpStatusLayoutTitle = pcpStatusLayout.getTitle();
                    // read pcpStatusLayout.getStatustxt()
                    pcpStatusLayoutStatustxt = pcpStatusLayout.getStatustxt();
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(pcpStatusLayoutBtn1Chckd) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(pcpStatusLayoutBtn2Chckd) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(pcpStatusLayoutIsOrNotVis) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
            }


                // read pcpStatusLayout.isBtn1Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = ((pcpStatusLayoutBtn1Chckd) ? (getDrawableFromResource(twoPieces, R.drawable.ic_pcp_check)) : (getDrawableFromResource(twoPieces, R.drawable.ic_pcp_blank)));

                // read pcpStatusLayout.isBtn2Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = ((pcpStatusLayoutBtn2Chckd) ? (getDrawableFromResource(spreadLove, R.drawable.ic_pcp_check)) : (getDrawableFromResource(spreadLove, R.drawable.ic_pcp_blank)));
                // read pcpStatusLayout.isOrNotVis() ? View.VISIBLE : View.GONE
                pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE = ((pcpStatusLayoutIsOrNotVis) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // For example, isBtn1Chckd true and isOrNotVis false give twoPieces the ic_pcp_check icon
        // on its left and hide pcpStatus.
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.keepMakeBtn, pcpStatusLayoutMakebtntxt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pcpStatus, pcpStatusLayoutStatustxt);
            this.pcpStatus.setVisibility(pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.spreadLove, spreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, pcpStatusLayoutTitle);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.twoPieces, twoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank);
        }
        // Fonts are applied through LoginOnboardClassesFrag.setFont, only when 0x2 is set: on the
        // first pass after construction and after any later invalidateAll.
        if ((dirtyFlags & 0x2L) != 0) {

            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.pcpStatus, "Roboto-Light.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.spreadLove, "Roboto-Thin.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.twoPieces, "Roboto-Thin.ttf");
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
