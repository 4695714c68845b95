/*
 * Stores and reads Chat rows in one SQLite table through Room's RoomDatabase, mapping thirteen
 * columns to Chat getters on write and to setters on read. The constructor builds three statement
 * adapters once: insert, delete by id, and update by id. Every write method wraps its work in a
 * begin, mark-successful, end transaction, so an exception leaves the table as it was. Plain reads
 * take a pooled query, copy cursor rows into new Chat objects, then close the cursor and release
 * the query before returning. The LiveData variants keep their bound query for their whole life,
 * register an observer on the chat table the first time they compute, and rerun the same row
 * mapping whenever that table changes.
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
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.nornetec.data.models.Chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared with raw types, so calls such as insert(_chat) and handle(_chat)
 * pass a Chat into raw generic methods; the annotation silences those unchecked warnings across
 * the class.
 */
@SuppressWarnings("unchecked")
public class ChatDao_Impl implements ChatDao {
    /**
     * Database that every statement runs against; it also provides the transaction calls and the
     * invalidation tracker that the LiveData readers subscribe to.
     */
    private final RoomDatabase __db;

    /**
     * Prepared insert for one Chat, shared by insert and insertAll; its bind must supply values in
     * the same order as the column list in createQuery, or values land in the wrong columns.
     */
    private final EntityInsertionAdapter __insertionAdapterOfChat;

