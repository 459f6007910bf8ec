/*
 * Enumerates message kinds with integer codes 0 to 3, returned by getNumber(), where code 0 covers
 * a type that is not recognised.
 */
package messaging.model;

import com.google.firebase.encoders.proto.ProtoEnum;

/** Represents the message type. */
public enum MessageType implements ProtoEnum {
  /** Unknown type. */
  UNKNOWN(0),

  /** Indicates a data message. */
  DATA_MESSAGE(1),

  /** Indicates a topic message. */
  TOPIC(2),

  /** Indicates a display notification. */
  DISPLAY_NOTIFICATION(3);

  public final int value;

  private MessageType(int value) {
    this.value = value;
  }

  @Override
  public final int getNumber() {
    return value;
  }
}
