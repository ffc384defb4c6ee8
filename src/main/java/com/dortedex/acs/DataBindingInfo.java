/*
 * Declares an empty public class whose unused-code warnings are suppressed.
 */
package com.dortedex.acs;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
