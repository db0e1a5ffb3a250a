package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test only: the "sms" protocol for MicroEmulator, whose Connector opens "sms://..." through a
 * class of this name when one is on its class path. It stays as the handset has none (opening
 * fails) until a test sets paid; then it accepts every message and records it in sent as
 * "address payload".
 */
public final class Connection implements ClosedConnection, MessageConnection {
	public static volatile boolean paid;
	public static final List<String> sent = new ArrayList<String>();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!paid)
			throw new ConnectionNotFoundException(name);
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) {
		synchronized (sent) {
			sent.add(address + " " + ((Text) message).payload);
		}
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		String payload;

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
