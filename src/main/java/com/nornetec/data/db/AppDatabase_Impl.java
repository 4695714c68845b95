/*
 * Provides the concrete database behind the abstract declaration. It builds the SQLite open
 * helper, tracks changes to the two tables for observers, empties both tables on request, and
 * lazily creates one instance of each DAO. The open helper delegate creates the tables on a fresh
 * install and drops them when Room rebuilds the database destructively. After a migration, the
 * delegate compares each table's real columns with the expected layout and throws on any
 * difference. The DAO fields are shared between threads and guarded by double-checked locking on
 * this object.
 */
package com.nornetec.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.nornetec.data.db.dao.ChatDao;
import com.nornetec.data.db.dao.ChatDao_Impl;
import com.nornetec.data.db.dao.MessageDao;
import com.nornetec.data.db.dao.MessageDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * volatile makes a DAO assigned inside the synchronized block visible, fully constructed, to
   * threads that read the field without taking the lock.
   */
  private volatile ChatDao _chatDao;

  private volatile MessageDao _messageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 3 must match the @Database version. The two hash strings passed after
    // the delegate are what RoomOpenHelper compares with the value stored in room_master_table, so
    // it can tell whether the file's schema matches this code.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column lists must stay identical to the ones in MIGRATION_1_3 and to the
        // expectations in validateMigration, or a migrated database will fail the layout check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `participantId` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, `nickname` TEXT, `status` TEXT, `thumb` TEXT, `lastMessageId` INTEGER NOT NULL, `lastMessage` TEXT, `lastMessageTime` INTEGER NOT NULL, `lastMessageType` TEXT, `newMessages` INTEGER NOT NULL, `blocked` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `chatId` INTEGER NOT NULL, `senderId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `participantId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, `messageTime` INTEGER NOT NULL, `iSeeYou` INTEGER NOT NULL, `full` INTEGER NOT NULL, `read` INTEGER NOT NULL, `sent` INTEGER NOT NULL, `status` INTEGER NOT NULL, `messageChatId` INTEGER NOT NULL, `messageType` TEXT, `mediaId` INTEGER NOT NULL, `mediaUrl` TEXT, `thumbUrl` TEXT, `metaText` TEXT, `locked` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps room_master_table at a single row, so running
        // table creation again overwrites the hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4575b16b43bb8faf8b130f51607de423\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drop succeed even when a table was never created; both tables are
        // then recreated through createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `Chat`");
        _db.execSQL("DROP TABLE IF EXISTS `Message`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped; registered
        // callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up and before any
        // callback runs, so both see a usable database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected Chat layout. The boolean means NOT NULL, and the last number is the column's
        // position in the primary key: 1 for id, 0 for the others. The capacity 13 equals the
        // column count.
        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(13);
        _columnsChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsChat.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsChat.put("participantId", new TableInfo.Column("participantId", "INTEGER", true, 0));
        _columnsChat.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 0));
        _columnsChat.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0));
        _columnsChat.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsChat.put("thumb", new TableInfo.Column("thumb", "TEXT", false, 0));
        _columnsChat.put("lastMessageId", new TableInfo.Column("lastMessageId", "INTEGER", true, 0));
        _columnsChat.put("lastMessage", new TableInfo.Column("lastMessage", "TEXT", false, 0));
        _columnsChat.put("lastMessageTime", new TableInfo.Column("lastMessageTime", "INTEGER", true, 0));
        _columnsChat.put("lastMessageType", new TableInfo.Column("lastMessageType", "TEXT", false, 0));
        _columnsChat.put("newMessages", new TableInfo.Column("newMessages", "INTEGER", true, 0));
        _columnsChat.put("blocked", new TableInfo.Column("blocked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("Chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(_db, "Chat");
        // The comparison includes foreign keys and indices, and both expected sets are empty. If a
        // migration left out or retyped any column, for example making `blocked` nullable, the
        // layouts differ and opening fails with both layouts printed.
        if (! _infoChat.equals(_existingChat)) {
          throw new IllegalStateException("Migration didn't properly handle Chat(com.nornetec.data.models.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }
        // Expected Message layout with 20 columns. For example, a table rebuilt by MIGRATION_1_2
        // has `duration` and no `metaText` or `locked`, so it would not match here.
        final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(20);
        _columnsMessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMessage.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 0));
        _columnsMessage.put("senderId", new TableInfo.Column("senderId", "INTEGER", true, 0));
        _columnsMessage.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0));
        _columnsMessage.put("participantId", new TableInfo.Column("participantId", "INTEGER", true, 0));
        _columnsMessage.put("messageId", new TableInfo.Column("messageId", "INTEGER", true, 0));
        _columnsMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsMessage.put("messageTime", new TableInfo.Column("messageTime", "INTEGER", true, 0));
        _columnsMessage.put("iSeeYou", new TableInfo.Column("iSeeYou", "INTEGER", true, 0));
        _columnsMessage.put("full", new TableInfo.Column("full", "INTEGER", true, 0));
        _columnsMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsMessage.put("sent", new TableInfo.Column("sent", "INTEGER", true, 0));
        _columnsMessage.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsMessage.put("messageChatId", new TableInfo.Column("messageChatId", "INTEGER", true, 0));
        _columnsMessage.put("messageType", new TableInfo.Column("messageType", "TEXT", false, 0));
        _columnsMessage.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0));
        _columnsMessage.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0));
        _columnsMessage.put("thumbUrl", new TableInfo.Column("thumbUrl", "TEXT", false, 0));
        _columnsMessage.put("metaText", new TableInfo.Column("metaText", "TEXT", false, 0));
        _columnsMessage.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessage = new TableInfo("Message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
        final TableInfo _existingMessage = TableInfo.read(_db, "Message");
        if (! _infoMessage.equals(_existingMessage)) {
          throw new IllegalStateException("Migration didn't properly handle Message(com.nornetec.data.models.Message).\n"
                  + " Expected:\n" + _infoMessage + "\n"
                  + " Found:\n" + _existingMessage);
        }
      }
    }, "4575b16b43bb8faf8b130f51607de423", "1adfcd2b1424fad34c903405f02c7379");
    // The RoomOpenHelper is set as the SQLite callback, so create, upgrade and open events go
    // through the delegate above. The helper itself comes from whatever factory the configuration
    // carries.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openHelper)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these two table names are observed, so change notifications are raised only for writes
    // to Chat or Message.
    return new InvalidationTracker(this, "Chat","Message");
  }

  @Override
  public void clearAllTables() {
    // Getting the writable database can open the file and run creation or a migration before any
    // delete runs.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction makes the two deletes all-or-nothing: if either throws before
      // setTransactionSuccessful, endTransaction in the finally block rolls both back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Chat`");
      _db.execSQL("DELETE FROM `Message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public ChatDao chatDao() {
    // Once the DAO exists it is returned without locking. The second null check inside the lock
    // stops two threads that both saw null from creating separate instances.
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // Uses the same double-checked pattern as chatDao(), with its own field but the same lock
    // object.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }
}
