/*
 * Binds a PcpStatusLayout model onto a fragment layout. The model's title, status and button texts
 * go into text views, two boolean checks choose a check or blank left icon for two buttons, and a
 * third boolean shows or hides the status text. Setting the model or calling invalidateAll marks
 * bits in mDirtyFlags under the instance lock and requests a rebind. executeBindings later takes
 * and clears those bits and pushes values only into the views those bits cover. Fonts are applied
 * only on a full invalidation, which the constructor triggers, so the first bind sets both the
 * fonts and the model values.
 */
package com.calnorel.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.calnorel.R;
import com.calnorel.ui.viewmodels.PcpStatusLayout;

public class FragmentPcpBindingLandImpl extends FragmentPcpBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Each entry maps a view id to its slot in the bindings array that mapBindings fills, here
        // slots 6 to 8. The private constructor then casts those slots to the LinearLayout and
        // Button views it hands to the superclass.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(2131296768, 6);
        sViewsWithIds.put(R.id.signin_buttons, 7);
        sViewsWithIds.put(R.id.readMoreBtn, 8);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentPcpBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for a 9-slot array, one slot for each view the private constructor
        // reads (0 to 8), using the id-to-slot table above and no included layouts.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentPcpBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order here must match the superclass constructor's parameter order. Slot 0 is the
        // root FrameLayout kept below, and slots 1 to 5 hold title, twoPieces, spreadLove,
        // pcpStatus and keepMakeBtn, the views written in executeBindings.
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
        this.keepMakeBtn.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pcpStatus.setTag(null);
        this.spreadLove.setTag(null);
        this.title.setTag(null);
        this.twoPieces.setTag(null);
        setRootTag(root);
        // Construction ends with a full invalidation, so the first executeBindings sees bit 0x2
        // and applies the fonts as well as the model values, even before any model is set. With no
        // model, both icons come out blank and pcpStatus is GONE.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x2 rather than OR-ing it in. 0x2 alone still passes the 0x3
     * test in executeBindings, so a full pass rebinds both the model values and the fonts.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * True while any bit is still set, that is, between a setPcpStatusLayout or invalidateAll call
     * and the executeBindings that clears mDirtyFlags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 1 is recognised, and it goes through setPcpStatusLayout so that dirty
     * marking and rebind scheduling happen. Any other id returns false and changes nothing. A
     * non-null object of another type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setPcpStatusLayout((PcpStatusLayout) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model, then ORs in bit 0x1 so that bits already pending from invalidateAll are
     * kept. It then notifies observers of property 1 and schedules a rebind. A null model is
     * accepted and binds null texts, blank icons and a GONE status.
     */
    @Override
    public void setPcpStatusLayout(@Nullable PcpStatusLayout pcpStatusLayout) {
        this.mPcpStatusLayout = pcpStatusLayout;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Returns false for every field, so no field change triggers a rebind here. New model values
     * reach the views only through setPcpStatusLayout or invalidateAll.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the pending bits under the lock, so setters called while binding runs
        // set fresh bits for the next pass instead of having them wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean pcpStatusLayoutIsBtn1Chckd = false;
        android.graphics.drawable.Drawable pcpStatusLayoutIsBtn1ChckdTwoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = null;
        boolean pcpStatusLayoutIsBtn2Chckd = false;
        java.lang.String pcpStatusLayoutMakebtntxt = null;
        com.calnorel.ui.viewmodels.PcpStatusLayout pcpStatusLayout = mPcpStatusLayout;
        android.graphics.drawable.Drawable pcpStatusLayoutIsBtn2ChckdSpreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = null;
        int pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE = 0;
        boolean pcpStatusLayoutIsOrNotVis = false;
        java.lang.String pcpStatusLayoutTitle = null;
        java.lang.String pcpStatusLayoutStatustxt = null;

        // Mask 0x3 covers both a new model (0x1) and a full invalidation (0x2). The getters run
        // only for a non-null model; otherwise the defaults above stay, and the choices below turn
        // false into the blank icon and View.GONE.
        if ((dirtyFlags & 0x3L) != 0) {



                if (pcpStatusLayout != null) {
                    // read pcpStatusLayout.isBtn1Chckd()
                    pcpStatusLayoutIsBtn1Chckd = pcpStatusLayout.isBtn1Chckd();
                    // read pcpStatusLayout.isBtn2Chckd()
                    pcpStatusLayoutIsBtn2Chckd = pcpStatusLayout.isBtn2Chckd();
                    // read pcpStatusLayout.getMakebtntxt()
                    pcpStatusLayoutMakebtntxt = pcpStatusLayout.getMakebtntxt();
                    // read pcpStatusLayout.isOrNotVis()
                    pcpStatusLayoutIsOrNotVis = pcpStatusLayout.isOrNotVis();
                    // read pcpStatusLayout.getTitle()
                    pcpStatusLayoutTitle = pcpStatusLayout.getTitle();
                    // read pcpStatusLayout.getStatustxt()
                    pcpStatusLayoutStatustxt = pcpStatusLayout.getStatustxt();
                }
            if ((dirtyFlags & 0x3L) != 0) {
                if(pcpStatusLayoutIsBtn1Chckd) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if(pcpStatusLayoutIsBtn2Chckd) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if(pcpStatusLayoutIsOrNotVis) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }

                // read pcpStatusLayout.isBtn1Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                pcpStatusLayoutIsBtn1ChckdTwoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank = pcpStatusLayoutIsBtn1Chckd ? getDrawableFromResource(twoPieces, R.drawable.ic_pcp_check) : getDrawableFromResource(twoPieces, R.drawable.ic_pcp_blank);
                // read pcpStatusLayout.isBtn2Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
                pcpStatusLayoutIsBtn2ChckdSpreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank = pcpStatusLayoutIsBtn2Chckd ? getDrawableFromResource(spreadLove, R.drawable.ic_pcp_check) : getDrawableFromResource(spreadLove, R.drawable.ic_pcp_blank);
                // read pcpStatusLayout.isOrNotVis() ? View.VISIBLE : View.GONE
                pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE = pcpStatusLayoutIsOrNotVis ? View.VISIBLE : View.GONE;
        }
        // Writes every model-driven view in one place from the values chosen above. With a null
        // model the texts are set to null.
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.keepMakeBtn, pcpStatusLayoutMakebtntxt);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.pcpStatus, pcpStatusLayoutStatustxt);
            this.pcpStatus.setVisibility(pcpStatusLayoutIsOrNotVisViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.spreadLove, pcpStatusLayoutIsBtn2ChckdSpreadLoveAndroidDrawableIcPcpCheckSpreadLoveAndroidDrawableIcPcpBlank);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, pcpStatusLayoutTitle);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableLeft(this.twoPieces, pcpStatusLayoutIsBtn1ChckdTwoPiecesAndroidDrawableIcPcpCheckTwoPiecesAndroidDrawableIcPcpBlank);
        }
        // Fonts are set only when bit 0x2 is present, and in this class only invalidateAll sets
        // that bit, so setting a new model does not reapply the fonts.
        if ((dirtyFlags & 0x2L) != 0) {
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.pcpStatus, "Roboto-Light.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.spreadLove, "Roboto-Thin.ttf");
            com.calnorel.ui.onboarding.LoginOnboardClassesFrag.setFont(this.twoPieces, "Roboto-Thin.ttf");
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): pcpStatusLayout
        flag 1 (0x2L): null
        flag 2 (0x4L): pcpStatusLayout.isBtn2Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
        flag 3 (0x8L): pcpStatusLayout.isBtn2Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
        flag 4 (0x10L): pcpStatusLayout.isOrNotVis() ? View.VISIBLE : View.GONE
        flag 5 (0x20L): pcpStatusLayout.isOrNotVis() ? View.VISIBLE : View.GONE
        flag 6 (0x40L): pcpStatusLayout.isBtn1Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
        flag 7 (0x80L): pcpStatusLayout.isBtn1Chckd() ? @drawable/ic_pcp_check : @drawable/ic_pcp_blank
    flag mapping end*/
}