    /**
     * Deletes by id alone: every other field of the Chat passed in is ignored, so any Chat object
     * carrying a row's id removes that row.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfChat;

    /**
     * Rewrites all thirteen columns of the row whose id matches the Chat's id; a Chat with no
     * matching row changes nothing and raises no error.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfChat;

    /**
     * Only builds the adapters; no SQL runs until one of the DAO methods below uses them.
     */
    public ChatDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, so a new Chat still holding id 0
                // is written with a NULL id; for an INTEGER PRIMARY KEY column SQLite then picks
                // the next rowid. OR ABORT makes a constraint violation, such as a duplicate key,
                // throw and undo this statement.
                return "INSERT OR ABORT INTO `Chat`(`id`,`sessionId`,`participantId`,`chatId`,`nickname`,`status`,`thumb`,`lastMessageId`,`lastMessage`,`lastMessageTime`,`lastMessageType`,`newMessages`,`blocked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chat value) {
                // Parameter indexes are 1-based and follow the INSERT column list: id is parameter
                // 1 and blocked is parameter 13.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSessionId());
                stmt.bindLong(3, value.getParticipantId());
                stmt.bindLong(4, value.getChatId());
                // Each String field binds SQL NULL when absent, because bindString does not accept
                // a null value; the same pattern repeats for status, thumb, lastMessage and
                // lastMessageType.
                if (value.getNickname() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNickname());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStatus());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThumb());
                }
                // lastMessageId, lastMessageTime and newMessages are bound without a null branch,
                // unlike the String fields.
                stmt.bindLong(8, value.getLastMessageId());
                if (value.getLastMessage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLastMessage());
                }
                stmt.bindLong(10, value.getLastMessageTime());
                if (value.getLastMessageType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLastMessageType());
                }
                stmt.bindLong(12, value.getNewMessages());
                final int _tmp;
                // SQLite has no boolean type, so blocked is stored as 1 for true and 0 for false;
                // the readers below turn any non-zero value back into true.
                _tmp = value.isBlocked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
            }
        };
        this.__deletionAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Chat` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chat value) {
                // Only the key is bound, filling the single placeholder in the WHERE clause.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfChat = new EntityDeletionOrUpdateAdapter<Chat>(__db) {
            @Override
            public String createQuery() {
                // Both the SET id and the WHERE id take the Chat's id, so a row is found by its
                // current key and keeps that key; OR ABORT throws if the new values break a
                // constraint.
                return "UPDATE OR ABORT `Chat` SET `id` = ?,`sessionId` = ?,`participantId` = ?,`chatId` = ?,`nickname` = ?,`status` = ?,`thumb` = ?,`lastMessageId` = ?,`lastMessage` = ?,`lastMessageTime` = ?,`lastMessageType` = ?,`newMessages` = ?,`blocked` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Chat value) {
                // Parameters 1 to 13 mirror the insert binding exactly, one per column in the SET
                // list.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getSessionId());
                stmt.bindLong(3, value.getParticipantId());
                stmt.bindLong(4, value.getChatId());
                if (value.getNickname() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNickname());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStatus());
                }
                if (value.getThumb() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getThumb());
                }
                stmt.bindLong(8, value.getLastMessageId());
                if (value.getLastMessage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLastMessage());
                }
                stmt.bindLong(10, value.getLastMessageTime());
                if (value.getLastMessageType() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLastMessageType());
                }
                stmt.bindLong(12, value.getNewMessages());
                final int _tmp;
                _tmp = value.isBlocked() ? 1 : 0;
                stmt.bindLong(13, _tmp);
                // Parameter 14 fills the WHERE clause; left unbound it would act as NULL, which
                // equals no id, so the update would silently touch no row.
                stmt.bindLong(14, value.getId());
            }
        };
    }

    @Override
    public long insert(Chat _chat) {
        // setTransactionSuccessful is reached only if the insert returns normally, so an exception
        // skips it and endTransaction rolls the insert back before the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
            // insertAndReturnId gives the rowid of the new row, which for a Chat with id 0 is the
            // key the database chose through nullif.
            long _result = __insertionAdapterOfChat.insertAndReturnId(_chat);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All given chats go in under one transaction, so if any insert aborts, for example on a
     * duplicate key, the earlier ones from the same call are rolled back too; an empty call
     * commits nothing.
     */
    @Override
    public void insertAll(Chat... _chat) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfChat.insert(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes the row whose id equals the Chat's id; with no matching row nothing is deleted and
     * no error is raised.
     */
    @Override
    public void delete(Chat _chat) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfChat.handle(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Varargs form: each Chat's id is bound in turn to the same delete statement, all inside one
     * transaction, so a failure part way keeps every row.
     */
    @Override
    public void deleteAll(Chat... _chat) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfChat.handleMultiple(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * List form of the same operation, with identical transaction and rollback rules as the
     * varargs overload.
     */
    @Override
    public void deleteAll(List<Chat> _chat) {
        __db.beginTransaction();
        try {
            __deletionAdapterOfChat.handleMultiple(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Single update in its own transaction; the affected-row count returned by handle is
     * discarded, so a Chat that matched nothing looks the same to the caller as one that was
     * written.
     */
    @Override
    public void update(Chat _chat) {
        __db.beginTransaction();
        try {
            __updateAdapterOfChat.handle(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Updates each Chat by its id inside one transaction; if one update aborts, the updates
     * already made in this call are rolled back.
     */
    @Override
    public void updateAll(Chat... _chat) {
        __db.beginTransaction();
        try {
            __updateAdapterOfChat.handleMultiple(_chat);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every row, newest first by lastMessageTime, as a new list that is empty rather than
     * null when the table has no rows; rows with equal lastMessageTime come in an order the query
     * does not fix.
     */
    @Override
    public List<Chat> getAll() {
        // The table is written lowercase here and as `Chat` in the write statements; SQLite
        // matches table names regardless of case, so both reach the same table.
        final String _sql = "SELECT * FROM chat ORDER BY lastMessageTime DESC";
        // The second argument is the number of bind parameters, 0 here; the query object comes
        // from a shared pool and must be released, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up by name once before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException when a column is missing, so a table without one of
            // these columns fails here instead of yielding half-filled objects.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
            final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
            final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
            final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
            final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
            final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
            // getCount presizes the list to the row count so the loop never has to grow it.
            final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Chat _item;
                _item = new Chat();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                _item.setSessionId(_tmpSessionId);
                final long _tmpParticipantId;
                _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                _item.setParticipantId(_tmpParticipantId);
                final long _tmpChatId;
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                _item.setChatId(_tmpChatId);
                final String _tmpNickname;
                // Cursor.getString returns null for a SQL NULL, so a nickname stored as NULL by
                // the insert binding comes back as null.
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _item.setNickname(_tmpNickname);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item.setThumb(_tmpThumb);
                final long _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                _item.setLastMessageId(_tmpLastMessageId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                _item.setLastMessage(_tmpLastMessage);
                final long _tmpLastMessageTime;
                _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                _item.setLastMessageTime(_tmpLastMessageTime);
                final String _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                _item.setLastMessageType(_tmpLastMessageType);
                final int _tmpNewMessages;
                _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                _item.setNewMessages(_tmpNewMessages);
                final boolean _tmpBlocked;
                final int _tmp;
                // Any non-zero stored value reads as blocked, not only the 1 that the write
                // binding produces.
                _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpBlocked = _tmp != 0;
                _item.setBlocked(_tmpBlocked);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query returns to the pool, on normal return and on
            // exception alike.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query and ordering as getAll, but the result is a LiveData whose value is recomputed
     * after later changes to the chat table.
     */
    @Override
    public LiveData<List<Chat>> getAllLive() {
        final String _sql = "SELECT * FROM chat ORDER BY lastMessageTime DESC";
        // Acquired once, outside compute, and kept for the life of the returned LiveData so each
        // recomputation reruns the same query; it is released only in finalize, never after a
        // single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<Chat>>() {
            // Kept in a field because the tracker holds observers only weakly; this strong
            // reference keeps the observer alive exactly as long as the ComputableLiveData itself.
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<Chat> compute() {
                // The null check registers the observer on the first computation only; later
                // recomputations reuse it instead of adding a second registration.
                if (_observer == null) {
                    // The observer is scoped to the chat table, so changes to other tables never
                    // trigger a recomputation of this list.
                    _observer = new InvalidationTracker.Observer("chat") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // invalidate marks the current value stale and schedules compute to
                            // run again; the callback itself does no database work.
                            invalidate();
                        }
                    };
                    // A weak registration lets an abandoned LiveData, together with its observer,
                    // be garbage collected instead of being kept alive by the tracker.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // compute is run by ComputableLiveData on a background executor, so this query
                // does not block the main thread.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
                    final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
                    final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
                    final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
                    final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
                    final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
                    final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
                    final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
                    final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
                    final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
                    final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Chat _item;
                        _item = new Chat();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final long _tmpSessionId;
                        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                        _item.setSessionId(_tmpSessionId);
                        final long _tmpParticipantId;
                        _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                        _item.setParticipantId(_tmpParticipantId);
                        final long _tmpChatId;
                        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                        _item.setChatId(_tmpChatId);
                        final String _tmpNickname;
                        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                        _item.setNickname(_tmpNickname);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        _item.setThumb(_tmpThumb);
                        final long _tmpLastMessageId;
                        _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                        _item.setLastMessageId(_tmpLastMessageId);
                        final String _tmpLastMessage;
                        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                        _item.setLastMessage(_tmpLastMessage);
                        final long _tmpLastMessageTime;
                        _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                        _item.setLastMessageTime(_tmpLastMessageTime);
                        final String _tmpLastMessageType;
                        _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                        _item.setLastMessageType(_tmpLastMessageType);
                        final int _tmpNewMessages;
                        _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                        _item.setNewMessages(_tmpNewMessages);
                        final boolean _tmpBlocked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                        _tmpBlocked = _tmp != 0;
                        _item.setBlocked(_tmpBlocked);
                        _result.add(_item);
                    }
                    // A new list is built on every recomputation, so observers receive a fresh
                    // list for each change rather than a mutated old one.
                    return _result;
                } finally {
                    // Only the cursor is closed here; releasing the query would leave later
                    // recomputations without their bound statement.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the pooled query once this ComputableLiveData is garbage collected; when
                // that happens depends on the collector.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Looks up one participant's chat within one session; IN (?) with a single placeholder acts as
     * plain equality. Because rows are ordered by id descending and only the first is read,
     * duplicates resolve to the highest id: rows with ids 3 and 7 for the same pair return 7.
     * Returns null when nothing matches.
     */
    @Override
    public Chat getByParticipantId(long sessionId, long participantId) {
        final String _sql = "SELECT * FROM chat WHERE sessionId = ? AND participantId IN (?) ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // sessionId fills placeholder 1 and participantId placeholder 2, matching their order in
        // the WHERE clause; swapping the indexes would compare each value against the wrong
        // column.
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, participantId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
            final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
            final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
            final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
            final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
            final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
            final Chat _result;
            // moveToFirst is false on an empty cursor, which leads to the null branch; any rows
            // after the first are skipped.
            if(_cursor.moveToFirst()) {
                _result = new Chat();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                _result.setSessionId(_tmpSessionId);
                final long _tmpParticipantId;
                _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                _result.setParticipantId(_tmpParticipantId);
                final long _tmpChatId;
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                _result.setChatId(_tmpChatId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _result.setNickname(_tmpNickname);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _result.setThumb(_tmpThumb);
                final long _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                _result.setLastMessageId(_tmpLastMessageId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                _result.setLastMessage(_tmpLastMessage);
                final long _tmpLastMessageTime;
                _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                _result.setLastMessageTime(_tmpLastMessageTime);
                final String _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                _result.setLastMessageType(_tmpLastMessageType);
                final int _tmpNewMessages;
                _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                _result.setNewMessages(_tmpNewMessages);
                final boolean _tmpBlocked;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpBlocked = _tmp != 0;
                _result.setBlocked(_tmpBlocked);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Closing and release happen even when the column lookup or a getter throws.
            _statement.release();
        }
    }

    /**
     * Both arguments are bound once, before the LiveData exists, so it keeps tracking the same
     * session and participant; a different pair needs a new call.
     */
    @Override
    public LiveData<Chat> getByParticipantIdLive(long sessionId, long participantId) {
        final String _sql = "SELECT * FROM chat WHERE sessionId = ? AND participantId IN (?) ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, sessionId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, participantId);
        return new ComputableLiveData<Chat>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Chat compute() {
                if (_observer == null) {
                    // Watches the whole chat table, so changes to unrelated chats also trigger a
                    // requery, which then yields the same row again.
                    _observer = new InvalidationTracker.Observer("chat") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // Reruns the statement bound at creation; the highest-id rule for duplicates holds
                // on every recomputation.
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
                    final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
                    final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
                    final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
                    final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
                    final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
                    final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
                    final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
                    final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
                    final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
                    final Chat _result;
                    // The LiveData emits null whenever no row matches, for example before the chat
                    // is inserted or after it is deleted, so observers must handle a null Chat.
                    if(_cursor.moveToFirst()) {
                        _result = new Chat();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpSessionId;
                        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                        _result.setSessionId(_tmpSessionId);
                        final long _tmpParticipantId;
                        _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                        _result.setParticipantId(_tmpParticipantId);
                        final long _tmpChatId;
                        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                        _result.setChatId(_tmpChatId);
                        final String _tmpNickname;
                        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                        _result.setNickname(_tmpNickname);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _result.setStatus(_tmpStatus);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        _result.setThumb(_tmpThumb);
                        final long _tmpLastMessageId;
                        _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                        _result.setLastMessageId(_tmpLastMessageId);
                        final String _tmpLastMessage;
                        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                        _result.setLastMessage(_tmpLastMessage);
                        final long _tmpLastMessageTime;
                        _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                        _result.setLastMessageTime(_tmpLastMessageTime);
                        final String _tmpLastMessageType;
                        _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                        _result.setLastMessageType(_tmpLastMessageType);
                        final int _tmpNewMessages;
                        _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                        _result.setNewMessages(_tmpNewMessages);
                        final boolean _tmpBlocked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                        _tmpBlocked = _tmp != 0;
                        _result.setBlocked(_tmpBlocked);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed; the bound query stays alive for the next
                    // recomputation and is released in finalize.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Reads the row with the given primary-key id, the same key the delete and update statements
     * match on; returns null when no such row exists.
     */
    @Override
    public Chat getByLocalId(long id) {
        final String _sql = "SELECT * FROM chat WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
            final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
            final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
            final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
            final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
            final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
            final Chat _result;
            if(_cursor.moveToFirst()) {
                _result = new Chat();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                _result.setSessionId(_tmpSessionId);
                final long _tmpParticipantId;
                _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                _result.setParticipantId(_tmpParticipantId);
                final long _tmpChatId;
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                _result.setChatId(_tmpChatId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _result.setNickname(_tmpNickname);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _result.setThumb(_tmpThumb);
                final long _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                _result.setLastMessageId(_tmpLastMessageId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                _result.setLastMessage(_tmpLastMessage);
                final long _tmpLastMessageTime;
                _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                _result.setLastMessageTime(_tmpLastMessageTime);
                final String _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                _result.setLastMessageType(_tmpLastMessageType);
                final int _tmpNewMessages;
                _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                _result.setNewMessages(_tmpNewMessages);
                final boolean _tmpBlocked;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpBlocked = _tmp != 0;
                _result.setBlocked(_tmpBlocked);
            } else {
                // No matching row gives null rather than an empty Chat.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Matches on chatId rather than id. The query has no ORDER BY, so if several rows share a
     * chatId the one returned is whichever the cursor yields first; returns null when none match.
     */
    @Override
    public Chat getByOnlineId(long chatId) {
        final String _sql = "SELECT * FROM chat WHERE chatId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chatId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
            final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
            final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
            final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
            final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
            final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
            final Chat _result;
            if(_cursor.moveToFirst()) {
                _result = new Chat();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                _result.setSessionId(_tmpSessionId);
                final long _tmpParticipantId;
                _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                _result.setParticipantId(_tmpParticipantId);
                final long _tmpChatId;
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                _result.setChatId(_tmpChatId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _result.setNickname(_tmpNickname);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _result.setStatus(_tmpStatus);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _result.setThumb(_tmpThumb);
                final long _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                _result.setLastMessageId(_tmpLastMessageId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                _result.setLastMessage(_tmpLastMessage);
                final long _tmpLastMessageTime;
                _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                _result.setLastMessageTime(_tmpLastMessageTime);
                final String _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                _result.setLastMessageType(_tmpLastMessageType);
                final int _tmpNewMessages;
                _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                _result.setNewMessages(_tmpNewMessages);
                final boolean _tmpBlocked;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpBlocked = _tmp != 0;
                _result.setBlocked(_tmpBlocked);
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
     * LiveData form of getByOnlineId: the chatId is bound once, and the value is recomputed after
     * each change to the chat table, emitting null while no row has that chatId.
     */
    @Override
    public LiveData<Chat> getByOnlineIdLive(long chatId) {
        final String _sql = "SELECT * FROM chat WHERE chatId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, chatId);
        return new ComputableLiveData<Chat>() {
            private InvalidationTracker.Observer _observer;

            @Override
            protected Chat compute() {
                if (_observer == null) {
                    // Same lazy, one-time observer registration as the other LiveData readers.
                    _observer = new InvalidationTracker.Observer("chat") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
                    final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
                    final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
                    final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
                    final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
                    final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
                    final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
                    final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
                    final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
                    final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
                    final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
                    final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
                    final Chat _result;
                    // As in getByOnlineId, only the first row is read when several share the
                    // chatId.
                    if(_cursor.moveToFirst()) {
                        _result = new Chat();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final long _tmpSessionId;
                        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                        _result.setSessionId(_tmpSessionId);
                        final long _tmpParticipantId;
                        _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                        _result.setParticipantId(_tmpParticipantId);
                        final long _tmpChatId;
                        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                        _result.setChatId(_tmpChatId);
                        final String _tmpNickname;
                        _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                        _result.setNickname(_tmpNickname);
                        final String _tmpStatus;
                        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                        _result.setStatus(_tmpStatus);
                        final String _tmpThumb;
                        _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                        _result.setThumb(_tmpThumb);
                        final long _tmpLastMessageId;
                        _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                        _result.setLastMessageId(_tmpLastMessageId);
                        final String _tmpLastMessage;
                        _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                        _result.setLastMessage(_tmpLastMessage);
                        final long _tmpLastMessageTime;
                        _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                        _result.setLastMessageTime(_tmpLastMessageTime);
                        final String _tmpLastMessageType;
                        _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                        _result.setLastMessageType(_tmpLastMessageType);
                        final int _tmpNewMessages;
                        _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                        _result.setNewMessages(_tmpNewMessages);
                        final boolean _tmpBlocked;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                        _tmpBlocked = _tmp != 0;
                        _result.setBlocked(_tmpBlocked);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releases the query bound to this chatId once the LiveData is collected.
                _statement.release();
            }
        }.getLiveData();
    }

    /**
     * Returns every row whose chatId is in ids, built per call because the placeholder count
     * equals the list size: ids [5, 9, 12] gives IN (?,?,?) with 5, 9 and 12 bound to parameters 1
     * to 3. An empty list gives IN (), which SQLite accepts and matches no row; ids itself must
     * not be null, since size() is called on it directly.
     */
    @Override
    public List<Chat> getAllExpired(List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM chat WHERE chatId IN (");
        final int _inputSize = ids.size();
        // Appends one comma-separated ? per element, so the text and the later binding loop must
        // both follow the same size.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // No fixed parameters precede the list, so the total argument count is just the list size.
        final int _argCount = 0 + _inputSize;
        // The pooled query is sized to argCount so every placeholder written above has a slot to
        // bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Long _item : ids) {
            // A null element binds SQL NULL, which never equals a stored value in an IN test, so
            // it matches no row while the other ids still apply.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            // The index advances for every element, nulls included, keeping placeholder i paired
            // with element i of the list.
            _argIndex ++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfSessionId = _cursor.getColumnIndexOrThrow("sessionId");
            final int _cursorIndexOfParticipantId = _cursor.getColumnIndexOrThrow("participantId");
            final int _cursorIndexOfChatId = _cursor.getColumnIndexOrThrow("chatId");
            final int _cursorIndexOfNickname = _cursor.getColumnIndexOrThrow("nickname");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfThumb = _cursor.getColumnIndexOrThrow("thumb");
            final int _cursorIndexOfLastMessageId = _cursor.getColumnIndexOrThrow("lastMessageId");
            final int _cursorIndexOfLastMessage = _cursor.getColumnIndexOrThrow("lastMessage");
            final int _cursorIndexOfLastMessageTime = _cursor.getColumnIndexOrThrow("lastMessageTime");
            final int _cursorIndexOfLastMessageType = _cursor.getColumnIndexOrThrow("lastMessageType");
            final int _cursorIndexOfNewMessages = _cursor.getColumnIndexOrThrow("newMessages");
            final int _cursorIndexOfBlocked = _cursor.getColumnIndexOrThrow("blocked");
            // Duplicate ids in the input do not duplicate rows, since IN only tests membership;
            // the result order is not fixed by the query.
            final List<Chat> _result = new ArrayList<Chat>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Chat _item_1;
                _item_1 = new Chat();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_1.setId(_tmpId);
                final long _tmpSessionId;
                _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
                _item_1.setSessionId(_tmpSessionId);
                final long _tmpParticipantId;
                _tmpParticipantId = _cursor.getLong(_cursorIndexOfParticipantId);
                _item_1.setParticipantId(_tmpParticipantId);
                final long _tmpChatId;
                _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
                _item_1.setChatId(_tmpChatId);
                final String _tmpNickname;
                _tmpNickname = _cursor.getString(_cursorIndexOfNickname);
                _item_1.setNickname(_tmpNickname);
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item_1.setStatus(_tmpStatus);
                final String _tmpThumb;
                _tmpThumb = _cursor.getString(_cursorIndexOfThumb);
                _item_1.setThumb(_tmpThumb);
                final long _tmpLastMessageId;
                _tmpLastMessageId = _cursor.getLong(_cursorIndexOfLastMessageId);
                _item_1.setLastMessageId(_tmpLastMessageId);
                final String _tmpLastMessage;
                _tmpLastMessage = _cursor.getString(_cursorIndexOfLastMessage);
                _item_1.setLastMessage(_tmpLastMessage);
                final long _tmpLastMessageTime;
                _tmpLastMessageTime = _cursor.getLong(_cursorIndexOfLastMessageTime);
                _item_1.setLastMessageTime(_tmpLastMessageTime);
                final String _tmpLastMessageType;
                _tmpLastMessageType = _cursor.getString(_cursorIndexOfLastMessageType);
                _item_1.setLastMessageType(_tmpLastMessageType);
                final int _tmpNewMessages;
                _tmpNewMessages = _cursor.getInt(_cursorIndexOfNewMessages);
                _item_1.setNewMessages(_tmpNewMessages);
                final boolean _tmpBlocked;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfBlocked);
                _tmpBlocked = _tmp != 0;
                _item_1.setBlocked(_tmpBlocked);
                // Each matching row becomes its own new Chat object appended to the result list.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            // Release runs last, after the cursor is closed, so the pooled query is never reused
            // while its cursor is still open.
            _statement.release();
        }
    }

    /**
     * Deletes every row whose chatId is in ids, building one placeholder per element as
     * getAllExpired does. It compiles its own statement instead of taking one from the query pool,
     * binds all ids, then executes inside a transaction.
     */
    @Override
    public void deleteAllExpired(List<Long> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM chat WHERE chatId IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // compileStatement prepares the DELETE text built above; its placeholder count equals
        // ids.size(), which the loop below fills.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : ids) {
            if (_item == null) {
                // A null element binds NULL and deletes nothing for that slot, just as it matches
                // nothing in getAllExpired.
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Only the execution sits in the transaction; binding happens before it and changes no
        // rows.
        __db.beginTransaction();
        try {
            // Returns the number of deleted rows, which is discarded, so callers cannot tell how
            // many chats were removed; an exception here skips setTransactionSuccessful and rolls
            // the delete back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
