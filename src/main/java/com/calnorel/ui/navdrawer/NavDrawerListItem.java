package com.calnorel.ui.navdrawer;

import android.text.TextUtils;

public class NavDrawerListItem {
    private String ItemName;        //class/interest name, My Bookmarks, History, etc.
    private String ItemName2;       //for add CLass/add interest name
    /**
     * -1 means no icon was given. The title constructor stores 0 instead.
     */
    private int    imgResID = -1;         //normal icon color drawable's ID or resource number
    private int    imgResID2 = -1;        //normal icon color for 2nd drawable    ADD INTEREST
    private int    imgHiliteResID = -1;   //highlighted icon drawable resource number
    private int    imgHiliteResID2 = -1;  //highlighted icon for 2nd drawable    ADD INTEREST
    private int    imgCurrentResID = -1;  //current selected icon
    private int    imgCurrentResID2 = -1; //current selected icon for add interest
    /**
     * Colors are ARGB ints. The 0xFF alpha byte makes them fully opaque.
     */
    private int        txtOrigColor = 0xFF444444; //dark gray color
    private int        txtHiliteColor = 0xFF000000; //black color
    private int        txtCurrColor = 0xFF444444; //dark gray color
    private int        txt2CurrColor = 0xFF444444; //dark gray color
    private String title;

    /**
     * One shared instance built through the title constructor with a null title. Any state changed
     * on it is seen wherever it appears in a list.
     */
    public static final NavDrawerListItem SEPARATOR = new NavDrawerListItem(null) {
        @Override
        public boolean isSeparator() {
            return true;
        }
    };

    /**
     * NavDrawerListItem constructor
     * @param new_ItemName - class name, interest name, My Bookmarks name, History, etc.
     * @param newImgResID - resource number
     */
    private NavDrawerListItem(String new_ItemName, int newImgResID) {
        this.ItemName = new_ItemName;
        this.imgResID = newImgResID;
        this.imgCurrentResID = imgResID;
    }

    /**
     * NavDrawerListItem constructor
     * Assigns value for name, regular icon and highlighted icon
     * @param new_ItemName
     * @param newImgResID
     * @param newHiliteRedID
     */
    public NavDrawerListItem(String new_ItemName, int newImgResID, int newHiliteRedID) {
        this.ItemName = new_ItemName;
        this.imgResID = newImgResID;
        this.imgCurrentResID = imgResID;
        this.imgHiliteResID = newHiliteRedID;
    }

    /**
     * SPECIAL CASE for Add Class/Add Interest
     * Has 2 items, Add Class and Add interest sharing the same icons
     * @param new_ItemName - name of Add Class
     * @param newImgResID - icon res for Add Class and Add Interest
     * @param new_ItemName2 - name for Add Interest
     * @param newHiliteRedID - highlighted icon res for Add Class and Add Interest
     */
    public NavDrawerListItem(String new_ItemName, int newImgResID,
                             String new_ItemName2, int newHiliteRedID) {
        this.ItemName = new_ItemName;
        this.ItemName2 = new_ItemName2;
        this.imgResID = newImgResID;
        this.imgResID2 = imgResID;
        this.imgCurrentResID = imgResID;
        this.imgCurrentResID2 = imgResID;
        this.imgHiliteResID  = newHiliteRedID;
        this.imgHiliteResID2 = newHiliteRedID;
        this.txtCurrColor = txtOrigColor ;
    }

    /**
     * Sets imgResID to 0, and a non-null title is what makes the adapter draw a section header.
     */
    public NavDrawerListItem(String title){
        this(null, 0);
        this.title = title;

    }

    //Getters
    public String getItemName() {
        return this.ItemName;
    }
    String getItemName2()    { return this.ItemName2;}
    int getImgResID() {
        return imgResID;
    }
    public int     getImgHiliteResID(){return imgHiliteResID;}
    int getTxtCurrentColor() { return txtCurrColor; }
    int getTxtCurrentColor2() { return txt2CurrColor; }
    //Setters
    void setTxtCurrentHiliteColor() {txtCurrColor = txtHiliteColor;}
    void setTxtCurrentHiliteColor2() {txt2CurrColor = txtHiliteColor;}
    //reset back to origianl/regular color
    void resetTxtCurrentHiliteColor() {txtCurrColor = txtOrigColor;}
    void resetTxtCurrentHiliteColor2() {txt2CurrColor = txtOrigColor;}

    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}

    public boolean isSeparator() {
        return false;
    }

    int getImgCurrentResID() {
        return imgCurrentResID;
    }

    int getImgCurrentResID2(){
        return imgCurrentResID2;
    }
    void    resetImgCurrentResID() {
        imgCurrentResID = imgResID;
    }
    void    resetImgCurrentResID2() {
        imgCurrentResID2 = imgResID2;
    }
    void    setImgCurrentHiliteResID() {imgCurrentResID=imgHiliteResID;}
    void    setImgCurrentHiliteResID2() {imgCurrentResID2=imgHiliteResID2;}

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NavDrawerListItem{");
        sb.append(ItemName);
        // The second name is appended only when non-empty. For example, names "Add Class" and "Add
        // Interest" give "NavDrawerListItem{Add Class/Add Interest}".
        if(!TextUtils.isEmpty(ItemName2)) {
            sb.append('/').append(ItemName2);
        }
        sb.append('}');
        return sb.toString();
    }
}
