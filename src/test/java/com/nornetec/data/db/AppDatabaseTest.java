/*
 * Stores chats and messages through the DAOs of AppContext.getAppDatabase and checks the lookups
 * by online id, participant, chat and unread flag, that a chat built from a blocked one keeps the
 * block, and that a message built from a server ChatMessage is found under its session and sender.
 */
package com.nornetec.data.db;

import com.nornetec.AppContext;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.ChatMessage;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The checked-in Room code on real SQLite, reached the way the app reaches it (AppContext.getAppDatabase), off the
 * main thread as the app runs its queries.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {

    /**
     * Blocks on a fresh single-thread executor so each DAO call runs off the main thread, where
     * Room refuses queries by default.
     */
    private static <T> T off(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * chatRow is the chat's local row id, not its online id; the text is built from messageId so
     * each row differs.
     */
    private static Message message(long chatRow, long messageId, boolean read) {
        Message message = new Message();
        message.setChatId(chatRow);
        message.setMessageId(messageId);
        message.setMessage("text " + messageId);
        message.setRead(read);
        return message;
    }

    @Test
    public void storesAChatWithItsMessagesAndFiltersTheUnreadOnes() throws Exception {
        AppDatabase db = AppContext.getAppDatabase();
        Chat chat = new Chat();
        chat.setChatId(41);
        chat.setSessionId(7);
        chat.setParticipantId(9);
        chat.setNickname("Ana");
        // insert returns the new local row id, which links the messages below to this chat.
        long chatRow = off(() -> db.chatDao().insert(chat));
        off(() -> {
            db.messageDao().insertAll(message(chatRow, 1, true), message(chatRow, 2, false),
                    message(chatRow, 3, false), message(chatRow + 1, 4, false));
            return null;
        });

        Chat stored = off(() -> db.chatDao().getByOnlineId(41));
        assertEquals(chatRow, stored.getId());
        assertEquals("Ana", stored.getNickname());
        // 7 and 9 are the session and participant ids set on the chat above.
        assertEquals(stored.getId(), off(() -> db.chatDao().getByParticipantId(7, 9)).getId());
        assertEquals(3, off(() -> db.messageDao().getAllByChatId(chatRow)).size());

        List<Long> unread = new ArrayList<>();
        // Of chatRow's three messages only 2 and 3 are unread; the test expects them with the
        // higher id first.
        for (Message message : off(() -> db.messageDao().getNewByChatId(chatRow))) {
            unread.add(message.getMessageId());
        }
        assertEquals(Arrays.asList(3L, 2L), unread);
    }

    @Test
    public void aChatRebuiltFromABlockedOneStaysBlocked() throws Exception {
        Chat old = new Chat();
        old.setChatId(42);
        old.setParticipantId(9);
        old.setBlocked(true);
        // The rebuilt chat takes old as its source, and the test requires old's blocked flag to
        // survive the insert.
        Chat rebuilt = new Chat(message(0, 5, true), 7, old);
        long row = off(() -> AppContext.getAppDatabase().chatDao().insert(rebuilt));
        assertTrue(off(() -> AppContext.getAppDatabase().chatDao().getByLocalId(row)).isBlocked());
    }

    @Test
    public void aServerMessageIsFiledUnderTheLocalSessionAndItsSender() throws Exception {
        AppDatabase db = AppContext.getAppDatabase();
        ChatMessage fetched = new ChatMessage();
        fetched.setMessageId(6);
        fetched.setMessage("hello");
        fetched.setSender(Session.fromJson("{\"id\":9}"));
        // The 7 passed here is looked up below in the session id's place, and the sender id 9
        // comes from the sender session's id.
        off(() -> db.messageDao().insert(new Message(fetched, 7)));
        List<Message> found = off(() -> db.messageDao().getAllByParticipantId(7, 9));
        assertEquals(1, found.size());
        assertEquals(9, found.get(0).getSenderId());
    }
}
