/*
 * Stores one conversation summary as a Room row and passes it between Android components as a
 * Parcelable. A Chat can be built from a push notification, which counts as one unread message. It
 * can also be built from a Message plus the other party's Session, or from a Message plus an
 * existing Chat whose participant details and blocked flag it keeps. The last-message fields are
 * what ChatDao sorts on to list chats. chatThread is not stored in the database but does travel
 * inside the parcel.
 */
package com.nornetec.data.models;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;

@Entity
public class Chat implements Parcelable {
    /**
     * getFullThumb prepends this prefix to relative thumbnail paths.
     */
    static final String IMAGE_BASE_URL = "https://media.example/storage/uploads/";
    /**
     * Stays 0 until Room inserts the row and generates a value. None of the data constructors set
     * it.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * The push constructor fills this from the message's getMyId. With participantId it scopes
     * lookups in ChatDao.getByParticipantId.
     */
    private long sessionId;
    private long participantId;
    /**
     * Server-side chat id, matched by ChatDao.getByOnlineId and by the expired-chat queries.
     */
    private long chatId;
    private String nickname;
    private String status;
    private String thumb;
    private long lastMessageId;
    private String lastMessage;
    /**
     * Sort key for ChatDao.getAll and getAllLive, newest first.
     */
    private long lastMessageTime;
    private String lastMessageType;
    /**
     * Unread counter: a push message starts it at 1, and a chat built from a local Message starts
     * it at 0.
     */
    private int newMessages;
    private boolean blocked;
    @Ignore
    private ChatThread chatThread;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getLastMessageType() {
        return lastMessageType;
    }

    public void setLastMessageType(String lastMessageType) {
        this.lastMessageType = lastMessageType;
    }

    public long getParticipantId() {
        return participantId;
    }

    public void setParticipantId(long participantId) {
        this.participantId = participantId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public long getChatId() {
        return chatId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumb() {
        return thumb;
    }

    /**
     * Needs a non-null thumb. A relative value such as "a.jpg" gets the base URL prepended, while
     * a value that already starts with the base URL is returned unchanged, so repeated calls never
     * double the prefix.
     */
    public String getFullThumb() {
        return thumb.startsWith(IMAGE_BASE_URL) ? thumb : IMAGE_BASE_URL + thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getNewMessages() {
        return newMessages;
    }

    public void setNewMessages(int newMessages) {
        this.newMessages = newMessages;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public ChatThread getChatThread() {
        return chatThread;
    }

    public void setChatThread(ChatThread chatThread) {
        this.chatThread = chatThread;
    }

    /**
     * Leaves every field at its default; Room and callers fill it through the setters.
     */
    public Chat() {

    }

    /**
     * Copies the sender's id, name, thumbnail, status and the last-message fields from the push
     * payload, and counts the pushed message as one unread.
     */
    public Chat(PushMessage pushMessage) {
        PushMessage.MessageObject message = pushMessage.getMessageObject();
        sessionId = pushMessage.getMyId();
        participantId = message.getSenderId();
        chatId = message.getChatId();
        nickname = message.getSenderName();
        thumb = message.getSenderThumb();
        status = message.getSenderStatus();
        lastMessageId = message.getMessageId();
        lastMessage = message.getMessage();
        lastMessageTime = message.getMessageTime();
        lastMessageType = message.getMessageType();
        newMessages = 1;
    }

    /**
     * The participant id, nickname, status and thumbnail come from the other party's Session,
     * whose default media must be non-null. The message supplies the chat id and last-message
     * fields.
     */
    public Chat(Message message, long sessionId, Session session) {
        this.sessionId = sessionId;
        chatId = message.getMessageChatId();
        participantId = session.getSessionId();
        nickname = session.getNickname();
        thumb = session.getDefaultMedia().getThumb();
        status = session.getStatus();
        lastMessageId = message.getMessageId();
        lastMessage = message.getMessage();
        lastMessageTime = message.getMessageTime();
        lastMessageType = message.getMessageType();
        newMessages = 0;
    }

    /**
     * Keeps the participant details and blocked flag from oldChat, takes the last-message fields
     * from message and resets unread to 0. id is not copied, so it stays 0 here.
     */
    public Chat(Message message, long sessionId, Chat oldChat) {
        this.sessionId = sessionId;
        chatId = message.getMessageChatId();
        participantId = oldChat.getParticipantId();
        chatId = oldChat.getChatId();
        nickname = oldChat.getNickname();
        thumb = oldChat.getThumb();
        status = oldChat.getStatus();
        blocked = oldChat.isBlocked();
        lastMessageId = message.getMessageId();
        lastMessage = message.getMessage();
        lastMessageTime = message.getMessageTime();
        lastMessageType = message.getMessageType();
        newMessages = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be written in exactly the order Chat(Parcel) reads them. The boolean goes out as
     * a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.sessionId);
        dest.writeLong(this.participantId);
        dest.writeLong(this.chatId);
        dest.writeString(this.nickname);
        dest.writeString(this.status);
        dest.writeString(this.thumb);
        dest.writeLong(this.lastMessageId);
        dest.writeString(this.lastMessage);
        dest.writeLong(this.lastMessageTime);
        dest.writeString(this.lastMessageType);
        dest.writeInt(this.newMessages);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.chatThread, flags);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Any nonzero byte means blocked.
     */
    protected Chat(Parcel in) {
        this.id = in.readLong();
        this.sessionId = in.readLong();
        this.participantId = in.readLong();
        this.chatId = in.readLong();
        this.nickname = in.readString();
        this.status = in.readString();
        this.thumb = in.readString();
        this.lastMessageId = in.readLong();
        this.lastMessage = in.readString();
        this.lastMessageTime = in.readLong();
        this.lastMessageType = in.readString();
        this.newMessages = in.readInt();
        this.blocked = in.readByte() != 0;
        this.chatThread = in.readParcelable(ChatThread.class.getClassLoader());
    }

    /**
     * The Android Parcelable mechanism uses this factory to rebuild Chat objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
