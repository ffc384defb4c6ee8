/*
 * Holds one public static final int per name, each a key from 0 to 42 with no gaps, so a name can
 * be referred to by a small int instead of a string. The class has no methods or mutable state; as
 * compile-time constants, these values are copied into any code that reads them.
 */
package com.dortedex.lib.doorstation;

/**
 * Each constant is a distinct int, numbered from 0 upward in alphabetical order of the names, with
 * _all at 0. Adding or removing a name renumbers every later one. Any value stored or compared as
 * a literal, not through these constants, then points at a different name.
 */
public class BR {
  /**
   * _all sorts first because the underscore has a lower character code than any lowercase letter.
   */
  public static final int _all = 0;

  public static final int actionButtonContainerViewModel = 1;

  public static final int actionButtonViewModel = 2;

  public static final int actionButtonsShown = 3;

  public static final int buttonClickable = 4;

  public static final int buttonEnabled = 5;

  public static final int buttonSpinnerVisible = 6;

  public static final int buttonText = 7;

  /**
   * Ordering follows character codes, so uppercase sorts before lowercase: callDuration (8) and
   * callViewModel (9) precede callerName (10) because 'D' and 'V' come before 'e'.
   */
  public static final int callDuration = 8;

  public static final int callViewModel = 9;

  public static final int callerName = 10;

  public static final int closeClickListener = 11;

  public static final int credentialsOnlyPasswordFieldViewModel = 12;

  public static final int credentialsOnlyUsernameFieldViewModel = 13;

  public static final int detailsViewModel = 14;

  public static final int exportProgressViewModel = 15;

  public static final int helpFragmentViewModel = 16;

  public static final int initialPtzModeState = 17;

  public static final int isWarningVisible = 18;

  public static final int listElementViewModel = 19;

  public static final int listTitleViewModel = 20;

  public static final int liveViewModel = 21;

  public static final int mainViewModel = 22;

  public static final int multiviewViewModel = 23;

  public static final int onScreenButtonViewModel = 24;

  public static final int onScreenHeaderViewModel = 25;

  /**
   * Both onScreen names (24, 25) precede ongoingCallDurationString (26) because 'S' comes before
   * 'g'.
   */
  public static final int ongoingCallDurationString = 26;

  public static final int pageTitleViewModel = 27;

  public static final int playbackViewModel = 28;

  public static final int presetsViewModel = 29;

  public static final int ptzViewModel = 30;

  public static final int splitViewModel = 31;

  public static final int statusText = 32;

  public static final int switchSystemFragmentViewModel = 33;

  public static final int systemCreatorViewModel = 34;

  public static final int systemDiscoveryViewModel = 35;

  public static final int systemsFragmentViewModel = 36;

  public static final int titleText = 37;

  public static final int videoViewModel = 38;

  /**
   * viewModel (39) falls between videoViewModel and viewsViewModel because 'd' comes before 'w'
   * and 'M' comes before 's'.
   */
  public static final int viewModel = 39;

  public static final int viewsViewModel = 40;

  public static final int warningText = 41;

  /**
   * warningTitle holds the largest key, 42, so the 43 constants cover 0 through 42.
   */
  public static final int warningTitle = 42;
}
