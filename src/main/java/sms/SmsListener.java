package sms;

/**
 * An object notified about the progress of an SMS sending.
 * Only one instance of this interface can be associated with an instance of SmsSender.
 */
public interface SmsListener {
    /** Sending has started */
    public void onSending();
    /** Sending has finished successfully */
    public void onSent();
    /** Sending has failed */
    public void onError();
}
