/*
 * Calls ChatHelper's badge methods and deleteChat on the Robolectric application and reads the
 * outcome back from SettingStore, the Room database and the broadcasts recorded by the
 * application's shadow. One test checks UnitHelper.humanReadableDuration. Room work and deleteChat
 * go through off so that they run on a worker thread.
 */
package com.nornetec.helpers;

import android.app.Application;
import android.content.Intent;

import com.nornetec.AppContext;
import com.nornetec.data.cache.SettingStore;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Message;
import com.nornetec.receivers.BadgeChangeReceiver;
import com.nornetec.receivers.NewMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The unread badge and the local chat delete, through SettingStore and the Room database; UnitHelper's durations. */
@RunWith(RobolectricTestRunner.class)
public class ChatHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> T off(Callable<T> work) throws Exception {
        // Runs the work on a new single-thread executor and waits for its value, which keeps Room
        // calls and deleteChat off the main thread.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private Intent lastBroadcast(String action) {
        // The latest recorded broadcast with the action, or null if none was sent.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    private static Message message(long chatRow, long participantId, boolean read) {
        // Builds an unsaved message in the given chat row. The session id is fixed at 7 to match
        // the chat inserted in the delete test.
        Message message = new Message();
        message.setChatId(chatRow);
        message.setSessionId(7);
        message.setParticipantId(participantId);
        message.setRead(read);
        return message;
    }

    @Test
    public void badgeCountIsStoredAndBroadcastAndNeverGoesBelowZero() {
        // Two raises add up: 2 then 3 gives 5, which is both stored and sent in the badge
        // broadcast. The default of -1 makes a missing extra fail the check.
        ChatHelper.increaseBadgeCount(app, 2);
        ChatHelper.increaseBadgeCount(app, 3);
        assertEquals(5, SettingStore.getBadgeCount(app));
        assertEquals(5, lastBroadcast(BadgeChangeReceiver.ACTION_BADGE_CHANGE).getLongExtra(BadgeChangeReceiver.BADGE_COUNT, -1));

        // Lowering 5 by 9 stops at 0 rather than reaching -4.
        ChatHelper.decreaseBadgeCount(app, 9);
        assertEquals(0, SettingStore.getBadgeCount(app));
        ChatHelper.increaseBadgeCount(app, 4);
        // Clearing after a raise to 4 resets the count to 0 and broadcasts that 0.
        ChatHelper.clearBadgeCount(app);
        assertEquals(0, SettingStore.getBadgeCount(app));
        assertEquals(0, lastBroadcast(BadgeChangeReceiver.ACTION_BADGE_CHANGE).getLongExtra(BadgeChangeReceiver.BADGE_COUNT, -1));
    }

    @Test
    public void aVoiceNoteOfAnHourOrMoreShowsItsHours() {
        // 125.7 seconds shows as 2:05, with the fraction dropped. 3725 seconds is 1 hour, 2
        // minutes and 5 seconds, so the hours field appears.
        assertEquals("2:05", UnitHelper.humanReadableDuration(125.7f));
        assertEquals("1:02:05", UnitHelper.humanReadableDuration(3725f));
    }

    @Test
    public void deleteChatRemovesTheChatWithItsMessagesAndLowersTheBadgeByItsUnread() throws Exception {
        AppDatabase db = AppContext.getAppDatabase();
        Chat chat = new Chat();
        chat.setSessionId(7);
        chat.setParticipantId(9);
        chat.setChatId(41);
        // insert returns the new row id, which is set back on the chat so that the messages can
        // refer to it.
        chat.setId(off(() -> db.chatDao().insert(chat)));
        off(() -> {
            // Three messages belong to the chat, two of them unread. A fourth sits in the next
            // chat row with participant 8 and must survive the delete.
            db.messageDao().insertAll(message(chat.getId(), 9, false), message(chat.getId(), 9, false),
                    message(chat.getId(), 9, true), message(chat.getId() + 1, 8, false));
            return null;
        });
        // The badge starts at 3, so removing the chat's two unread messages should leave 1.
        ChatHelper.increaseBadgeCount(app, 3);

        off(() -> {
            ChatHelper.deleteChat(app, chat);
            return null;
        });

        assertNull(off(() -> db.chatDao().getByOnlineId(41)));
        List<Message> left = off(() -> db.messageDao().getAll());
        assertEquals(1, left.size());
        assertEquals(8, left.get(0).getParticipantId());
        assertEquals(1, SettingStore.getBadgeCount(app));
        // The cleared broadcast names the chat's participant, 9.
        assertEquals(9, lastBroadcast(NewMessageReceiver.ACTION_MESSAGES_CLEARED).getLongExtra(NewMessageReceiver.SESSION_ID, -1));
    }
}
