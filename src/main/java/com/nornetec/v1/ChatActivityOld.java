/*
 * Shows one chat between the stored session and a participant, backed by a Room database and a
 * remote API. onCreate reads a Chat or participant Session from the intent, fills the header and,
 * when the chat already has an online id, starts a sync loop that mHandler reposts every 20
 * seconds. onResume resolves the ids, attaches a LiveData observer to the message list and marks
 * new messages read on a worker thread. Sending stores the chat and message locally with a sending
 * status first; MessageCallback later rewrites that row as sent or failed. A handshaked chat
 * thread from sync drives a per-second countdown that deletes the chat and closes the screen at
 * zero.
 */
package com.nornetec.v1;

import android.app.NotificationManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.AppContext;
import com.nornetec.BaseActivity;
import com.nornetec.ParticipantActivity;
import com.nornetec.PreviewActivity;
import com.nornetec.R;
import com.nornetec.adapters.MessagesRecyclerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.ChatMessage;
import com.nornetec.data.models.ChatThread;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.utils.ArithmeticUtils;
import com.rw.keyboardlistener.KeyboardUtils;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import ru.whalemare.sheetmenu.SheetMenu;

/**
 * Also the click listener of its own MessagesRecyclerAdapter: a tap on a failed message resends
 * it, and a long press offers to delete it.
 */
