/*
 * Maps each tracked app event to its Adjust token and sends it to Adjust, either as a plain event
 * or with a revenue amount and currency. Callers pick a constant and call track or trackRevenue;
 * each call builds a new AdjustEvent from the stored token and logs it first.
 */
package com.calnorel.keyconstant;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.calnorel.util.Log;

/**
 * Enum of Adjust Events that are tracked and their associated Adjust token.
 */
public enum AdjustEvents {

    app_opens("m4qvrn"),
    add_class("fakin0"),
    add_interest("8r90uo"),
    add_network("s40ari"),
    billing_pop_up("1mtco0"),

    annual_purchase("fgjjfg"),
    semester_purchase("hzqh26"),
    monthly_purchase("3e1872"),
    free_signup("z1md5n"),
    study_guide_purchase("p0158c"),

    // user creates content
    create_deck("ot0vbr"),
    create_flashcard("a5pq9i"),

    // user studies (any mode)
    flip_start("60ab0d"),
    flip_finish("56zk3a"),
    quiz_start("pw1t3l"),
    quiz_finish("q69pbt"),

    // quiz events
    quiz_multiple_choice("ie0z3n"),
    quiz_fill_in_blank("ffn3ow"),
    quiz_true_false("nzu8oy"),

    view_review_sheet("h9zii6"),
    redeemed_referral("g8521r"),
    sent_referral("t3c3o5"),
    view_owned_deck("h49jho"),
    view_study_guide("yf8pik"),
    view_deck("vbs2yw");


    private static final String TAG = AdjustEvents.class.getSimpleName();
    /**
     * Fixed per constant at declaration and never changed.
     */
    private final String mToken;

    private AdjustEvents(String token) {
        mToken = token;
    }

    @Override
    public String toString() {
        // Gives "name (token)"; name() and valueOf still use the bare constant name.
        return super.toString() + " (" + mToken + ")";
    }

    /**
     * Tracks Adjust event associated with this member.
     */
    public void track() {
        Log.i(TAG,"Adjust event tracked: "+this);
        // A new AdjustEvent is built on every call, so repeated calls send separate events.
        Adjust.trackEvent(new AdjustEvent(mToken));
    }
    
    public void trackRevenue(double amount, String currencyCode) {
        Log.i(TAG,"Adjust event tracked: "+this + " - "+amount+" "+currencyCode);
        AdjustEvent event = new AdjustEvent(mToken);
        // The amount and currency code are passed through unchecked.
        event.setRevenue(amount, currencyCode);
        Adjust.trackEvent(event);
    }
}
