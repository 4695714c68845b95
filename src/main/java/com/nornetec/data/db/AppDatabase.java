/*
 * Declares the Room database that holds the Chat and Message tables at schema version 3. It also
 * provides two migrations and abstract accessors for each table's data access object. Room picks a
 * migration by its start and end version. Each migration here drops both tables, which discards
 * every stored chat and message, and then recreates them with a fixed column list.
 */
package com.nornetec.data.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.support.annotation.NonNull;

import com.nornetec.data.db.dao.ChatDao;
import com.nornetec.data.db.dao.MessageDao;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;

/**
 * The version must equal the one passed to the open helper delegate in the implementing class, and
 * the tables that MIGRATION_1_3 creates must match the entity layout, because Room checks migrated
 * tables against that layout before opening.
 */
@Database(entities = {Chat.class, Message.class}, version = 3)
public abstract class AppDatabase extends RoomDatabase {

    // Takes a version-1 database to version 2 by rebuilding both tables. Its Message table has a
    // `duration` column and lacks `metaText` and `locked`, so the layout it produces is the
    // version-2 layout, not the one the current entities describe.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // DROP TABLE without IF EXISTS throws when the table is absent, which aborts the whole
            // migration.
            database.execSQL("DROP TABLE Chat");
            database.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`sessionId` INTEGER NOT NULL, `participantId` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, " +
                    "`nickname` TEXT, `status` TEXT, `thumb` TEXT, `lastMessageId` INTEGER NOT NULL, " +
                    "`lastMessage` TEXT, `lastMessageTime` INTEGER NOT NULL, `lastMessageType` TEXT, " +
                    "`newMessages` INTEGER NOT NULL, `blocked` INTEGER NOT NULL)");

            database.execSQL("DROP TABLE Message");
            database.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`chatId` INTEGER NOT NULL, `senderId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, " +
                    "`participantId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, " +
                    "`messageTime` INTEGER NOT NULL, `iSeeYou` INTEGER NOT NULL, `full` INTEGER NOT NULL, " +
                    "`read` INTEGER NOT NULL, `sent` INTEGER NOT NULL, `status` INTEGER NOT NULL, " +
                    "`messageChatId` INTEGER NOT NULL, `messageType` TEXT, `mediaId` INTEGER NOT NULL, " +
                    "`mediaUrl` TEXT, `thumbUrl` TEXT, `duration` TEXT)");
        }
    };

    // Goes straight from version 1 to the current version 3. Its two CREATE statements list the
    // same columns as the fresh-install statements, which is what lets the post-migration layout
    // check pass.
    public static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE Chat");
            database.execSQL("CREATE TABLE IF NOT EXISTS `Chat` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`sessionId` INTEGER NOT NULL, `participantId` INTEGER NOT NULL, `chatId` INTEGER NOT NULL, " +
                    "`nickname` TEXT, `status` TEXT, `thumb` TEXT, `lastMessageId` INTEGER NOT NULL, " +
                    "`lastMessage` TEXT, `lastMessageTime` INTEGER NOT NULL, `lastMessageType` TEXT, " +
                    "`newMessages` INTEGER NOT NULL, `blocked` INTEGER NOT NULL)");

            database.execSQL("DROP TABLE Message");
            database.execSQL("CREATE TABLE IF NOT EXISTS `Message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`chatId` INTEGER NOT NULL, `senderId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, " +
                    "`participantId` INTEGER NOT NULL, `messageId` INTEGER NOT NULL, `message` TEXT, " +
                    "`messageTime` INTEGER NOT NULL, `iSeeYou` INTEGER NOT NULL, `full` INTEGER NOT NULL, " +
                    "`read` INTEGER NOT NULL, `sent` INTEGER NOT NULL, `status` INTEGER NOT NULL, " +
                    "`messageChatId` INTEGER NOT NULL, `messageType` TEXT, `mediaId` INTEGER NOT NULL, " +
                    "`mediaUrl` TEXT, `thumbUrl` TEXT, `metaText` TEXT, `locked` INTEGER NOT NULL)");
        }
    };

    // Implemented by the concrete subclass, which creates the object on the first call and returns
    // that same instance on every later call.
    public abstract ChatDao chatDao();

    // Follows the same single-instance rule as chatDao().
    public abstract MessageDao messageDao();

}
