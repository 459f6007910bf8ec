/*
 * Enumerates client platforms, each tied to an integer code from 0 to 3 that getNumber() returns.
 */
package messaging.model;

import com.google.firebase.encoders.proto.ProtoEnum;

/** Represents valid platform types for a message */
public enum PlatformType implements ProtoEnum {

  /** Unknown platform */
  UNKNOWN_OS(0),

  /** Android */
  ANDROID(1),

  /** iOS */
  IOS(2),

  /** Web */
  WEB(3);

  public final int value;

  private PlatformType(int value) {
    this.value = value;
  }

  @Override
  public final int getNumber() {
    return value;
  }
}
