/*
 * Room data-access interface for message rows, which Room implements as inserts, updates, deletes
 * and SQL queries. Messages are found by local row id, by server messageId, by the chatId column,
 * by the messageChatId column, or by session plus participant. The LiveData variants re-emit
 * whenever the message table changes, so observers see new or edited messages without querying
 * again. Each single-value IN clause behaves as a plain equality test.
 */
package com.nornetec.data.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.nornetec.data.models.Message;

import java.util.List;

@Dao
public interface MessageDao {
    /**
     * Returns the local row id that Room generated for the inserted message.
     */
    @Insert
    long insert(Message message);

    @Update
    void update(Message message);

    @Delete
    void delete(Message message);

    @Insert
    void insertAll(Message... message);

    @Delete
    void deleteAll(List<Message> messages);

    @Query("SELECT * FROM message")
    List<Message> getAll();

    @Query("SELECT * FROM message WHERE sessionId = :sessionId AND participantId IN (:participantId)")
    List<Message> getAllByParticipantId(long sessionId, long participantId);

    @Query("SELECT * FROM message WHERE sessionId = :sessionId AND participantId IN (:participantId)")
    LiveData<List<Message>> getAllByParticipantIdLive(long sessionId, long participantId);

    @Query("SELECT * FROM message WHERE chatId IN (:chatId)")
    List<Message> getAllByChatId(long chatId);

    @Query("SELECT * FROM message WHERE chatId IN (:chatId)")
    LiveData<List<Message>> getAllByChatIdLive(long chatId);

    /**
     * Filters on messageChatId, the value that Chat's constructors copy into Chat.chatId. It
     * differs from the chatId column used by getAllByChatId.
     */
    @Query("SELECT * FROM message WHERE messageChatId = :chatId")
    LiveData<List<Message>> getAllByChatOnlineIdLive(long chatId);

    @Query("SELECT * FROM message WHERE id IN (:id)")
    Message getByLocalId(long id);

    @Query("SELECT * FROM message WHERE messageId IN (:messageId)")
    Message getByOnlineId(long messageId);

    /**
     * Unread messages are rows where the boolean read column is stored as 0. They come back newest
     * first by local row id.
     */
    @Query("SELECT * FROM message WHERE chatId IN (:chatId) AND read = 0 ORDER BY id DESC")
    List<Message> getNewByChatId(long chatId);
}
