package com.calnorel.exception;

import android.content.Context;

import com.calnorel.ui.mainactivity.SbMainActivity;

public class SBUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
  private final Context myContext;
  private final Class<?> myActivityClass;
  private final Thread.UncaughtExceptionHandler myDefaultHandler;

  public SBUncaughtExceptionHandler(Context context, Class<?> activityClass) {
    myContext = context;
    myActivityClass = activityClass;
    myDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable exception) {
    // The process is killed directly when the activity class is SbMainActivity or a subclass. For any
    // other class the exception is passed to the previously installed default handler, if any.
    if (SbMainActivity.class.isAssignableFrom(myActivityClass)) {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    } else if (myDefaultHandler != null && myDefaultHandler != this) {
      myDefaultHandler.uncaughtException(thread, exception);
    } else {
      android.os.Process.killProcess(android.os.Process.myPid());
      System.exit(1);
    }
  }
}
