/*
 * Holds request codes that activities pass when starting others for a result.
 */
package com.calnorel.keyconstant;

/**
 * Constants for holding key activity request codes
 */
public class Requests {  
  /**
   * The first four are not final, so they can be reassigned at runtime and cannot serve as switch
   * case labels; the final ones are compile-time constants.
   */
  public static int LOGGED_IN = 1000;
  public static int STUDY_START_FLIPPER = 1001;
  public static int STUDY_START_REVIEW_SHEET = 1002;
  public static int STUDY_START_QUIZ = 1005;
  public static final int CREATE_DECK = 1003;
  public static final int EDIT_DECK = 1004;
  public static final int CONFIRM = 1005; 
  public static final int ADD_CLASS = 1006;
  public static final int STUDY_GUIDE_INTERSTITIAL = 1007;
  public static final int AUDIO_GET_FRONT = 1008;
  public static final int AUDIO_GET_BACK = 1009;
  public static final int PRO_AWARENESS = 1010;
  public static final int SEND_MESSAGE = 1011;
  public static final int ONBOARDING_STUDENT_TEACHER = 1012;
  public static final int ONBOARDING_NONSTUDENT = 1013;
  public static final int ONBOARDING_DONE = 1014;


}
