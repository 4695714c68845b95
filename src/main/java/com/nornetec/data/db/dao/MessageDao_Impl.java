/*
 * Stores, changes and reads `Message` rows in a Room-managed SQLite table, translating between
 * `Message` objects and the table's 20 columns. The constructor builds three reusable statement
 * adapters (insert, delete by `id`, full-row update by `id`) on the shared `RoomDatabase`, and
 * every write method runs its adapter inside its own transaction. The plain read methods run a
 * SELECT, copy each row column by column into a new `Message`, and release the cursor and the
 * pooled query before returning. The three `LiveData` readers keep one bound query and rerun it
 * whenever the database reports that the `message` table changed, so observers get a fresh list
 * after each write made through this class or any other path Room tracks.
 */
package com.nornetec.data.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nornetec.data.models.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared without a type argument, so passing `Message` values to their
 * insert and handle methods is an unchecked call; the annotation silences those warnings.
 */
@SuppressWarnings("unchecked")
public class MessageDao_Impl implements MessageDao {
  /**
   * Room database every statement, query and transaction in this class runs against; it is also
   * the source of the invalidation tracker the live queries subscribe to.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert, so the INSERT text and binding
   * order are defined in one place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  /**
   * Deletes one row per entity, matched only on `id`; every other field of the passed `Message` is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessage;

  /**
   * Rewrites every column of the row whose `id` equals the entity's `id`, so a partly filled
   * `Message` overwrites stored values with whatever it carries, including nulls and zeros.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessage;

  /**
   * All three adapters must exist before any write method runs, which is why they are final and
   * assigned here; they keep a reference to the same database passed in.
   */
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each `insert` call binds one `Message` into the statement below and executes it once per
    // entity.
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an `id` of 0 into NULL, so a new `Message` whose id was never set
        // is stored with a NULL id and the key is left for the database to assign. A nonzero id is
        // inserted as given. `OR ABORT` makes a conflicting row (for example a duplicate id) fail
        // the statement with an exception instead of replacing the existing row.
        return "INSERT OR ABORT INTO `Message`(`id`,`chatId`,`senderId`,`sessionId`,`participantId`,`messageId`,`message`,`messageTime`,`iSeeYou`,`full`,`read`,`sent`,`status`,`messageChatId`,`messageType`,`mediaId`,`mediaUrl`,`thumbUrl`,`metaText`,`locked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Parameter positions must follow the column order in the INSERT text exactly: position 1
        // is `id`, through position 20 for `locked`. Adding a column means changing both the query
        // and this numbering.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatId());
        stmt.bindLong(3, value.getSenderId());
        stmt.bindLong(4, value.getSessionId());
        stmt.bindLong(5, value.getParticipantId());
        stmt.bindLong(6, value.getMessageId());
        // Nullable strings need an explicit `bindNull`, since binding a null string directly is
        // not accepted by the statement; the same pattern is used for positions 15, 17, 18 and 19.
        if (value.getMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage());
        }
        // Numeric fields are bound directly as longs, so `iSeeYou` and `status` are widened from
        // int to long with no conversion of meaning.
        stmt.bindLong(8, value.getMessageTime());
        stmt.bindLong(9, value.getISeeYou());
        // Booleans are stored as integers: true becomes 1 and false becomes 0. The readers below
        // turn them back with `!= 0`, so the two sides must stay in agreement.
        final int _tmp;
        _tmp = value.isFull() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSent() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // `status` is written as a plain number, and no range check is applied here.
        stmt.bindLong(13, value.getStatus());
        stmt.bindLong(14, value.getMessageChatId());
        if (value.getMessageType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessageType());
        }
        stmt.bindLong(16, value.getMediaId());
        if (value.getMediaUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMediaUrl());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumbUrl());
        }
        if (value.getMetaText() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMetaText());
        }
        // `locked` follows the same 1/0 encoding as `full`, `read` and `sent`.
        final int _tmp_3;
        _tmp_3 = value.isLocked() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
      }
    };
    // The deletion statement needs only the key, so its `bind` uses a single parameter position.
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // A `Message` whose `id` matches no row deletes nothing, and no error is raised.
        return "DELETE FROM `Message` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Only the in-memory `id` decides which row goes. A `Message` that was never inserted, or
        // was inserted without reading back its assigned id, still carries id 0 and matches no
        // stored row.
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter shares its binding layout with the insert adapter for positions 1 to 20
    // and adds a 21st parameter for the WHERE clause.
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // `SET id = ?` rewrites the key to the same value it is matched on, because positions 1
        // and 21 both take `getId()`. `OR ABORT` means a constraint violation throws and leaves
        // the row unchanged.
        return "UPDATE OR ABORT `Message` SET `id` = ?,`chatId` = ?,`senderId` = ?,`sessionId` = ?,`participantId` = ?,`messageId` = ?,`message` = ?,`messageTime` = ?,`iSeeYou` = ?,`full` = ?,`read` = ?,`sent` = ?,`status` = ?,`messageChatId` = ?,`messageType` = ?,`mediaId` = ?,`mediaUrl` = ?,`thumbUrl` = ?,`metaText` = ?,`locked` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        // Positions 1 to 20 mirror the insert binding one for one; a column added to one adapter
        // must be added to the other, with the same position.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChatId());
        stmt.bindLong(3, value.getSenderId());
        stmt.bindLong(4, value.getSessionId());
        stmt.bindLong(5, value.getParticipantId());
        stmt.bindLong(6, value.getMessageId());
        if (value.getMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage());
        }
        stmt.bindLong(8, value.getMessageTime());
        stmt.bindLong(9, value.getISeeYou());
        final int _tmp;
        _tmp = value.isFull() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isRead() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSent() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        stmt.bindLong(13, value.getStatus());
        stmt.bindLong(14, value.getMessageChatId());
        if (value.getMessageType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMessageType());
        }
        stmt.bindLong(16, value.getMediaId());
        if (value.getMediaUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getMediaUrl());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getThumbUrl());
        }
        if (value.getMetaText() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMetaText());
        }
        final int _tmp_3;
        _tmp_3 = value.isLocked() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        // Position 21 fills the `WHERE id = ?` clause. For example, a `Message` with id 42 updates
        // only the row whose id is 42; if no such row exists, the update quietly changes nothing.
        stmt.bindLong(21, value.getId());
      }
    };
  }

  /**
   * Inserts every given `Message` as a single unit: all rows are written, or none are.
   */
  @Override
  public void insertAll(final Message... messages) {
    // Opening the transaction before the adapter runs ensures a failure on, say, the third of five
    // messages rolls back the first two as well.
    __db.beginTransaction();
    try {
      // The adapter runs its INSERT once per array element, in array order. An `OR ABORT` conflict
      // on any element throws out of this call before the success flag is set.
      __insertionAdapterOfMessage.insert(messages);
      // Only after this flag is set does `endTransaction` commit. Reaching `finally` without it
      // (after an exception) rolls the whole batch back.
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, including when an exception is propagating, so the database
      // connection is never left inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Inserts one `Message` and returns the row id SQLite reports for the new row. When the
   * message's id was 0, this is the way to learn the key the database chose. The id is not written
   * back into the passed object.
   */
  @Override
  public long insert(final Message message) {
    __db.beginTransaction();
    try {
      // A conflict under `OR ABORT` throws here, so no id is returned and the transaction rolls
      // back.
      long _result = __insertionAdapterOfMessage.insertAndReturnId(message);
      __db.setTransactionSuccessful();
      // Returning inside `try` is safe for the commit: the success flag is already set, and
      // `finally` still runs `endTransaction` before the value reaches the caller.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose `id` matches the given message. The number of rows removed is discarded,
   * so callers cannot tell whether a row existed.
   */
  @Override
  public void delete(final Message message) {
    __db.beginTransaction();
    try {
      // `handle` binds the id and executes the DELETE once.
      __deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each listed message by id, all inside one transaction, so an exception partway through
   * keeps every row. An empty list runs no statement and simply commits an empty transaction.
   */
  @Override
  public void deleteAll(final List<Message> list) {
    __db.beginTransaction();
    try {
      // `handleMultiple` walks the list in order, binding and executing the DELETE for each
      // element.
      __deletionAdapterOfMessage.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all stored columns of the row matching `message.getId()` with the object's current
   * values.
   */
  @Override
  public void update(final Message message) {
    __db.beginTransaction();
    try {
      // The affected-row count returned by `handle` is dropped, so updating an id with no row
      // gives no signal to the caller.
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads the whole table into memory as new `Message` objects, in whatever order SQLite returns
   * them, since the query has no ORDER BY.
   */
  @Override
  public List<Message> getAll() {
    final String _sql = "SELECT * FROM message";
    // `acquire` takes a query object from Room's shared pool, sized for 0 bind arguments. It must
    // be handed back with `release` once the cursor is done, which the `finally` block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs outside any transaction opened here; rows are read from the cursor one at a
    // time by the loop below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop, rather than on every row.
      // `getColumnIndexOrThrow` throws `IllegalArgumentException` if the table lacks a column. The
      // `finally` block still closes the cursor and releases the statement in that case.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      // Sizing the list with the cursor's row count avoids regrowth while rows are added. An empty
      // table yields an empty list, never null.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // `moveToNext` starts before the first row, so every row, including the first, is visited
      // exactly once.
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        // Numeric columns read through Android's SQLite cursor come back as 0 when the stored
        // value is NULL, so a NULL in any long or int column arrives as 0 in the `Message`.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        // `getString` returns null for a NULL column, so null text written by the insert binding
        // round-trips unchanged.
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        // Booleans are decoded as "any nonzero is true": a stored 1 or even 2 becomes true, and
        // only 0 becomes false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _item.setFull(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _item.setSent(_tmp_2 != 0);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_3 != 0);
        _result.add(_item);
      }
      // The list holds fresh objects detached from the database; changing them has no effect until
      // they are passed back to `update`.
      return _result;
    } finally {
      // Closing the cursor before releasing the statement returns the pooled query only after
      // nothing reads through it anymore.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by its local `id` column and returns null when no row matches.
   */
  @Override
  public Message getByLocalId(final long localId) {
    // `IN (?)` with a single placeholder matches the same rows as `id = ?`.
    final String _sql = "SELECT * FROM message WHERE id IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final Message _result;
      // Only the first row is mapped. If several rows match, the rest are ignored, and which one
      // comes first is left to SQLite because the query has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _result.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _result.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _result.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _result.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _result.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _result.setFull(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _result.setSent(_tmp_2 != 0);
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _result.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _result.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _result.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _result.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _result.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _result.setLocked(_tmp_3 != 0);
      } else {
        // No match gives null rather than an empty `Message`, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one message by its `messageId` column instead of the local `id`. It uses the same
   * single-row mapping and returns null when nothing matches.
   */
  @Override
  public Message getByOnlineId(final long onlineId) {
    // `messageId` is not the column the write adapters match on, so a row found here must be
    // updated or deleted through its `id` field, which this method fills from the row.
    final String _sql = "SELECT * FROM message WHERE messageId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, onlineId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final Message _result;
      // With more than one row carrying the same `messageId`, only the first returned row is
      // mapped, and its choice depends on SQLite's scan order.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _result.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _result.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _result.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _result.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        _result.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _result.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _result.setFull(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _result.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _result.setSent(_tmp_2 != 0);
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _result.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _result.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _result.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _result.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _result.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _result.setLocked(_tmp_3 != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every message whose `chatId` equals the argument, with no ordering. An unknown chat
   * gives an empty list.
   */
  @Override
  public List<Message> getAllByChatId(final long chatId) {
    // Filters on `chatId`, not on `messageChatId`; the two are separate columns and are matched by
    // different methods in this class.
    final String _sql = "SELECT * FROM message WHERE chatId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      // Row mapping is identical to `getAll`, including the 0-for-NULL and nonzero-is-true
      // decoding rules.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _item.setFull(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _item.setSent(_tmp_2 != 0);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_3 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a `LiveData` list of the chat's messages that reloads whenever the `message` table is
   * reported changed. The query is bound once, and the same statement is reused for every reload.
   */
  @Override
  public LiveData<List<Message>> getAllByChatIdLive(final long chatId) {
    final String _sql = "SELECT * FROM message WHERE chatId IN (?)";
    // Unlike the one-shot readers, this statement is not released after a query. It stays bound
    // with `chatId` for the life of the returned `LiveData`, because every recomputation reruns
    // it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    // `ComputableLiveData` calls `compute` on a background executor the first time the `LiveData`
    // becomes active and again after each `invalidate()`, posting each result to its observers.
    return new ComputableLiveData<List<Message>>() {
      // Created lazily on the first `compute` and kept in this field. The field is what keeps the
      // observer reachable, since the tracker holds it only weakly.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message> compute() {
        // The null check ensures registration happens once, however many times `compute` reruns.
        if (_observer == null) {
          // Watches the `message` table. Any insert, update or delete on that table, for any chat,
          // triggers a reload of this list, not only changes to the bound `chatId`.
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // `invalidate()` marks the data stale and schedules `compute` to run again, so the
              // query reruns against the current table contents.
              invalidate();
            }
          };
          // A weak registration lets the tracker drop the observer once this `ComputableLiveData`
          // and its `_observer` field become unreachable, so the database does not keep abandoned
          // live queries alive.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound statement is queried on every run, so the `chatId` filter stays fixed for
        // this `LiveData`.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
          final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
          final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
          final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
          final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
          final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
          final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
          final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
          // Each computation builds a brand-new list of new `Message` objects. Observers receive a
          // fresh list per change, never an in-place update of the previous one.
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
            _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
            _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
            _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
            _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
            _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
            _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
            _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFull);
            _item.setFull(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
            _item.setSent(_tmp_2 != 0);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
            _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
            _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
            _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
            _item.setLocked(_tmp_3 != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must stay open for the next
          // recomputation, so it is not released in this block.
          _cursor.close();
        }
      }

      // The statement is returned to Room's pool only when this object is garbage-collected, since
      // no earlier point in the `LiveData`'s life is known to be its last query.
      @Override
      protected void finalize() {
        // Releasing here hands the query object back to the shared pool for reuse by later
        // `acquire` calls.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Live list of the messages matching both a `sessionId` and a `participantId`. It refreshes on
   * any change to the `message` table, in the same way as `getAllByChatIdLive`.
   */
  @Override
  public LiveData<List<Message>> getAllByParticipantIdLive(final long sessionId,
      final long participantId) {
    // Two placeholders, filled in order: position 1 is the session and position 2 the participant.
    // For example, (7, 3) selects only rows with `sessionId` 7 and `participantId` 3.
    final String _sql = "SELECT * FROM message WHERE sessionId = ? AND participantId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    // Swapping the two bind positions would silently filter session by participant id and the
    // reverse, since both are plain longs.
    _argIndex = 2;
    _statement.bindLong(_argIndex, participantId);
    // The bound statement is captured by this `ComputableLiveData` and rerun on each invalidation,
    // so both filter values stay fixed.
    return new ComputableLiveData<List<Message>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message> compute() {
        // As in the chat-id variant, the observer is registered only on the first computation and
        // kept reachable through `_observer`.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each rerun reads the current contents for the same session and participant pair.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
          final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
          final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
          final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
          final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
          final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
          final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
          final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
            _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
            _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
            _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
            _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
            _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
            _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
            _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFull);
            _item.setFull(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
            _item.setSent(_tmp_2 != 0);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
            _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
            _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
            _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
            _item.setLocked(_tmp_3 != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run while the statement stays bound for the next one.
          _cursor.close();
        }
      }

      // Returns the pooled statement once this live query is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Live list of messages whose `messageChatId` equals the argument. The filter is on
   * `messageChatId`, not on `chatId`, and the list is refreshed on any `message` table change.
   */
  @Override
  public LiveData<List<Message>> getAllByChatOnlineIdLive(final long messageChatId) {
    // Plain `= ?` here behaves the same as the `IN (?)` form the other readers use with one value.
    final String _sql = "SELECT * FROM message WHERE messageChatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageChatId);
    return new ComputableLiveData<List<Message>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Message> compute() {
        // Lazy one-time observer registration, with the same reachability rule as the other live
        // queries.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query reruns with the `messageChatId` bound when the `LiveData` was created. A
        // different id needs a new call to this method.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
          final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
          final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
          final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
          final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
          final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
          final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
          final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
          final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
          final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
          final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
          final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
          final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
          final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
          final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
          final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
          final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Message _item;
            _item = new Message();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
            _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
            _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
            _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
            _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
            _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
            _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
            _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFull);
            _item.setFull(_tmp != 0);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
            _item.setRead(_tmp_1 != 0);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
            _item.setSent(_tmp_2 != 0);
            _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
            _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
            _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
            _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
            _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
            _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
            _item.setLocked(_tmp_3 != 0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement lives as long as this live query and is released only when the object is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * One-shot version of `getAllByParticipantIdLive`: same two-column filter and same bind order,
   * but the statement is released as soon as the list is built.
   */
  @Override
  public List<Message> getAllByParticipantId(final long sessionId, final long participantId) {
    // Position 1 takes `sessionId` and position 2 `participantId`, matching the order of the
    // placeholders in the text.
    final String _sql = "SELECT * FROM message WHERE sessionId = ? AND participantId IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, participantId);
    // The result reflects the table only at this moment; later writes are not seen unless the
    // method is called again.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _item.setFull(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _item.setSent(_tmp_2 != 0);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_3 != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a chat's unread messages (`read` stored as 0), newest local id first. A chat with no
   * unread rows gives an empty list.
   */
  @Override
  public List<Message> getNewByChatId(final long chatId) {
    // `read = 0` matches only rows stored as false. A row holding any other number is treated as
    // read here and as true by the decoder below, so the two agree. `ORDER BY id DESC` puts the
    // largest id first: rows with ids 3, 7 and 5 come back as 7, 5, 3.
    final String _sql = "SELECT * FROM message WHERE chatId IN (?) AND read = 0 ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    // This is the only one-shot reader with a defined order, so callers may rely on the first
    // element having the highest id.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
      final int _cursorIndexOfSenderId = _cursor.getColumnIndexOrThrow("senderId");
      final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
      final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfMessageTime = _cursor.getColumnIndexOrThrow("messageTime");
      final int _cursorIndexOfISeeYou = _cursor.getColumnIndexOrThrow("iSeeYou");
      final int _cursorIndexOfFull = _cursor.getColumnIndexOrThrow("full");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfSent = _cursor.getColumnIndexOrThrow("sent");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfMessageChatId = _cursor.getColumnIndexOrThrow("messageChatId");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("messageType");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("mediaId");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("mediaUrl");
      final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumbUrl");
      final int _cursorIndexOfMetaText = _cursor.getColumnIndexOrThrow("metaText");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      // Every row already satisfies `read = 0`, so each returned `Message` has `read` set to
      // false.
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setChatId(_cursor.getLong(_cursorIndexOfChatId));
        _item.setSenderId(_cursor.getLong(_cursorIndexOfSenderId));
        _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _item.setParticipantId(_cursor.getLong(_cursorIndexOfParticipantId));
        _item.setMessageId(_cursor.getLong(_cursorIndexOfMessageId));
        _item.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _item.setMessageTime(_cursor.getLong(_cursorIndexOfMessageTime));
        _item.setISeeYou(_cursor.getInt(_cursorIndexOfISeeYou));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFull);
        _item.setFull(_tmp != 0);
        final int _tmp_1;
        // Decoded like every other reader, even though the WHERE clause has already fixed this
        // column to 0 for every row.
        _tmp_1 = _cursor.getInt(_cursorIndexOfRead);
        _item.setRead(_tmp_1 != 0);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSent);
        _item.setSent(_tmp_2 != 0);
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setMessageChatId(_cursor.getLong(_cursorIndexOfMessageChatId));
        _item.setMessageType(_cursor.getString(_cursorIndexOfMessageType));
        _item.setMediaId(_cursor.getLong(_cursorIndexOfMediaId));
        _item.setMediaUrl(_cursor.getString(_cursorIndexOfMediaUrl));
        _item.setThumbUrl(_cursor.getString(_cursorIndexOfThumbUrl));
        _item.setMetaText(_cursor.getString(_cursorIndexOfMetaText));
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfLocked);
        _item.setLocked(_tmp_3 != 0);
        _result.add(_item);
      }
      // An empty list, not null, when the chat has no unread messages.
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws, so
      // neither stays open past this call.
      _cursor.close();
      _statement.release();
    }
  }
}
