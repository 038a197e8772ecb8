package com.talriza.enrollmentshare;

public final class R {
  private R() {}
}
