package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API (JSR-120) type of the same name, which no registry
 * serves: the connection Connector.open gives for an "sms://" address. Only what the game calls
 * is declared. MicroEmulator serves no sms protocol, so on the handset opening one fails.
 */
public interface MessageConnection extends Connection {
	public static final String TEXT_MESSAGE = "text";

	/** A new message of the given type, addressed to the connection's address. */
	public Message newMessage(String type);

	public void send(Message msg) throws IOException;
}
