/*
 * Holds display state for a status layout: title, status text, button text, a visible flag and two
 * checked flags, each with a getter and setter. It also supplies two static data binding adapters
 * that turn boolean layout attributes into view visibility. The setters do not notify bindings, so
 * values are read when a binding evaluates.
 */
package com.calnorel.ui.viewmodels;

import android.databinding.BindingAdapter;
import android.view.View;

public  class PcpStatusLayout  {

    private static final String TAG = "PcpStatusLayout";

    String title;
    String statustxt;
    String makebtntxt;



    boolean isVis;
    boolean isBtn1Chckd;
    boolean isBtn2Chckd;


    public PcpStatusLayout() {

    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String Title) {

        title = Title;
    }

    public String getMakebtntxt() {

        return makebtntxt;
    }

    public void setMakebtntxt(String btnTxt) {

        makebtntxt = btnTxt;
    }


    public String getStatustxt() {

        return statustxt;
    }

    public void setStatustxt(String txt) {

        statustxt = txt;
    }


    /**
     * Bound to the "isGone" layout attribute; true removes the view from layout, false shows it.
     */
    @BindingAdapter("isGone")
    public static void setIsGone(View view, boolean isGone) {
        view.setVisibility(isGone ? View.GONE : View.VISIBLE);
    }
    /**
     * Bound to the "isInvisible" layout attribute; true hides the view but keeps its space, false
     * shows it.
     */
    @BindingAdapter("isInvisible")
    public static void setIsInvisible(View view, boolean isInvisible) {
        view.setVisibility(isInvisible ? View.INVISIBLE : View.VISIBLE);
    }

    public void setVisible(boolean Vis){
        isVis = Vis;
    }

    public boolean isOrNotVis(){
        return isVis;

    }

    public void setBtn1Chckd(boolean Vip){
        isBtn1Chckd = Vip;
    }

    public boolean isBtn1Chckd(){
        return isBtn1Chckd;

    }

    public void setBtn2Chckd(boolean Vip){
        isBtn2Chckd = Vip;
    }

    public boolean isBtn2Chckd(){
        return isBtn2Chckd;

    }

  }
