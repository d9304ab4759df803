package sms;

import engine.Localizer;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Manager class that takes care of SMS messages.
 *
 */
public final class SmsSender implements Runnable {

  /** SMS listener, notified about the sending results */
  private SmsListener listener;
  /** connection used for the current sending */
  private MessageConnection connection = null;
  /** address where the current sending aims at */
  private String address;
  /** message text for the current sending */
  private String text;
  /** if true then send content transliterated to Latin */
  private boolean translit;

  /** Creates a new sender, given a listener */
  public SmsSender(SmsListener listener) {
    this.listener = listener;
  }
  
  /** Sends a message */
  public final synchronized void send(String address, String text, boolean translit) {
    this.address = address;
    this.text = text;
    this.translit = translit;
    new Thread(this).start();
  }
  
  /**
   * Shares the lock with send(), so a later send() waits until this sending has finished and
   * cannot change address or text midway.
   */
  public final synchronized void run() {
    try {
      // compose the message
      connection = (MessageConnection)Connector.open("sms://" +address);
      TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
      message.setAddress("sms://" + address);
      
      listener.onSending();
      // sleep for 200ms to give time to the app owning the listener to refresh itself
      Thread.sleep(200);
      // transliterate if requested
      if (translit) {
        text = Localizer.transliterate(text).toString();
      }
      int length = text.length();
      int maxlength = translit ? 456 : 198;
      if (maxlength > 0 && length > maxlength) {
        // compute the number of parts, taking the "n/N>" prefixes into account,
        // until the count no longer changes
        int maxparts = 0;
        int previousTotal = 0;
        for (int total = length; total != previousTotal;
             total = length + ((maxparts > 1) ? ((maxparts > 9) ? maxparts * 6 - 9 : maxparts * 4) : 0)) {
          previousTotal = total;
          maxparts = total / maxlength + ((total % maxlength > 0) ? 1 : 0);
        }
        int start = 0;
        int prefixLength = (maxparts > 9) ? 4 : 3;
        for (int partnum = 1; partnum <= maxparts; partnum++) {
          // Each part's body is the limit minus its prefix; "n/N>" takes 4 chars when N is at most
          // 9, so with a limit of 198 the bodies above are 194, 194 and 12 chars.
          int end = start + maxlength - (prefixLength + (partnum > 9 ? 2 : 1));
          if (end > length) {
            end = length;
          }
          // The same message object is reused for every part, with only its payload replaced.
          message.setPayloadText(partnum + "/" + maxparts + ">" + text.substring(start, end));
          connection.send(message);
          start = end;
        }
      } else {
        message.setPayloadText(text);
        connection.send(message);
      }
      
      if (connection != null) {
        connection.close();
      }
    } catch (Exception e) {
      listener.onError();
      return;
    }
    listener.onSent();
  }
  
}
