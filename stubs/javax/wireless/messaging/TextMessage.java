package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API (JSR-120) type of the same name, which no registry
 * serves: a message whose payload is text. Only what the game calls is declared.
 */
public interface TextMessage extends Message {
	public void setPayloadText(String data);
}
