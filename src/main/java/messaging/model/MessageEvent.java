/*
 * Enumerates message event kinds, each bound to a fixed integer code from 0 to 2, which
 * getNumber() hands back unchanged.
 */
package messaging.model;

import com.google.firebase.encoders.proto.ProtoEnum;

/** Event reported for a message. */
public enum MessageEvent implements ProtoEnum {
  /** Unknown event type. */
  UNKNOWN_EVENT(0),

  /** Indicates that the message was delivered. */
  MESSAGE_DELIVERED(1),

  /** Indicates that the message was opened. */
  MESSAGE_OPEN(2);

  public final int value;

  private MessageEvent(int value) {
    this.value = value;
  }

  @Override
  public final int getNumber() {
    return value;
  }
}
