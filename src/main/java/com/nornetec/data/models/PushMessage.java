/*
 * Maps a push payload onto two nested objects that Gson fills by their serialized names.
 * MessageObject has getters only and no setters, so its values come from the parsed JSON.
 */
package com.nornetec.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat message push: the recipient's session id and the message, with its sender flattened in.
 */
public class PushMessage {
    /**
     * A long that stays 0 when the payload has no my_id.
     */
    @Expose
    @SerializedName("my_id")
    private long myId;

    /**
     * Stays null when the payload has no message key.
     */
    @Expose
    @SerializedName("message")
    private MessageObject messageObject;

    public long getMyId() {
        return myId;
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public static class MessageObject {
        @Expose
        @SerializedName("id")
        private long messageId;

        @Expose
        @SerializedName("chat_id")
        private long chatId;

        @Expose
        @SerializedName("message")
        private String message;

        @Expose
        @SerializedName("message_time")
        private long messageTime;

        @Expose
        @SerializedName("message_type")
        private String messageType;

        /**
         * Kept as the raw int. Unlike Session's elite, it has no boolean getter, so the value is
         * compared as a number.
         */
        @Expose
        @SerializedName("iseeyou")
        private int iSeeYou;

        /**
         * A JSON boolean.
         */
        @Expose
        @SerializedName("full")
        private boolean full;

        @Expose
        @SerializedName("sender_id")
        private long senderId;

        @Expose
        @SerializedName("sender_name")
        private String senderName;

        @Expose
        @SerializedName("sender_thumb")
        private String senderThumb;

        @Expose
        @SerializedName("sender_status")
        private String senderStatus;

        /**
         * A full Media nested in the message, read with Media's own JSON names; null for messages
         * without one.
         */
        @Expose
        @SerializedName("media")
        private Media media;

        public long getMessageId() {
            return messageId;
        }

        public long getChatId() {
            return chatId;
        }

        public String getMessage() {
            return message;
        }

        public long getMessageTime() {
            return messageTime;
        }

        public String getMessageType() {
            return messageType;
        }

        /**
         * Returns the raw iseeyou int unchanged.
         */
        public int getiSeeYou() {
            return iSeeYou;
        }

        public boolean isFull() {
            // Filled from a JSON true or false.
            return full;
        }

        public long getSenderId() {
            return senderId;
        }

        public String getSenderName() {
            return senderName;
        }

        public String getSenderThumb() {
            return senderThumb;
        }

        public String getSenderStatus() {
            return senderStatus;
        }

        public Media getMedia() {
            return media;
        }
    }
}
