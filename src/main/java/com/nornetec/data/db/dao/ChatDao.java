/*
 * Room data-access interface for the chat table: Room generates the implementation, and each
 * annotated method becomes an insert, update, delete or SQL query over Chat rows. A chat can be
 * found by its local row id, by its server-side chatId, or by the local session plus the other
 * participant. The list queries return the newest conversation first, ordered by lastMessageTime.
 * The LiveData variants re-emit whenever the table changes, while the plain variants return a
 * one-off result.
 */
package com.nornetec.data.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.nornetec.data.models.Chat;

import java.util.List;

@Dao
public interface ChatDao {
    @Insert
    long insert(Chat chat);

    @Update
    void update(Chat chat);

    @Query("SELECT * FROM chat ORDER BY lastMessageTime DESC")
    List<Chat> getAll();

    @Query("SELECT * FROM chat ORDER BY lastMessageTime DESC")
    LiveData<List<Chat>> getAllLive();

    @Query("SELECT * FROM chat WHERE id = :id")
    Chat getByLocalId(long id);

    @Query("SELECT * FROM chat WHERE chatId = :chatId")
    Chat getByOnlineId(long chatId);

    /**
     * If several rows match, ORDER BY id DESC makes the single returned Chat the most recently
     * inserted one. The IN with one bound value acts as an equality test.
     */
    @Query("SELECT * FROM chat WHERE sessionId = :sessionId AND participantId IN (:participantId) ORDER BY id DESC")
    Chat getByParticipantId(long sessionId, long participantId);

    @Query("SELECT * FROM chat WHERE sessionId = :sessionId AND participantId IN (:participantId) ORDER BY id DESC")
    LiveData<Chat> getByParticipantIdLive(long sessionId, long participantId);

    @Query("SELECT * FROM chat WHERE chatId = :chatId")
    LiveData<Chat> getByOnlineIdLive(long chatId);

    @Delete
    void delete(Chat chat);

    @Insert
    void insertAll(Chat... chats);

    @Delete
    void deleteAll(Chat... chats);

    @Delete
    void deleteAll(List<Chat> chats);

    @Update
    void updateAll(Chat... chats);

    /**
     * Selects the chats whose server chatId is in the given list, so they can be read before
     * deleteAllExpired removes the same set.
     */
    @Query("SELECT * FROM chat WHERE chatId IN (:expiredChatIds)")
    List<Chat> getAllExpired(List<Long> expiredChatIds);

    @Query("DELETE FROM chat WHERE chatId IN (:expiredChatIds)")
    void deleteAllExpired(List<Long> expiredChatIds);
}
