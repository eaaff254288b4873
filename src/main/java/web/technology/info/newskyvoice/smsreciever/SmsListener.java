/*
 * Callback through which SmsReceiver hands over the body text of each received SMS part.
 */
package web.technology.info.newskyvoice.smsreciever;

public interface SmsListener {
    public void messageReceived(String messageText);
}