public class ChatActivityOld extends BaseActivity implements
        MessagesRecyclerAdapter.ItemClickListener {

    /**
     * Created with the activity on the main thread, so the sync and countdown runnables posted
     * here run on the UI thread and may touch views directly. onDestroy clears every callback on
     * it.
     */
    protected Handler mHandler = new Handler();

    /**
     * Filled in with the local chat row id (Chat.getId()), not the online chat id. For example,
     * local id 42 gives "UPDATE message SET read=1 WHERE chatId=42".
     */
    private static final String SQL_SET_READ = "UPDATE message SET read=1 WHERE chatId=%d";

    /**
     * Visible only while a sync request is in flight; sync() shows it and both sync callbacks hide
     * it again.
     */
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.nickname)
    protected AppCompatTextView mNicknameView;
    @BindView(R.id.status)
    protected AppCompatTextView mStatusView;
    @BindView(R.id.image)
    protected CircularImageView mImageView;

    @BindView(R.id.message)
    protected AppCompatEditText mMessageView;

    /**
     * Sends the typed text; an empty field sends nothing.
     */
    @BindView(R.id.send)
    protected AppCompatTextView mSendView;

    /**
     * Sends the fixed i_see_you string with the iSeeYou flag set, whatever the input field holds.
     */
    @BindView(R.id.eye)
    protected AppCompatImageButton mEyeView;

    @BindView(R.id.send_progress)
    protected ProgressBar mSendProgress;

    @BindView(R.id.eye_progress)
    protected ProgressBar mEyeProgress;

    // DATA
    private MessagesRecyclerAdapter mRecyclerAdapter;
    /**
     * Shared by setUp, which attaches it, and by the keyboard listener, which scrolls it.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * mSessionId is the logged-in session read from DataStore. mParticipantId is the other side,
     * taken from whichever chat or participant object loadParticipants finds first; it stays 0
     * until one is found.
     */
    private long mSessionId, mParticipantId;
    /**
     * mChat is the current database row; loadChat replaces it with a fresh object and may set it
     * to null. mChatBuffer is a copy taken at set points (intent, first insert, block change,
     * message delete, sync). The header menu, thumbnail preview and countdown read mChatBuffer, so
     * they still have data when a lookup misses.
     */
    private Chat mChat,mChatBuffer;
    /**
     * mSession is the own session from DataStore. mParticipant comes from the intent, from
     * restored state, or from the last synced chat thread.
     */
    private Session mSession, mParticipant;

    /**
     * Used by the countdown. For example, 3724 seconds is shown as "01 Hrs 02 Min 04 Sec". From
     * 100 hours up, the hour field widens to three digits.
     */
    private static final String FORMAT = "%02d Hrs %02d Min %02d Sec";


    /**
     * Views are bound before setUp, because setUp writes into them and attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // bind views
        ButterKnife.bind(this);

        // The header is drawn by the bound nickname, status and image views, so the bar's own
        // title and home affordances are turned off.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs only once per creation. State restored later by onRestoreInstanceState overwrites
        // mChat and mParticipant but not what setUp drew.
        setUp();

        // check version
        checkVersion();
    }

    /**
     * The participant id comes from mChat, then mChatBuffer, then mParticipant, in that order.
     * With no stored session, the ids are left unchanged. The dialog shown here ends the activity
     * on both OK and dismiss.
     */
    private void loadParticipants() {
        // get session from data store
        mSession = DataStore.getSession(this);

        if (mSession == null) {
            final AlertDialog.Builder builder = alert(
                    this,
                    getString(R.string.app_name),
                    getString(R.string.session_expired)
            );
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            // Also reached from worker threads, so the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });

            return;
        }

        // get required IDs
        mSessionId = mSession.getSessionId();
        if (mChat != null) {
            mParticipantId = mChat.getParticipantId();
        } else if (mChatBuffer != null) {
            mParticipantId = mChatBuffer.getParticipantId();
        } else if (mParticipant != null) {
            mParticipantId = mParticipant.getSessionId();
        }
    }





    /**
     * attemptLoad runs before setChatScreenOn, so the flag is raised with the session and
     * participant ids just resolved. It runs on every resume, but the observer is attached only
     * once, because mChatData stays set.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // attemptLoad to load participant objects
        attemptLoad();

        // consider chat screen on
        AppContext.setChatScreenOn(this, true, mSessionId, mParticipantId);
    }

    /**
     * Lowers the flag with the same ids that onResume passed.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // consider chat screen off
        AppContext.setChatScreenOn(this, false, mSessionId, mParticipantId);
    }

    /**
     * Only mChat and mParticipant are saved; mChatBuffer is rebuilt from the intent by setUp after
     * a recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save objects
        if (mChat != null) {
            outState.putParcelable(BundleExtra.EXTRA_OBJECT1, mChat);
        }
        if (mParticipant != null) {
            outState.putParcelable(BundleExtra.EXTRA_OBJECT2, mParticipant);
        }
    }

    /**
     * Android calls this after onCreate and before onResume, so the restored objects replace the
     * intent's objects before attemptLoad reads them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore objects
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT1)) {
            mChat = savedInstanceState.getParcelable(BundleExtra.EXTRA_OBJECT1);
        }
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT2)) {
            mParticipant = savedInstanceState.getParcelable(BundleExtra.EXTRA_OBJECT2);
        }
    }

    private AppDatabase mAppDatabase;

    /**
     * Precondition: the intent carries a Chat, a participant Session, or both; the header code
     * dereferences mParticipant when no Chat is given. Sync starts only for a chat whose online id
     * is above 0. A new conversation has no sync until the screen is created again with a synced
     * chat.
     */
    private void setUp() {
        // get database
        mAppDatabase = AppContext.getAppDatabase();

        // get intent data
        mChat = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT1);
        mParticipant = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT2);

        // Keeps the intent's chat in mChatBuffer even if a later loadChat sets mChat to null.
        if(mChat!=null){
            mChatBuffer=mChat;
        }
        if(mChat != null && mChat.getChatId()>0){
            startSync();
        }

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);


        // set our new linear layout manager to recycler view
        mRecyclerView.setLayoutManager(mLayoutManager);




        // general info
        String nickname = mChat == null ? mParticipant.getNickname() : mChat.getNickname();
        String status = mChat == null ? mParticipant.getStatus() : mChat.getStatus();
        String thumb = mChat == null ?
                mParticipant.getDefaultMedia().getThumb() : mChat.getFullThumb();

        // set info
        mNicknameView.setText(nickname);
        // Status stays hidden until the countdown runnable first writes a remaining time into it.
        mStatusView.setVisibility(View.GONE);

        // load profile picture
        Glide.with(this)
                .load(thumb)
                .placeholder(R.drawable.bg_grey_circle)
                .animate(android.R.anim.fade_in)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);

        // set send button
        mSendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(false);
            }
        });

        // set I-see-you button
        mEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(true);
            }
        });

        // check for keyboard toggle
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                Log.d("keyboard", "keyboard visible: " + isVisible);

                // The keyboard can open before the first LiveData delivery has created the
                // adapter, so both are checked before scrolling.
                if (isVisible && mRecyclerView != null && mRecyclerAdapter != null) {
                    doIn(new Runnable() {
                        @Override
                        public void run() {
                            // A scroll failure here is only logged, so it cannot crash the
                            // keyboard callback.
                            try {
                                mRecyclerView.scrollToPosition(mRecyclerAdapter.getItemCount() - 1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 150);
                }
            }
        });
    }






    /**
     * Runs database queries, so callers use background threads. With no chat, or one with no
     * online id yet, it looks up by session and participant, otherwise by online chat id. A miss
     * leaves mChat null.
     */
    private void loadChat() {
        // load chat
        if (mChat == null || mChat.getChatId() == 0) {
            // Without a known online id the row is found by the session and participant pair; with
            // one, it is found by that id. Either query may return null.
            mChat = mAppDatabase.chatDao().getByParticipantId(mSessionId, mParticipantId);
        } else {
            mChat = mAppDatabase.chatDao().getByOnlineId(mChat.getChatId());
        }
    }

    /**
     * Assigned once by setUpObserver and reset only by MessageCallback, when a new chat receives
     * its online id and the query has to be rekeyed.
     */
    private LiveData<List<Message>> mChatData;

    /**
     * Each delivery builds a new adapter over the full list instead of updating the old one, then
     * jumps to the last item. It then clears the chat's new-message counter on a background
     * thread. Messages that arrive while the screen is showing therefore do not raise the chat's
     * unread counter.
     */
    private Observer<List<Message>> mMessageObserver = new Observer<List<Message>>() {
        @Override
        public void onChanged(@Nullable List<Message> messages) {
            mRecyclerAdapter = new MessagesRecyclerAdapter(ChatActivityOld.this, messages);
            mRecyclerAdapter.setClickListener(ChatActivityOld.this);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mRecyclerView.scrollToPosition(mRecyclerAdapter.getItemCount() - 1);

            loadParticipants();

            // Runs off the main thread because Room queries are rejected on it by default.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    loadChat();

                    if (mChat != null) {
                        mChat.setNewMessages(0);
                        mAppDatabase.chatDao().updateAll(mChat);
                    }
                }
            });
        }
    };

    /**
     * Attaches at most once. It keys the query by the online chat id when one exists, otherwise by
     * session and participant. observeForever ignores the lifecycle, so the removeObserver call in
     * onDestroy is what stops deliveries.
     */
    private void setUpObserver() {
        if (mChatData == null) {
            if (mChat != null && mChat.getChatId() != 0) {
                mChatData = mAppDatabase.messageDao().getAllByChatOnlineIdLive(mChat.getChatId());
                mChatData.observeForever(mMessageObserver);
            } else {
                mChatData = mAppDatabase.messageDao().getAllByParticipantIdLive(mSessionId, mParticipantId);
                mChatData.observeForever(mMessageObserver);
            }
        }
    }

    /**
     * loadParticipants must run first: the participant-keyed query in setUpObserver and the worker
     * below both use mSessionId and mParticipantId.
     */
    private void attemptLoad() {
        loadParticipants();

        // observe chat live data
        setUpObserver();

        // read any new messages
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker resets the chat's counter, counts its new messages, marks them read,
                // cancels the participant's notification, broadcasts that messages were cleared,
                // and lowers the app badge by the count.
                loadChat();

                if (mChat != null) {
                    mChat.setNewMessages(0);
                    mAppDatabase.chatDao().updateAll(mChat);

                    // get new messages
                    List<Message> newMessages = mAppDatabase.messageDao()
                            .getNewByChatId(mChat.getId());

                    // new messages count
                    int newCount = newMessages != null ? newMessages.size() : 0;

                    // set messages as read
                    SupportSQLiteStatement statement = mAppDatabase.compileStatement(String.format(
                            Locale.getDefault(), SQL_SET_READ, mChat.getId()));
                    statement.execute();
                    try {
                        statement.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }

                    // cancel notification if any
                    NotificationManager manager = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    // The notification id is the participant id narrowed to an int, so it must
                    // match the id used when the notification was posted.
                    manager.cancel(ArithmeticUtils.safeLongToInt(mParticipantId));

                    // notify app broadcast
                    NewMessageReceiver.sendBroadcast(ChatActivityOld.this, NewMessageReceiver.ACTION_MESSAGES_CLEARED, mParticipantId);

                    // With no new messages the badge is left alone.
                    if (newCount > 0) {
                        // perform an update
                        ChatHelper.decreaseBadgeCount(ChatActivityOld.this, newCount);
                    }
                }
            }
        }).start();
    }

    /**
     * Removes both the countdown and any pending sync post. API answers still in flight can arrive
     * afterwards; scheduleSync and startCountdown check isDestroyed for that case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopCountdown();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mChatData != null) {
            mChatData.removeObserver(mMessageObserver);
        }
    }

    /**
     * The input is cleared at once on the UI thread. The database and network work then runs on a
     * new thread: a chat row is created when none exists, the message is stored as sending, and
     * the API call carries its local row id.
     */
    private void sendMessage(final boolean iSeeYou) {
        final String text;
        if (!iSeeYou) {
            text = mMessageView.getText().toString();
            // Blank typed text returns without clearing the field or storing anything.
            if (TextUtils.isEmpty(text)) {
                return;
            }
        } else {
            text = getString(R.string.i_see_you);
        }

        // clear input
        mMessageView.setText("");

        // create a message object
        final Message message = new Message();
        // Message time is in whole seconds since the epoch. The server time replaces it when the
        // send succeeds.
        message.setMessageTime(System.currentTimeMillis() / 1000L);
        message.setMessage(text);
        message.setISeeYou(iSeeYou ? 1 : 0);
        message.setSenderId(mSessionId);
        message.setSessionId(mSessionId);
        message.setParticipantId(mParticipantId);
        // Stored as an own, read, outgoing message. STATUS_SENDING holds until MessageCallback
        // writes sent or error.
        message.setFull(true);
        message.setSent(true);
        message.setRead(true);
        message.setStatus(Message.STATUS_SENDING);
        message.setMessageType(Message.TYPE_TEXT);
        // Online chat id, 0 while the chat has never been confirmed by the server; MessageCallback
        // writes the server's value later.
        message.setMessageChatId(mChat != null ? mChat.getChatId() : 0);

        // save message locally
        new Thread(new Runnable() {
            @Override
            public void run() {
                // load participant and chat
                loadParticipants();
                // Ids are refreshed first, because a missing chat is looked up by session and
                // participant.
                if (mChat == null) loadChat();

                // This is the local row id that links the message to its chat, not the online id.
                long chatId = mChat == null ? 0 : mChat.getId();

                // Builds the first chat row from the buffered chat or else the participant. The id
                // that insert returns is written back, so later updates hit the same row.
                if (mChat == null) {
                    if(mChatBuffer!=null) {
                        mChat = new Chat(message, mSessionId, mChatBuffer);
                    } else if (mParticipant != null) {
                        mChat = new Chat(message, mSessionId, mParticipant);
                    }
                    mChat.setId(mAppDatabase.chatDao().insert(mChat));
                    mChatBuffer=mChat;
                    chatId = mChat.getId();
                }
                // The chat summary is updated before the message insert, so the chat row already
                // shows the new text.
                mChat.setLastMessage(message.getMessage());
                mChat.setLastMessageId(message.getMessageId());
                mChat.setLastMessageTime(message.getMessageTime());
                mAppDatabase.chatDao().updateAll(mChat);
                message.setChatId(chatId);

                // save the message
                final long localId = mAppDatabase.messageDao().insert(message);

                // make api request
                Call<ChatMessage> call = AppContext.getApiService(ChatActivityOld.this).sendMessage(AuthStore.getAccessToken(ChatActivityOld.this), mParticipantId, text, iSeeYou ? 1 : 0, mChat.getChatId());
                call.enqueue(new MessageCallback(localId));
            }
        }).start();
    }

    /**
     * Reuses the stored row and its local id instead of inserting a copy, so a retried message
     * stays in place in the list. The online chat id comes from mChat at send time, not from the
     * message.
     */
    private void resendMessage(final Message message) {
        final long localId = message.getId();
        final long participantId = message.getParticipantId();
        final String msgText = message.getMessage();
        final int iSeeYou = message.getISeeYou();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // save message locally as sending
                message.setStatus(Message.STATUS_SENDING);
                mAppDatabase.messageDao().update(message);

                // make api request
                Call<ChatMessage> call = AppContext.getApiService(ChatActivityOld.this).sendMessage(
                        AuthStore.getAccessToken(ChatActivityOld.this),
                        participantId,
                        msgText,
                        iSeeYou,
                        mChat.getChatId());
                call.enqueue(new MessageCallback(localId));
            }
        }).start();
    }

    /**
     * action 1 blocks and 0 unblocks, as the success text chooses. On a request failure the
     * snackbar's retry repeats the call with the same arguments; any other failure offers only OK.
     */
    private void block(final long sessionId, final int action) {
        // show a loading
        showLoading();

        // call api
        AppContext.getApiService(this).block(
                AuthStore.getAccessToken(this),
                sessionId,
                action
        ).enqueue(new ApiCallback<ApiSuccess>() {
            @Override
            public void success(ApiSuccess success, Response<ApiSuccess> response) {
                // Exceptions from hiding the loader or showing the snackbar are swallowed, so the
                // callback never throws.
                try {
                    // hide loading
                    hideLoading();

                    int msg = action == 1 ? R.string.chat_blocked : R.string.chat_unblocked;

                    Snackbar.make(mRecyclerView, msg, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                } catch (Exception ex) {
                }
            }

            @Override
            public void failure(boolean requestFailed, String errorMessage, String errorStack) {
                try {
                    // hide loading
                    hideLoading();

                    if (requestFailed) {
                        Snackbar.make(mRecyclerView, errorMessage, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        block(sessionId, action);
                                    }
                                })
                                .show();
                    } else {
                        Snackbar.make(mRecyclerView, errorMessage, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                    }
                } catch (Exception ex) {
                }

            }
        });
    }

    /**
     * Ids are refreshed before the menu opens, because every action uses mParticipantId. The
     * blocked flag of mChatBuffer picks the menu variant and the block action's direction.
     */
    @OnClick(R.id.more)
    public void onMoreClick() {
        loadParticipants();

        SheetMenu.with(this)
                .setMenu(mChatBuffer != null && mChatBuffer.isBlocked() ? R.menu.menu_chat_prime : R.menu.menu_chat)
                .setAutoCancel(true)
                .setClick(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_block:
                                // Passes 0 when the buffered chat is blocked and 1 otherwise, so
                                // the same item toggles.
                                ChatHelper.block(
                                        ChatActivityOld.this,
                                        findViewById(R.id.content),
                                        mParticipantId, mChatBuffer !=null && mChatBuffer.isBlocked() ? 0 : 1,
                                        new ApiCallback<ApiSuccess>() {
                                            @Override
                                            public void success(ApiSuccess success, Response<ApiSuccess> response) {
                                                // Reloads the chat from the database and copies it
                                                // to mChatBuffer; that copy's blocked flag drives
                                                // the next menu and toggle.
                                                loadChat();
                                                mChatBuffer = mChat;
                                            }

                                            @Override
                                            public void failure(boolean requestFailed, String errorMessage, String errorStack) {
                                            }
                                        });
                                break;
                            case R.id.action_report:
                                // get reasons
                                ChatHelper.getReportReasons(ChatActivityOld.this, findViewById(R.id.content),
                                        mParticipantId);
                                break;
                            // On a background thread, in order: delete the chat row; count its new
                            // messages by local id (the messages still exist); lower the badge and
                            // cancel the notification if any; delete every message of the session
                            // and participant pair; then finish and broadcast on the UI thread.
                            case R.id.action_delete:
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // delete chat
                                        loadChat();
                                        if (mChat != null) {
                                            mAppDatabase.chatDao().delete(mChat);

                                            // get unread messages
                                            List<Message> newMessages = mAppDatabase.messageDao()
                                                    .getNewByChatId(mChat.getId());

                                            // new messages count
                                            int newCount = newMessages != null ? newMessages.size() : 0;

                                            if (newCount > 0) {
                                                // perform an update
                                                ChatHelper.decreaseBadgeCount(ChatActivityOld.this, newCount);

                                                // cancel notification
                                                NotificationManager manager = (NotificationManager) getSystemService(
                                                        Context.NOTIFICATION_SERVICE);
                                                manager.cancel(ArithmeticUtils.safeLongToInt(mParticipantId));
                                            }
                                        }

                                        // delete messages
                                        List<Message> messages = mAppDatabase.messageDao()
                                                .getAllByParticipantId(mSessionId, mParticipantId);
                                        mAppDatabase.messageDao().deleteAll(messages);

                                        // close activity
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();

                                                // notify app broadcast
                                                NewMessageReceiver.sendBroadcast(ChatActivityOld.this, NewMessageReceiver.ACTION_MESSAGES_CLEARED, mParticipantId);
                                            }
                                        });
                                    }
                                }).start();
                                break;
                        }
                        // Returns false for every item, including ones not matched by the switch.
                        return false;
                    }
                })
                .show();
    }


    /**
     * Opens the participant screen when a participant object is known (from the intent, restored
     * state or a sync). Otherwise it previews the buffered chat's thumbnail, passing the same URL
     * as both image and thumb.
     */
    @OnClick(R.id.content)
    public void onParticipantClick() {
        if (mParticipant != null) {
            // open participant activity
            Intent intent = new Intent(this, ParticipantActivity.class);
            intent.putExtra(BundleExtra.EXTRA_OBJECT1, mParticipant);
            intent.putExtra(BundleExtra.EXTRA_BOOLEAN1, false);
            startActivity(intent);
        } else if (mChatBuffer != null) {
            String thumb = mChatBuffer.getFullThumb();
            String type = "image";
            String url = mChatBuffer.getFullThumb();

            // open image preview activity
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra(BundleExtra.EXTRA_TEXT1, url);
            intent.putExtra(BundleExtra.EXTRA_TEXT2, type);
            intent.putExtra(BundleExtra.EXTRA_TEXT3, thumb);
            startActivity(intent);
        }
    }

    /**
     * Only failed messages react to a tap; any other status does nothing.
     */
    @Override
    public void onItemClick(View view, int position, Message message) {
        if (message.getStatus() == Message.STATUS_ERROR) {
            // resend message
            resendMessage(message);
        }
    }

    /**
     * Returning true consumes the long press. The delete runs on a background thread and touches
     * only the message's own chat.
     */
    @Override
    public boolean onLongClick(View view, int position, final Message message) {
        // offer to delete the message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{
                getString(R.string.delete_message)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is taken before the delete. A count of 1 means the removed
                            // message was the chat's only one, so the chat row goes too and mChat
                            // is cleared. For example, with 3 messages one is deleted, 2 remain,
                            // and the last of those becomes the summary.
                            int count = mAppDatabase.messageDao()
                                    .getAllByChatId(message.getChatId())
                                    .size();
                            long chatId = message.getChatId();
                            mAppDatabase.messageDao().delete(message);

                            Chat chat = mAppDatabase.chatDao().getByLocalId(chatId);
                            if (count == 1) {
                                // no last message available, delete chat
                                if (chat != null) {
                                    mChat = null;
                                    mAppDatabase.chatDao().delete(chat);
                                }
                            } else {
                                // changed last message
                                if (chat != null) {
                                    List<Message> messages = mAppDatabase.messageDao()
                                            .getAllByChatId(message.getChatId());
                                    // The final element of the returned list supplies the new
                                    // summary text, time, id and type.
                                    Message selectedMessage = messages.get(messages.size() - 1);

                                    chat.setLastMessage(selectedMessage.getMessage());
                                    chat.setLastMessageTime(selectedMessage.getMessageTime());
                                    chat.setLastMessageId(selectedMessage.getMessageId());
                                    chat.setLastMessageType(selectedMessage.getMessageType());

                                    mAppDatabase.chatDao().updateAll(chat);

                                    mChat = chat;
                                    mChatBuffer=mChat;
                                }
                            }
                        }
                    }).start();
                }

                dialog.dismiss();
            }
        });
        builder.show();

        return true;
    }


    /**
     * The meta id is the local message row id that sendMessage or resendMessage passed in.
     */
    private class MessageCallback extends ApiCallback<ChatMessage> {
        public MessageCallback(long metaId) {
            super(metaId);
        }

        /**
         * Writes the server's message id, time, online chat id and sent status over the local row.
         * If the current chat had no online id yet, that id is stored on the chat as well.
         */
        @Override
        public void success(final ChatMessage chatMessage, Response<ChatMessage> response) {
            final long metaId = getMetaId();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // save the message locally as sent (status 2)
                    Message message = mAppDatabase.messageDao().getByLocalId(metaId);
                    message.setMessageId(chatMessage.getMessageId());
                    message.setMessageTime(chatMessage.getMessageTime());
                    message.setStatus(Message.STATUS_SENT);
                    message.setMessageChatId(chatMessage.getChatId());
                    mAppDatabase.messageDao().update(message);

                    // if current chat has no online id yet, set it
                    if (mChat != null && mChat.getChatId() == 0) {
                        mChat.setChatId(chatMessage.getChatId());
                        mAppDatabase.chatDao().updateAll(mChat);

                        // reload live observable
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mChatData != null) {
                                    mChatData.removeObserver(mMessageObserver);
                                    mChatData = null;
                                }
                                setUpObserver();
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * The row is marked as an error, which makes it resendable by a tap; a missing row or a
         * failed update is swallowed.
         */
        @Override
        public void failure(boolean requestFailed, String errorMessage, String errorStack) {
            final long metaId = getMetaId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // save the message locally as failed (status 4)
                        Message message = mAppDatabase.messageDao().getByLocalId(metaId);
                        message.setStatus(Message.STATUS_ERROR);
                        mAppDatabase.messageDao().update(message);
                    } catch (Exception ex) {
                    }
                }
            }).start();
        }

        /**
         * Returns true only in the chat-expired branch, after the chat is deleted and the activity
         * finishes. Every other code returns false, the value the last line labels as continuing
         * the normal way.
         */
        @Override
        public boolean failureWithCode(boolean requestFailed, String errorMessage, String errorStack, int errorCode) {
            // For code 11020 the server's message is shown with an unblock button that calls block
            // with the participant id and action 0.
            if (errorCode == 11020) {
                // show alert offering to unblock
                AlertDialog.Builder builder = alert(ChatActivityOld.this, "Warning", errorMessage);
                builder.setPositiveButton(R.string.unblock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        block(mParticipantId, 0);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                try {
                    builder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }

            // Own-session and other-session codes both show just the server message.
            if (errorCode == Config.SESSION_EXPIRED || errorCode == Config.SESSION_CLOSED) {
                Toast.makeText(ChatActivityOld.this, errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (errorCode == Config.OTHER_SESSION_EXPIRED || errorCode == Config.OTHER_SESSION_CLOSED) {
                Toast.makeText(ChatActivityOld.this, errorMessage, Toast.LENGTH_SHORT).show();
                return false;
            }

            if (errorCode == Config.CHAT_EXPIRED) {
                // delete chat
                ChatHelper.deleteChat(ChatActivityOld.this, mChat);

                // show error
                Toast.makeText(ChatActivityOld.this, errorMessage, Toast.LENGTH_SHORT).show();

                // exit
                finish();
                return true;
            }

            // continue normal way
            return false;
        }
    }

    /**
     * Posted through mHandler, so each sync begins on the UI thread and may show the progress bar
     * directly.
     */
    private class SyncRunnable implements Runnable {
        @Override
        public void run() {
            sync();
        }
    }

    /**
     * One shared instance, so removeCallbacks in stopSync cancels the exact post that scheduleSync
     * made.
     */
    private SyncRunnable mSyncRunnable = new SyncRunnable();

    /**
     * Sends at most one online id: mChat's if above 0, else mChatBuffer's. With neither, the list
     * stays empty and syncChats only reschedules.
     */
    private void sync() {
        mProgressBar.setVisibility(View.VISIBLE);

        List<Long> chatIds = new ArrayList<>();
        if (mChat != null && mChat.getChatId() > 0) {
            chatIds.add(mChat.getChatId());
        } else if (mChatBuffer != null && mChatBuffer.getChatId() > 0) {
            chatIds.add(mChatBuffer.getChatId());
        }

        syncChats(chatIds);
    }

    /**
     * Removes only a pending post; a sync request already sent still completes and reschedules
     * itself.
     */
    private void stopSync() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSyncRunnable);
        }
    }

    /**
     * Any pending post is removed first, so at most one sync is queued. For example, a success
     * queues the next run after 20000 ms.
     */
    private void scheduleSync(long millis) {
        stopSync();
        // A sync answer that arrives after onDestroy schedules no further sync.
        if (isDestroyed()) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mSyncRunnable, millis);
    }

