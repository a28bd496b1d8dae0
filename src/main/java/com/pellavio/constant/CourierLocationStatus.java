/*
 * Location status codes, each holding a lowercase string in value.
 */
package com.pellavio.constant;

public enum CourierLocationStatus {
  HEART_BEAT("heart_beat"),
  ON("on"),
  OFF("off"),
  ;
  public final String value;

  CourierLocationStatus(String value) {
    this.value = value;
  }

}
