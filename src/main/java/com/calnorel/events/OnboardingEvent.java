package com.calnorel.events;

/**
 * Onboarding steps sent to the server as user activity notes and posted on the EventBus.
 */
public enum OnboardingEvent {
  SKIP_SCHOOL,
  SCHOOL_NOT_FOUND,
  ADD_SCHOOL,
  SUBMIT_SCHOOL_REQUEST,
  SKIP_CLASS,
  CLASS_NOT_FOUND,
  SUBMIT_CLASS_ADD,
  PROF_NOT_FOUND,
  ADD_CLASS,
  VIEW_SUGGESTED_CLASS,
  ADD_SUGGESTED_CLASS,
  ADD_INTEREST,
  FREE,
  STUDENT_USER,
  TEACHER_USER,
  NON_STUDENT_USER
}
