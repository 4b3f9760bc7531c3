package com.calnorel.exception;

import android.content.Context;

import com.calnorel.ui.mainactivity.SbMainActivity;

public class SBUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private final Context myContext;
  private final Class<?> myActivityClass;

  public SBUncaughtExceptionHandler(Context context, Class<?> activityClass) {
    myContext = context;
    myActivityClass = activityClass;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    // The process is killed only when the activity class is SbMainActivity or a subclass. For any
    // other class this handler does nothing with the exception.
    if (SbMainActivity.class.isAssignableFrom(myActivityClass)) {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
  }
}
