/*
 * Stand-in for the SMS network, which cannot be had here: MicroEmulator's own "sms" connection
 * does nothing. MicroEmulator looks this class up for "sms://" addresses; send() delivers each
 * message by printing "sms to NUMBER: TEXT" on standard output. Compiled for the tests and the
 * run only, never into the MIDlet jar.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public Message newMessage(String type, String address) {
		return null;
	}

	public int numberOfSegments(Message message) {
		return 0;
	}

	public Message receive() {
		return null;
	}

	public void send(Message message) {
		String address = message.getAddress();
		System.out.println("sms to " + address.substring(address.indexOf("://") + 3) + ": "
				+ ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) {
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}

		public Date getTimestamp() {
			return null;
		}
	}
}
