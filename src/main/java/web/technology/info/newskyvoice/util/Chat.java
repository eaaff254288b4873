package web.technology.info.newskyvoice.util;

/**
 * One chat message; received_from is the message type: "1" from the user, any other from the
 * counsellor.
 */
public class Chat {

    private String user_id;
    private String message;
    private String received_from;

    public Chat(String user_id, String message, String received_from) {
        this.user_id = user_id;
        this.message = message;
        this.received_from = received_from;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Values are strings, so compare them with equals; only "1" marks the user's own message.
     */
    public String getReceived_from() {
        return received_from;
    }
}