/**
 * The ids are sent as a JSON array, for example [57]. An empty list makes no request and tries
 * again after the error interval.
 */
public void syncChats(final List<Long> chatIds) {
    String data =new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
            .toJson(chatIds);

    if (chatIds.size()==0) {
        mProgressBar.setVisibility(View.GONE);
        scheduleSync(SYNC_INTERVAL_ERROR);
        return;
    }
    AppContext.getApiService(ChatActivityOld.this)
            .syncChats(AuthStore.getAccessToken(ChatActivityOld.this),data)
            .enqueue(new ApiCallback<List<ChatThread>>() {
                @Override
                public void success(List<ChatThread> chatThreads, Response<List<ChatThread>> response) {
                    // Each returned thread that is not expired is removed from chatIds. Ids that
                    // stay behind were either missing from the answer or came back handshaked with
                    // a countdown at or below 0, and they are handled as expired. For example,
                    // sending [7] and getting thread 7 with countdown 0 leaves [7].
                    for (ChatThread thread : chatThreads) {
                        // expired threads stay in the list for deletion
                        if (thread.isHandshaked() && thread.getCountdown() <= 0) {
                            continue;
                        }
                        // Long.valueOf makes this remove(Object) by value; a plain long would
                        // select remove(int) and treat the id as a list index.
                        chatIds.remove(Long.valueOf(thread.getId()));

                        // set participant
                        mParticipant = thread.getParticipant();

                        // set chat thread
                        if (mChatBuffer != null && mChatBuffer.getChatThread() == null) {
                            mChatBuffer.setChatThread(thread);
                            mChat = mChatBuffer;
                        } else if (mChat != null && mChat.getChatThread() == null) {
                            mChat.setChatThread(thread);
                            mChatBuffer = mChat;
                        }

                        // Stopping before starting leaves one countdown post queued, even when
                        // several handshaked threads come back.
                        if (thread.isHandshaked()) {
                            // stop countdown runnable if any
                            stopCountdown();

                            // re-start countdown
                            startCountdown();
                        }
                    }
                    // The database lookup and deletion run on a background thread. Each expired
                    // chat found stops the countdown, is deleted, and queues a toast and finish on
                    // the UI thread.
                    if (chatIds.size() > 0) {
                        // delete expired chats
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                List<Chat> expiredChats = AppContext.getAppDatabase().chatDao().getAllExpired(chatIds);
                                for (Chat expiredChat : expiredChats) {
                                    // stop countdown timer before expiring the chat
                                    stopCountdown();
                                    // delete chat
                                    ChatHelper.deleteChat(ChatActivityOld.this, expiredChat);
                                    // show error
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChatActivityOld.this, "Chat Expired!", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });
                                }
                            }
                        });
                    }


                    // re-schedule a new sync
                    scheduleSync(SYNC_INTERVAL_DEFAULT);

                    // hide sync view
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(boolean requestFailed, String errorMessage, String errorStack) {

                    // re-schedule a new sync
                    scheduleSync(SYNC_INTERVAL_ERROR);

                    // hide sync view
                    mProgressBar.setVisibility(View.GONE);
                }
            });

}

    /**
     * One shared instance, so stopCountdown can remove the exact post. It reads the chat thread
     * only from mChatBuffer.
     */
    private CountDownRunnable mCountdownRunnable = new CountDownRunnable();
    private class CountDownRunnable implements Runnable {
      @Override
      public void run() {
        ChatThread chatThread = null;
        if(mChatBuffer != null && mChatBuffer.getChatThread() != null)
            chatThread =mChatBuffer.getChatThread();

        // Each run lowers the countdown by one second, never below 0, and splits it into hours,
        // minutes and seconds. For example, 3725 becomes 3724: hrs 1, mins 62 - 60 = 2, secs 3724
        // - 3600 - 120 = 4.
        if (chatThread != null&&chatThread.isHandshaked()) {

            // reduce
            if(chatThread.getCountdown() > 0 )
                chatThread.setCountdown(chatThread.getCountdown() - 1);
            long hrs = TimeUnit.SECONDS.toHours(chatThread.getCountdown());
            long mins = TimeUnit.SECONDS.toMinutes(chatThread.getCountdown()) - TimeUnit.HOURS.toMinutes(hrs);
            long secs = TimeUnit.SECONDS.toSeconds(chatThread.getCountdown()) - TimeUnit.HOURS.toSeconds(hrs) - TimeUnit.MINUTES.toSeconds(mins);

            // The status view, hidden by setUp, is shown on the first tick.
            if( mStatusView.getVisibility() == View.GONE )
                mStatusView.setVisibility(View.VISIBLE);

            mStatusView.setText(
                    String.format(
                    Locale.getDefault(),
                    FORMAT, hrs, mins, secs
            ));

        }

        // At zero the timer stops, the chat is deleted (mChat preferred over mChatBuffer) and the
        // screen closes. Above zero the runnable reposts itself after 1000 ms. Without a
        // handshaked thread it stops.
        if (chatThread != null&&chatThread.isHandshaked()) {
            if (chatThread.isHandshaked() && chatThread.getCountdown() <= 0) {
                // stop countdown
                stopCountdown();
                // delete chat
                if(mChat != null){
                    ChatHelper.deleteChat(ChatActivityOld.this, mChat);
                } else if(mChatBuffer != null){
                    ChatHelper.deleteChat(ChatActivityOld.this, mChatBuffer);
                }
                // show expiry error
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivityOld.this, "Chat Expired!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
          else {
            stopCountdown();
        }
    }
}

    /**
     * Stop the countdown timer
     */
    private void stopCountdown() {
        // Has no effect when nothing is queued.
        if (mHandler != null) {
            mHandler.removeCallbacks(mCountdownRunnable);
        }
    }

    /**
     * Start the countdown timer
     */
    private void startCountdown() {
        // A sync answer that arrives after onDestroy starts no countdown.
        if (isDestroyed()) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Start the initial runnable task by posting through the handler
        mHandler.post(mCountdownRunnable);
    }

    /**
     * Both intervals are 20 seconds. SYNC_INTERVAL_START is 100 ms, so the first sync runs almost
     * as soon as setUp finishes.
     */
    private static final long SYNC_INTERVAL_DEFAULT = 20 * 1000; // 20 seconds
    private static final long SYNC_INTERVAL_START = 100; // 100 millis
    private static final long SYNC_INTERVAL_ERROR = 20 * 1000; // 20 seconds



    /**
     * Called only from setUp, and only for a chat whose online id is above 0.
     */
    private void startSync() {
        scheduleSync(SYNC_INTERVAL_START);
    }

}
