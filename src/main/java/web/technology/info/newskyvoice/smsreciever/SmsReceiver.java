/*
 * Handles the incoming-SMS broadcast: each PDU in the "pdus" extra is decoded and its body passed
 * to the listener set with bindListener.
 */
package web.technology.info.newskyvoice.smsreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so one listener serves every receiver instance; a later bindListener call replaces
     * it.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus");

        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();
            String messageBody = smsMessage.getMessageBody();

            //Pass on the text to our listener.
            try {
                // With no listener bound this throws NullPointerException, which the catch prints.
                mListener.messageReceived(messageBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
