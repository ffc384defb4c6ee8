package com.dortedex.acs.database;

public final class R {
  private R() {
  }
}
