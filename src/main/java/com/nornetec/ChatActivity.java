package com.nornetec;

import android.Manifest;
import android.app.NotificationManager;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.GsonBuilder;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.adapters.MessagesRecyclerAdapter;
import com.nornetec.data.cache.AuthStore;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.content.Config;
import com.nornetec.data.db.AppDatabase;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.ChatMessage;
import com.nornetec.data.models.ChatThread;
import com.nornetec.data.models.Message;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.UserSubscription;
import com.nornetec.data.net.api.ApiCallback;
import com.nornetec.data.net.api.ApiSuccess;
import com.nornetec.exceptions.UnsupportedFormatException;
import com.nornetec.helpers.ChatHelper;
import com.nornetec.helpers.SubscriptionHelper;
import com.nornetec.helpers.UnitHelper;
import com.nornetec.helpers.Utilities;
import com.nornetec.receivers.NewMessageReceiver;
import com.nornetec.utils.ApiUtils;
import com.nornetec.utils.ArithmeticUtils;
import com.nornetec.utils.LogUtils;
import com.rw.keyboardlistener.KeyboardUtils;

import id.zelory.compressor.Compressor;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

import retrofit2.Response;

import ru.whalemare.sheetmenu.SheetMenu;

public class ChatActivity extends MediaPickerActivity implements MessagesRecyclerAdapter.ItemClickListener, TextWatcher, ImagePickerCallback, SubscriptionHelper.OnUserSubscriptionUpdatedListener {
    /**
     * Voice-note timer text with two digits each for minutes and seconds, so 65 seconds shows as
     * 01:05.
     */
    private static final String TIME_FORMAT = "%02d:%02d";
    /**
     * Filled in with String.format rather than bound as a parameter, so local chat row id 7 gives
     * UPDATE message SET read=1 WHERE chatId=7.
     */
    private static final String SQL_SET_READ = "UPDATE message SET read=1 WHERE chatId=%d";
    /**
     * Its one placeholder is bound to the local chat row id in clearNewMessages.
     */
    private static final String SQL_CLEAR_NEW_MESSAGES = "UPDATE chat SET newMessages=0 WHERE id=?";
    /**
     * Countdown text built by CountDownRunnable: 3725 seconds left shows as 01 Hrs 02 Min 05 Sec.
     */
    private static final String FORMAT = "%02d Hrs %02d Min %02d Sec";
    /**
     * Delay in milliseconds between one sync run and the next, which SyncRunnable applies after
     * every run.
     */
    private static final long SYNC_INTERVAL_DEFAULT = 20 * 1000;
    private static final long SYNC_INTERVAL_ERROR = 20 * 1000;
    /**
     * Short first delay, so a sync begins almost at once after startSync.
     */
    private static final long SYNC_INTERVAL_START = 100;
    /**
     * Request code sent with the microphone permission request in onSendTouch.
     */
    private static final int REQUEST_CODE_RECORD_AUDIO = 32;
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    /**
     * Subfolder of the cache directory that getFilename creates for recordings.
     */
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    /**
     * Intent action that setUp compares against to set mClearChatAndStay.
     */
    public static final String ACTION_CLEAR_CHAT_AND_STAY = "com.nornetec.ACTION_CLEAR_CHAT_AND_STAY";

    @BindView(R.id.image)
    protected CircularImageView mImageView;
    @BindView(R.id.nickname)
    protected AppCompatTextView mNicknameView;
    @BindView(R.id.status)
    protected AppCompatTextView mStatusView;
    @BindView(R.id.message)
    protected AppCompatEditText mMessageView;
    @BindView(R.id.send_icon)
    protected AppCompatImageView mSendView;
    @BindView(R.id.eye_button)
    protected AppCompatImageButton mEyeView;
    @BindView(R.id.send_button)
    protected FrameLayout mSendButton;
    @BindView(R.id.voice_counter)
    protected AppCompatTextView mVoiceTimeView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.text_input)
    protected View mTextInput;
    @BindView(R.id.voice_input)
    protected View mVoiceInput;
    @BindView(R.id.delete_button)
    protected AppCompatTextView mDeleteButton;
    @BindView(R.id.voice_icon)
    protected ImageView mVoiceIcon;
    @BindView(R.id.send_label)
    protected AppCompatTextView mSendLabel;
    /**
     * Runs the sync, countdown, billing and voice-timer runnables on the UI thread. onDestroy sets
     * it to null, so stopSync and scheduleSync then do nothing; startCountdown and startVoiceTimer
     * create a new one when it is null.
     */
    protected Handler mHandler = new Handler();
    private AppDatabase mDatabase;
    private LinearLayoutManager mLayoutManager;
    private MessagesRecyclerAdapter mRecyclerAdapter;
    private long mSessionId;
    private Session mParticipant;
    private long mParticipantId;
    /**
     * Current chat row, volatile because the UI thread, worker threads, API callbacks and LiveData
     * observers all read and replace it. It is null before any chat row exists and after the row
     * is deleted.
     */
    private volatile Chat mChat;
    /**
     * Last non-null chat seen. It stands in for mChat when picking the participant id, the sync id
     * and the subscription dialog routing.
     */
    private volatile Chat mChatBuffer;
    /**
     * Latest thread returned by syncChats; CountDownRunnable lowers its countdown in place each
     * second.
     */
    private ChatThread mChatThread;
    private boolean mFirstSync;
    /**
     * Taken from each synced thread; while true, new message lists and send callbacks do not
     * restart the sync.
     */
    private volatile boolean isHandshake;
    /**
     * True while CountDownRunnable keeps reposting itself, so syncChats does not post a second
     * copy.
     */
    private volatile boolean isCountdownRunning;
    private boolean mSyncStopped;
    private boolean mClearChatAndStay = false;
    private LiveData<Chat> mChatLiveData;
    private LiveData<List<Message>> mMessagesLiveData;
    /**
     * Pending attachment, set by onImagesChosen, compressImage or startRecording and read by
     * sendMessage. A non-empty mMediaType makes sendMessage send media instead of typed text.
     * onTextChanged and the voice discard paths clear these fields.
     */
    private String mMediaPath;
    private long mMediaSize;
    private String mMediaType;

    /**
     * Receives the chat row from whichever LiveData setUpChatObserver registered, by participant
     * or by server chat id.
     */
    private Observer<Chat> mChatObserver = new Observer<Chat>() {
        @Override
        public void onChanged(@Nullable Chat chat) {
            // Initialize chat if it doesn't exists
            boolean initChat = mChat == null && chat != null;
            mChat = chat;
            // A deleted chat row comes as null; the buffer keeps the last known chat.
            if (chat != null) mChatBuffer = chat;

            // Start chat sync if chat is persisted
            if (initChat && chat.getChatId() > 0) {
                // Runs only when mChat was null before this change and the new chat already has a
                // server id; later changes never reschedule the sync from here.
                startSync();
            } else {
                // Reached on every other change, including a first chat that has no server id yet.
                mClearChatAndStay = false;
            }
        }
    };


    /**
     * Receives the message list from whichever LiveData setUpMessagesObserver registered.
     */
    private Observer<List<Message>> mMessageObserver = new Observer<List<Message>>() {
        @Override
        public void onChanged(@Nullable List<Message> messages) {
            // The adapter is rebuilt for every new list instead of being updated, and the view
            // then jumps to the newest message.
            mRecyclerAdapter = new MessagesRecyclerAdapter(ChatActivity.this, messages);
            mRecyclerAdapter.setClickListener(ChatActivity.this);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            mRecyclerView.scrollToPosition(mRecyclerAdapter.getItemCount() - 1);
            // Recomputes mSessionId and mParticipantId from the session and whichever chat or
            // participant is now known.
            setUpParticipants();

            // Each new list also zeroes the chat's unread counter off the UI thread; a failure
            // there is ignored.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    if (mChat != null) {
                        try {
                            clearNewMessages();
                        } catch (Exception e) {
                            // Not Critical
                        }
                    }
                }
            });

            // Load chat sync data for new participants
            if (!isHandshake && isOnlineChat()) {
                // A chat that has just gained a server id starts syncing here, unless a handshake
                // is already known.
                startSync();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTakeVideo = false;
        mAllowMultiple = false;
        mShowPickerDialog = true;

        // Order matters: setUp reads mChat and mParticipant from the intent, setUpParticipants
        // derives mSessionId and mParticipantId from them, and both observers query by those ids.
        setUp();
        setUpParticipants();
        setUpChatObserver();
        setUpMessagesObserver();

        checkVersion();

        // Setup subscription helper
        if (mSubscriptionHelper == null) {
            mSubscriptionHelper = new SubscriptionHelper(this);
            mSubscriptionHelper.setOnUserSubscriptionUpdatedListener(this);
        }

        // Always check if the user has an active subscription
        mUserSubscription = SubscriptionStore.getInstance().getCurrentSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler == null) mHandler = new Handler();
        // Posted on each resume, so subscription data is refreshed at once and then every minute
        // until onPause removes the runnable.
        mHandler.post(mBillingRunnable);
        // Tells the app which chat is in front, with the same ids onPause passes when clearing it.
        AppContext.setChatScreenOn(this, true, mSessionId, mParticipantId);
        // Marks the chat read and clears its notification each time the screen comes back.
        setUpChat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating subscription refresh while the screen is not in front.
        if (mHandler != null) mHandler.removeCallbacks(mBillingRunnable);
        AppContext.setChatScreenOn(this, false, mSessionId, mParticipantId);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Chat and participant are the values the screen is rebuilt from; each is saved only when
        // present.
        if (mChat != null) {
            savedInstanceState.putParcelable(BundleExtra.EXTRA_OBJECT1, mChat);
        }

        if (mParticipant != null) {
            savedInstanceState.putParcelable(BundleExtra.EXTRA_OBJECT2, mParticipant);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so restored values replace what setUp read from the intent, but the
        // observers stay on the queries chosen in onCreate.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the state
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT1)) {
            mChat = savedInstanceState.getParcelable(BundleExtra.EXTRA_OBJECT1);
        }

        // Restore the state
        if (savedInstanceState.containsKey(BundleExtra.EXTRA_OBJECT2)) {
            mParticipant = savedInstanceState.getParcelable(BundleExtra.EXTRA_OBJECT2);
        }
    }

    private void setUp() {
        mDatabase = AppContext.getAppDatabase();
        mClearChatAndStay = ACTION_CLEAR_CHAT_AND_STAY.equals(getIntent().getAction());
        // The intent must carry a chat or a participant: when mChat is null the nickname and
        // thumbnail below are read from mParticipant.
        mChat = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT1);
        mParticipant = getIntent().getParcelableExtra(BundleExtra.EXTRA_OBJECT2);

        // The buffer starts as the intent's chat, so the fallbacks in setUpParticipants, sync and
        // checkSubscription have a value before any observer fires.
        mChatBuffer = mChat;
        // A chat that already has a server id begins syncing right away.
        if (isOnlineChat()) {
            startSync();
        }
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        String nickname = mChat == null ? mParticipant.getNickname() : mChat.getNickname();
        String url = mChat == null ? mParticipant.getDefaultMedia().getThumb() : mChat.getFullThumb();

        mNicknameView.setText(nickname);
        mStatusView.setVisibility(View.GONE);
        mMessageView.addTextChangedListener(this);
        Glide.with(this).load(url)
                .placeholder(R.drawable.bg_grey_circle)
                .animate(android.R.anim.fade_in)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(mImageView);

        // Tapping the send area sends typed text or a finished voice note; onSendTouch returns
        // false in those cases so this click fires.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(false);
            }
        });

        // The label also sends; when no recording is running, the editor is enabled again and the
        // voice panel slides out to the right first.
        mSendLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mRecording) {
                    mMessageView.setEnabled(true);
                    mVoiceInput.animate().translationX(mVoiceInput.getWidth()).setDuration(150).start();
                }
                sendMessage(false);
            }
        });

        // Sends the fixed I-see-you string instead of the editor content.
        mEyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(true);
            }
        });


        // The 150 ms delay lets the list resize for the keyboard before it scrolls to the newest
        // message.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    if (mRecyclerView != null && mRecyclerAdapter != null) {
                        doIn(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mRecyclerView.scrollToPosition(mRecyclerAdapter.getItemCount() - 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 150);
                    }
                }
            }
        });

        // The elite badge follows the participant from the intent; syncChats sets it again when a
        // thread brings a participant.
        findViewById(R.id.elite_badge).setVisibility(mParticipant != null && mParticipant.isElite() ? View.VISIBLE : View.GONE);
    }

    private void setUpParticipants() {
        Session session = DataStore.getSession(this);
        // Without a session the screen cannot work: a non-cancelable alert finishes the activity
        // on OK or on dismissal, and the ids keep their previous values.
        if (session == null) {
            final AlertDialog.Builder builder = alert(this, getString(R.string.app_name), getString(R.string.session_expired));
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
        mSessionId = session.getSessionId();

        // Participant id source, in order: the current chat, the last known chat, then the
        // participant's own session id.
        if (mChat != null) {
            mParticipantId = mChat.getParticipantId();
        } else if (mChatBuffer != null) {
            mParticipantId = mChatBuffer.getParticipantId();
        } else if (mParticipant != null) {
            mParticipantId = mParticipant.getSessionId();
        }

        // The lookup runs in the background and its result lands in mChat later, so code right
        // after this call may still see null.
        if (mChat == null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    mChat = mDatabase.chatDao().getByParticipantId(mSessionId, mParticipantId);
                }
            });
        }
    }

    /**
     * Watches the chat row by session and participant while it has no server id, and by server id
     * once it has one. Nothing happens while a LiveData is already set, so MessageCallback nulls
     * the field to switch queries.
     */
    private void setUpChatObserver() {
        if (mChatLiveData == null) {
            if (mChat == null || mChat.getChatId() == 0) {
                mChatLiveData = mDatabase.chatDao().getByParticipantIdLive(mSessionId, mParticipantId);
                mChatLiveData.observeForever(mChatObserver);
            } else {
                mChatLiveData = mDatabase.chatDao().getByOnlineIdLive(mChat.getChatId());
                mChatLiveData.observeForever(mChatObserver);
            }
        }
    }

    /**
     * Same rule for messages: by participant while the chat is not online, by server chat id once
     * it is; the field must be null for a new query to be registered.
     */
    private void setUpMessagesObserver() {
        if (mMessagesLiveData == null) {
            if (!isOnlineChat()) {
                mMessagesLiveData = mDatabase.messageDao().getAllByParticipantIdLive(mSessionId, mParticipantId);
                mMessagesLiveData.observeForever(mMessageObserver);
            } else {
                mMessagesLiveData = mDatabase.messageDao().getAllByChatOnlineIdLive(mChat.getChatId());
                mMessagesLiveData.observeForever(mMessageObserver);
            }
        }
    }

    /**
     * Writes the unread counter alone: the whole row that mChat holds may be older than the stored
     * one, whose last message a worker thread may have changed meanwhile.
     */
    private void clearNewMessages() throws IOException {
        // The in-memory copy is zeroed too, so a later updateAll of mChat does not write the old
        // count back.
        mChat.setNewMessages(0);
        SupportSQLiteStatement statement = mDatabase.compileStatement(SQL_CLEAR_NEW_MESSAGES);
        statement.bindLong(1, mChat.getId());
        // The statement is closed in finally, even when the update throws.
        mDatabase.beginTransaction();
        try {
            statement.executeUpdateDelete();
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
            statement.close();
        }
    }

    private void setUpChat() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (mChat != null) {
                    try {
                        clearNewMessages();

                        // Update status of new messages
                        List<Message> messages = mDatabase.messageDao().getNewByChatId(mChat.getId());
                        // Unread messages are counted before the read flag is set, because the
                        // badge must drop by exactly this number; 3 unread messages lower it by 3.
                        int newMessages = messages != null ? messages.size() : 0;

                        // mChat.getId() is the local row id, a long that fits the %d placeholder.
                        SupportSQLiteStatement statement = mDatabase.compileStatement(String.format(Locale.getDefault(), SQL_SET_READ, mChat.getId()));

                        // Run update statement
                        statement.execute();
                        statement.close();

                        // Clear notification for this participant
                        NotificationManager notifManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Cancels the notification whose id is the participant id narrowed to int
                        // by safeLongToInt.
                        if (notifManager != null)
                            notifManager.cancel(ArithmeticUtils.safeLongToInt(mParticipantId));

                        // Notify other local components of changes
                        NewMessageReceiver.sendBroadcast(ChatActivity.this, NewMessageReceiver.ACTION_MESSAGES_CLEARED, mParticipantId);

                        // Update badge counter
                        if (newMessages > 0) {
                            ChatHelper.decreaseBadgeCount(ChatActivity.this, newMessages);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSyncStopped stops a SyncRunnable that is already running from rescheduling itself.
        // Nulling the handler makes the later stopSync and scheduleSync calls do nothing. A
        // recording still in progress is stopped and its recorder released.
        mSyncStopped = true;
        stopRecording();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mMessagesLiveData != null) mMessagesLiveData.removeObserver(mMessageObserver);
        if (mChatLiveData != null) mChatLiveData.removeObserver(mChatObserver);
        mHandler = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit of the text, including the setText("") calls in sendMessage and the discard
        // paths, drops the pending attachment, so media is sent only right after it is chosen or
        // recorded.
        mVoiceTime = 0;
        mMediaSize = 0;
        mMediaPath = null;
        mMediaType = null;
        int size = Utilities.toString(mMessageView.getText()).length();
        // The icon changes only at lengths 0 and 1: typing "hi" switches to the text icon at "h"
        // and keeps it at "hi", and clearing the field brings back the voice icon.
        if (size == 0) {
            // Shrinks the icon to zero width in 50 ms, swaps the image after the same 50 ms and
            // grows it back, so the swap happens while it is hidden.
            mSendView.animate().scaleX(0).setDuration(50).start();
            doIn(new Runnable() {
                @Override
                public void run() {
                    mSendView.setImageResource(R.drawable.ic_send_voice_white_48dp);
                    mSendView.animate().scaleX(1).setDuration(50).start();
                }
            }, 50);
        } else if (size == 1) {
            mSendView.animate().scaleX(0).setDuration(50).start();
            doIn(new Runnable() {
                @Override
                public void run() {
                    mSendView.setImageResource(R.drawable.ic_send_text_white_48dp);
                    mSendView.animate().scaleX(1).setDuration(50).start();
                }
            }, 50);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Warns only on the change from an active to an expired subscription; the new value is kept in
     * every case, null included.
     */
    @Override
    public void onUserSubscriptionUpdated(UserSubscription subscription) {
        if (mUserSubscription != null && subscription != null && !mUserSubscription.isExpired() && subscription.isExpired()) {
            Toast.makeText(this, R.string.subscription_expired, Toast.LENGTH_SHORT).show();
        }
        mUserSubscription = subscription;
    }

    /**
     * Returns true when a send may go ahead; otherwise it shows a dialog and returns false, and
     * the caller stops.
     */
    private boolean checkSubscription() {
        // Check if user has active subscription
        if (mUserSubscription == null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.subscription_required)
                    .setMessage(R.string.you_need_to_subscribe)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A chat counts as starting when the current or the buffered chat has
                            // last message time 0; only then does an elite participant lead to the
                            // elite plan, otherwise OK opens the basic plan.
                            boolean isStart = (mChat != null && mChat.getLastMessageTime() == 0) || (mChatBuffer != null && mChatBuffer.getLastMessageTime() == 0);
                            if (mParticipant != null && mParticipant.isElite() && isStart)
                                SubscribeActivity.startElite(ChatActivity.this);
                            else SubscribeActivity.startBasic(ChatActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        } else if (mUserSubscription.isExpired()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.subscription_required)
                    .setMessage(R.string.subscription_expired_subscribe_again)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean isStart = (mChat != null && mChat.getLastMessageTime() == 0) || (mChatBuffer != null && mChatBuffer.getLastMessageTime() == 0);
                            if (mParticipant != null && mParticipant.isElite() && isStart)
                                SubscribeActivity.startElite(ChatActivity.this);
                            else SubscribeActivity.startBasic(ChatActivity.this);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }

        // Check if user has correct subscription type (priority 1 is the basic plan)
        if (mUserSubscription.getPriority() == 1) {
            // Basic subscribers may continue an existing chat with an elite participant but not
            // start one; only that case is blocked here.
            boolean isEliteChat = mParticipant != null && mParticipant.isElite();
            boolean isStart = (mChat != null && mChat.getLastMessageTime() == 0) || (mChatBuffer != null && mChatBuffer.getLastMessageTime() == 0);
            if (isEliteChat && isStart) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.subscription_required)
                        .setMessage(R.string.upgrade_subscription)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SubscribeActivity.startElite(ChatActivity.this);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return false;
            }
        }
        return true;
    }

    private void sendMessage(final boolean iSeeYou) {
        if (!checkSubscription()) {
            return;
        }
        String text, type;
        String metaText = null;
        // Content choice: the I-see-you flag wins, then a pending attachment, then typed text;
        // empty typed text sends nothing.
        if (iSeeYou) {
            text = getString(R.string.i_see_you);
            type = Message.TYPE_TEXT;
        } else if (!TextUtils.isEmpty(mMediaType)) {
            type = mMediaType;
            if (mMediaType.equals(Message.TYPE_MEDIA_IMAGE)) {
                text = getString(R.string.picture);
            } else {
                text = getString(R.string.voice_note);
            }
            // Images show their byte size and voice notes a duration formatted from mVoiceTime.
            metaText = mMediaType.equals(Message.TYPE_MEDIA_IMAGE) ? UnitHelper.humanReadableByteCount(mMediaSize, false) : UnitHelper.humanReadableDuration(mVoiceTime);
        } else {
            text = mMessageView.getText().toString();
            type = Message.TYPE_TEXT;
            if (TextUtils.isEmpty(text)) return;
        }
        final String finalText = text;
        final Message message = new Message();
        // Time in whole seconds since the epoch.
        message.setMessageTime(System.currentTimeMillis() / 1000);
        message.setMessage(text);
        message.setISeeYou(iSeeYou ? 1 : 0);
        message.setSenderId(mSessionId);
        message.setSessionId(mSessionId);
        message.setParticipantId(mParticipantId);
        // The local copy starts as the sender's own sent and read message in sending state;
        // MessageCallback later sets it to sent or error.
        message.setFull(true);
        message.setSent(true);
        message.setRead(true);
        message.setStatus(Message.STATUS_SENDING);
        message.setMessageType(type);
        message.setMediaUrl(mMediaPath);
        message.setMetaText(metaText);
        // 0 while the chat has no server id; MessageCallback stores the server's value.
        message.setMessageChatId(mChat != null ? mChat.getChatId() : 0);

        // Must come after the message has copied mMediaPath: setText fires onTextChanged, which
        // clears the attachment fields.
        mMessageView.setText("");

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Run again on the worker, so mSessionId and mParticipantId are current before the
                // rows are written.
                setUpParticipants();
                try {
                    // Local chat row id, or 0 while no chat row exists yet.
                    message.setChatId(mChat == null ? 0 : mChat.getId());
                    // The returned local row id is what MessageCallback uses to find this message
                    // again.
                    long id = mDatabase.messageDao().insert(message);
                    // A first message creates the chat row from the buffered chat or, failing
                    // that, the participant; with neither, the message stays stored and nothing is
                    // sent.
                    if (mChat == null) {
                        if (mChatBuffer != null) {
                            mChat = new Chat(message, mSessionId, mChatBuffer);
                        } else if (mParticipant != null) {
                            mChat = new Chat(message, mSessionId, mParticipant);
                        }
                        if (mChat == null) return;
                        mChat.setLastMessage(message.getMessage());
                        mChat.setLastMessageId(message.getMessageId());
                        mChat.setLastMessageTime(message.getMessageTime());
                        mChat.setLastMessageType(message.getMessageType());
                        // The row id is kept, so the send callback updates this row even when it
                        // runs before the chat observer has handed over the stored chat.
                        mChat.setId(mDatabase.chatDao().insert(mChat));
                    } else {
                        // An existing chat only has its last-message fields moved to this message
                        // before the row is written.
                        mChat.setLastMessage(message.getMessage());
                        mChat.setLastMessageId(message.getMessageId());
                        mChat.setLastMessageTime(message.getMessageTime());
                        mChat.setLastMessageType(message.getMessageType());
                        mDatabase.chatDao().updateAll(mChat);
                    }
                    // Push message to REST
                    String authorization = AuthStore.getAccessToken(ChatActivity.this);
                    // Text messages send no file part; media is read from the local path into the
                    // part named media.
                    MultipartBody.Part body = null;
                    if (!TextUtils.isEmpty(message.getMediaUrl())) {
                        try {
                            body = ApiUtils.prepareFilePart("media", message.getMediaUrl(), null);
                        } catch (UnsupportedFormatException e) {
                            // The message object does not hold its row id yet, so it is set before
                            // the update can find the row.
                            message.setId(id);
                            message.setStatus(Message.STATUS_ERROR);
                            mDatabase.messageDao().update(message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChatActivity.this, R.string.media_unsupported, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }
                    // Participant id, text, flag and server chat id go as string parts; the
                    // message type is sent only for media.
                    AppContext.getApiService(ChatActivity.this).sendMessage(authorization, ApiUtils.createPartFromString(String.valueOf(mParticipantId)), ApiUtils.createPartFromString(finalText), ApiUtils.createPartFromString(String.valueOf(iSeeYou ? 1 : 0)), ApiUtils.createPartFromString(String.valueOf(mChat.getChatId())), ApiUtils.createPartFromString(message.isMedia() ? message.getMessageType() : null), body, null).enqueue(new MessageCallback(id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void resendMessage(final Message message) {
        if (!checkSubscription()) {
            return;
        }
        // Reuses the existing local row id, so the callback updates the same message instead of
        // adding one.
        final long metaId = message.getId();
        // These values are read on the UI thread before the worker starts.
        final String participantId = String.valueOf(message.getParticipantId());
        final String msg = message.getMessage();
        final String iSeeYou = String.valueOf(message.getISeeYou());
        final String authorization = AuthStore.getAccessToken(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shown as sending again while the request runs.
                    message.setStatus(Message.STATUS_SENDING);
                    mDatabase.messageDao().update(message);

                    // Push message to REST
                    MultipartBody.Part body = null;
                    if (!TextUtils.isEmpty(message.getMediaUrl())) {
                        try {
                            body = ApiUtils.prepareFilePart("media", message.getMediaUrl(), null);
                        } catch (UnsupportedFormatException e) {
                            // Marked failed, so a tap can resend it again
                            message.setStatus(Message.STATUS_ERROR);
                            mDatabase.messageDao().update(message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ChatActivity.this, R.string.media_unsupported, Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                    }
                    AppContext.getApiService(ChatActivity.this).sendMessage(authorization, ApiUtils.createPartFromString(participantId), ApiUtils.createPartFromString(msg), ApiUtils.createPartFromString(iSeeYou), ApiUtils.createPartFromString(String.valueOf(mChat.getChatId())), ApiUtils.createPartFromString(message.isMedia() ? message.getMessageType() : null), body, null).enqueue(new MessageCallback(metaId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * action 1 blocks the participant and 0 unblocks; isBlocked follows the action only on
     * success.
     */
    private void block(final long sessionId, final int action) {
        showLoading();

        AppContext.getApiService(this).block(AuthStore.getAccessToken(this), sessionId, action).enqueue(new ApiCallback<ApiSuccess>() {
            @Override
            public void success(ApiSuccess response, Response<ApiSuccess> raw) {
                try {
                    hideLoading();
                    isBlocked = action == 1;
                    Snackbar.make(mRecyclerView,
                            action == 1 ? getString(R.string.chat_blocked) : getString(R.string.chat_unblocked),
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                try {
                    hideLoading();

                    // When failure reports connection as true, the snackbar offers a retry with
                    // the same arguments; otherwise it only has an OK button.
                    if (connection) {
                        Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.retry, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        block(sessionId, action);
                                    }
                                }).show();
                    } else {
                        Snackbar.make(mRecyclerView, message, Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @OnClick(R.id.action_more)
    public void onMoreClick() {
        setUpParticipants();
        // Once true, isBlocked stays true until a successful unblock; while false it is read from
        // the buffered chat.
        if (!isBlocked) {
            isBlocked = mChatBuffer != null && mChatBuffer.isBlocked();
        }

        // Blocked chats show a different menu resource.
        SheetMenu.with(this).setMenu(isBlocked ? R.menu.menu_chat_prime : R.menu.menu_chat).setAutoCancel(true).setClick(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_report:
                        ChatHelper.getReportReasons(ChatActivity.this, findViewById(R.id.content), mParticipantId);
                        break;
                    case R.id.action_block:
                        block(mParticipantId, !isBlocked ? 1 : 0);
                        break;
                    case R.id.action_delete:
                        if (mChat != null) {
                            ChatHelper.deleteChat(ChatActivity.this, mChat);
                        }
                        // finish runs 100 ms after the delete call has been made.
                        doIn(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                        break;
                }
                return false;
            }
        }).show();
    }

    /**
     * Non-elite members tapping an elite participant go to the elite offer; without a participant,
     * the chat's thumbnail opens in a preview.
     */
    @OnClick(R.id.container_nickname)
    public void onParticipantClick() {
        if (mParticipant != null) {
            if (!SubscriptionStore.getInstance().isEliteMember() && mParticipant.isElite()) {
                SubscribeActivity.startElite(this);
            } else {
                Intent intent = new Intent(this, ParticipantActivity.class);
                intent.putExtra(BundleExtra.EXTRA_OBJECT1, mParticipant);
                intent.putExtra(BundleExtra.EXTRA_BOOLEAN1, false);
                startActivity(intent);
            }
        } else if (mChatBuffer != null) {
            String media = mChatBuffer.getFullThumb();
            String mediaThumb = mChatBuffer.getFullThumb();
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra(BundleExtra.EXTRA_TEXT1, mediaThumb);
            intent.putExtra(BundleExtra.EXTRA_TEXT2, "image");
            intent.putExtra(BundleExtra.EXTRA_TEXT3, media);
            startActivity(intent);
        }
    }

    @OnClick(R.id.action_attach)
    public void onAttachClick() {
        initMediaSelector(null);
    }

    /**
     * Failed messages are resent on tap; media opens full screen unless it is locked and the user
     * is not an elite member.
     */
    @Override
    public void onItemClick(View view, int position, Message item) {
        if (item.getStatus() == Message.STATUS_ERROR) {
            resendMessage(item);
        } else if (item.isMedia()) {
            if (!SubscriptionStore.getInstance().isEliteMember() && item.isLocked()) {
                Toast.makeText(this, R.string.media_opened, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, MediaActivity.class);
                intent.putExtra(BundleExtra.EXTRA_OBJECT1, item);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onLongClick(View view, int position, final Message item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{getString(R.string.delete_message)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Counted before the delete: a count of 1 means this was the
                                // chat's only message, so the chat row goes too.
                                int count = mDatabase.messageDao().getAllByChatId(item.getChatId()).size();
                                long chatId = item.getChatId();
                                mDatabase.messageDao().delete(item);
                                // Read by the local chat id that the message carried.
                                Chat chat = mDatabase.chatDao().getByLocalId(chatId);
                                if (count == 1) {
                                    if (chat != null) {
                                        // Cleared so the next send creates a new chat row.
                                        mChat = null;
                                        mDatabase.chatDao().delete(chat);
                                    }
                                } else {
                                    if (chat != null) {
                                        List<Message> messages = mDatabase.messageDao().getAllByChatId(item.getChatId());
                                        // The chat's last-message fields are taken from the final
                                        // entry of the remaining list.
                                        Message message = messages.get(messages.size() - 1);
                                        chat.setLastMessage(message.getMessage());
                                        chat.setLastMessageTime(message.getMessageTime());
                                        chat.setLastMessageId(message.getMessageId());
                                        chat.setLastMessageType(message.getMessageType());
                                        mDatabase.chatDao().updateAll(chat);
                                        mChat = chat;
                                        mChatBuffer = mChat;
                                    }
                                }
                            }
                        }).start();
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.show();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void onImagesChosen(List<ChosenImage> images) {
        super.onImagesChosen(images);
        // Only the first chosen image is used.
        ChosenImage image = images.get(0);
        long length = 0;
        try {
            File file = new File(image.getOriginalPath());
            // The length stays 0 if the file cannot be read.
            length = file.length();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        mMediaType = Message.TYPE_MEDIA_IMAGE;
        mMediaPath = image.getOriginalPath();
        mMediaSize = length;

        // Files above Config.MEDIA_SIZE_THRESHOLD are compressed first, and compressImage replaces
        // path and size before sending; a large image with an empty path is not sent.
        if (mMediaSize > Config.MEDIA_SIZE_THRESHOLD) {
            if (!TextUtils.isEmpty(mMediaPath)) {
                compressImage(new Runnable() {
                    @Override
                    public void run() {
                        sendMessage(false);
                    }
                });
            }
        } else {
            sendMessage(false);
        }
    }

    /**
     * The image is scaled to at most 640x480 as JPEG quality 50 in the cache directory. Path and
     * size are replaced before the callback runs on the UI thread, so sendMessage reads the
     * compressed values. On IOException the callback runs with the original file.
     */
    private void compressImage(final Runnable callback) {
        android.os.AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File compressedFile = new Compressor(getContext())
                            .setMaxWidth(640)
                            .setMaxHeight(480)
                            .setQuality(50)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(getCacheDir().getAbsolutePath())
                            .compressToFile(new File(mMediaPath));

                    String path = compressedFile.getAbsolutePath();
                    long size = compressedFile.length();
                    // Logged before the fields are overwritten, so both original and compressed
                    // values appear.
                    LogUtils.log("Compression", "Original " + mMediaPath);
                    LogUtils.log("Compression", "Original Size " + mMediaSize);
                    LogUtils.log("Compression", "Compressed " + path);
                    LogUtils.log("Compression", "Compressed Size " + size);

                    mMediaPath = path;
                    mMediaSize = size;

                    // Execute callback in main thread
                    runOnUiThread(callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(callback);
                }
            }
        });
    }

    /*-----------------------------------------------*
     *---------------------Sync----------------------*
     *-----------------------------------------------*/

    private class SyncRunnable implements Runnable {
        @Override
        public void run() {
            if (mSyncStopped) return;
            // One cycle: unless stopped, it starts a sync request and reposts itself 20 seconds
            // later, whether or not the request succeeds.
            sync();
            scheduleSync(SYNC_INTERVAL_DEFAULT);
        }
    }

    private class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            // Copied to a local, so a sync that replaces mChatThread during this run does not mix
            // two threads.
            ChatThread chatThread = mChatThread;

            if (chatThread != null && chatThread.isHandshaked()) {
                isCountdownRunning = true;
                // Counts down once per second and stops at 0; each sync replaces mChatThread with
                // the server's thread, and counting goes on from its value.
                if (chatThread.getCountdown() > 0) chatThread.setCountdown(chatThread.getCountdown() - 1);

                // Example: 3725 seconds gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3600
                // - 120 = 5.
                long hours = TimeUnit.SECONDS.toHours(chatThread.getCountdown());
                long minutes = TimeUnit.SECONDS.toMinutes(chatThread.getCountdown()) - TimeUnit.HOURS.toMinutes(hours);
                long seconds = TimeUnit.SECONDS.toSeconds(chatThread.getCountdown()) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);

                if (mStatusView.getVisibility() == View.GONE) mStatusView.setVisibility(View.VISIBLE);
                mStatusView.setText(String.format(Locale.getDefault(), FORMAT, hours, minutes, seconds));
            }
            // Three outcomes: stop when there is no handshaked thread, delete the chat and leave
            // when time is up, otherwise tick again after one second.
            if (chatThread == null || !chatThread.isHandshaked()) {
                stopCountdown();
            } else if (chatThread.isHandshaked() && chatThread.getCountdown() <= 0) {
                stopCountdown();
                if (mChat != null) {
                    // The current chat is deleted, or the buffered one when mChat is already null.
                    ChatHelper.deleteChat(ChatActivity.this, mChat);
                } else if (mChatBuffer != null) {
                    ChatHelper.deleteChat(ChatActivity.this, mChatBuffer);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, R.string.chat_expired, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * Single instances, so removeCallbacks in stopSync and stopCountdown finds the queued post.
     */
    private SyncRunnable mSyncRunnable = new SyncRunnable();

    private CountDownRunnable mCountdownRunnable = new CountDownRunnable();


    /**
     * Links one send request to its local message row through the meta id handed to ApiCallback.
     */
    private class MessageCallback extends ApiCallback<ChatMessage> {
        public MessageCallback(long id) {
            super(id);
        }

        @Override
        public void success(final ChatMessage response, Response<ChatMessage> raw) {
            final long metaId = getMetaId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on a new thread because it reads and writes the database; the row
                        // is found by the id given at construction.
                        Message message = mDatabase.messageDao().getByLocalId(metaId);
                        message.setStatus(Message.STATUS_SENT);
                        message.setMessageId(response.getMessageId());
                        message.setMessageTime(response.getMessageTime());
                        message.setMessageChatId(response.getChatId());
                        message.setMediaUrl(response.getMediaUrl());
                        // Attaches the message to the current local chat row.
                        message.setChatId(mChat == null ? 0 : mChat.getId());
                        if (message.isMedia()) {
                            // Audio takes the server's duration text; other media takes the server
                            // size times 1000, formatted as bytes.
                            message.setMetaText(message.isAudio() ? response.getMedia().getDuration() : UnitHelper.humanReadableByteCount(response.getMedia().getSize() * 1000, false));
                        }
                        mDatabase.messageDao().update(message);

                        if (mChat != null) {
                            try {
                                // First message of a new chat: the server chat id is stored, then
                                // both observers are rebuilt on the UI thread so they now query by
                                // that id.
                                if (mChat.getChatId() == 0) {
                                    mChat.setChatId(response.getChatId());
                                    mDatabase.chatDao().updateAll(mChat);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Nulling the fields lets the setup methods register
                                            // the new LiveData.
                                            if (mMessagesLiveData != null) {
                                                mMessagesLiveData.removeObserver(mMessageObserver);
                                                mMessagesLiveData = null;
                                            }
                                            setUpMessagesObserver();
                                            if (mChatLiveData != null) {
                                                mChatLiveData.removeObserver(mChatObserver);
                                                mChatLiveData = null;
                                            }
                                            setUpChatObserver();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Load chat sync data for new participants
                        if (!isHandshake && isOnlineChat()) {
                            startSync();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Marks the row failed, which makes a tap on it resend in onItemClick.
         */
        @Override
        public void failure(boolean connection, String message, String reference) {
            final long metaId = getMetaId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message message = mDatabase.messageDao().getByLocalId(metaId);
                        message.setStatus(Message.STATUS_ERROR);
                        mDatabase.messageDao().update(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        /**
         * Returns true only in the expired-chat branch, after deleting the chat and finishing;
         * every other code returns false.
         */
        @Override
        public boolean failureWithCode(boolean connection, String message, String reference, int messageCode) {
            try {
                // Code 11020 brings an alert whose positive button unblocks the participant.
                if (messageCode == 11020) {
                    AlertDialog.Builder builder = alert(ChatActivity.this, getString(R.string.warning), message);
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
                    builder.show();
                } else if (messageCode == Config.SESSION_EXPIRED || messageCode == Config.SESSION_CLOSED) {
                    Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (messageCode == Config.OTHER_SESSION_EXPIRED || messageCode == Config.OTHER_SESSION_CLOSED) {
                    Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                } else if (messageCode == Config.CHAT_EXPIRED) {
                    ChatHelper.deleteChat(ChatActivity.this, mChat);
                    Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A chat counts as online once the server has given it a chat id above 0.
     */
    private boolean isOnlineChat() {
        return mChat != null && mChat.getChatId() > 0;
    }

    /**
     * Sends at most one id, the current chat's server id or else the buffered chat's; with neither
     * the list is empty and syncChats only hides the progress bar.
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

    private void stopSync() {
        if (mHandler != null) mHandler.removeCallbacks(mSyncRunnable);
    }

    /**
     * Removing first keeps at most one sync queued, however often startSync is called.
     */
    private void scheduleSync(long delay) {
        stopSync();
        if (mHandler != null) mHandler.postDelayed(mSyncRunnable, delay);
    }

    /**
     * expiredChats starts as every id asked for; ids of threads still alive are removed, and
     * whatever remains is treated as expired.
     */
    public void syncChats(final List<Long> expiredChats) {
        // Gson writes the id list as a JSON array, for example [42].
        String payload = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(expiredChats);
        if (expiredChats.size() == 0) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        AppContext.getApiService(this).syncChats(AuthStore.getAccessToken(this), payload).enqueue(new ApiCallback<List<ChatThread>>() {
            @Override
            public void success(List<ChatThread> response, Response<List<ChatThread>> raw) {
                if (mFirstSync) {
                    mFirstSync = false;
                }
                for (ChatThread chatThread : response) {
                    // With several threads, the last one decides mChatThread and isHandshake.
                    mChatThread = chatThread;
                    isHandshake = chatThread.isHandshaked();
                    // Threads that are handshaked with no time left stay in the expired list
                    if (!chatThread.isHandshaked() || chatThread.getCountdown() > 0) {
                        expiredChats.remove(Long.valueOf(chatThread.getId()));
                        mParticipant = chatThread.getParticipant();
                        findViewById(R.id.elite_badge).setVisibility(mParticipant != null && mParticipant.isElite() ? View.VISIBLE : View.GONE);
                        // The thread is attached only to a chat that has none yet, and that chat
                        // then becomes both mChat and mChatBuffer.
                        if (mChatBuffer != null && mChatBuffer.getChatThread() == null) {
                            mChatBuffer.setChatThread(chatThread);
                            mChat = mChatBuffer;
                        } else if (mChat != null && mChat.getChatThread() == null) {
                            mChat.setChatThread(chatThread);
                            mChatBuffer = mChat;
                        }
                    }
                }
                // Leftover ids are matched against stored chats in the background; each match is
                // deleted and the screen closes with an expiry notice.
                if (expiredChats.size() > 0) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (Chat chat : AppContext.getAppDatabase().chatDao().getAllExpired(expiredChats)) {
                                stopCountdown();
                                ChatHelper.deleteChat(ChatActivity.this, chat);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChatActivity.this, R.string.chat_expired, Toast.LENGTH_SHORT).show();
                                        ChatActivity.this.finish();
                                    }
                                });
                            }
                        }
                    });
                }
                mProgressBar.setVisibility(View.GONE);

                // Starts the countdown once per handshake; isCountdownRunning keeps repeated syncs
                // from queueing more runnables.
                if (isHandshake && !isCountdownRunning) {
                    startCountdown();
                }
            }

            @Override
            public void failure(boolean connection, String message, String reference) {
                // A failed sync only hides the progress bar; SyncRunnable still reposts itself.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the first-sync flag and schedules the first run after 100 ms; later runs follow every
     * 20 seconds.
     */
    private void startSync() {
        mFirstSync = true;
        scheduleSync(SYNC_INTERVAL_START);
    }

    /**
     * Clearing the flag lets the next handshaked sync start the countdown again.
     */
    private void stopCountdown() {
        if (mHandler != null) mHandler.removeCallbacks(mCountdownRunnable);
        isCountdownRunning = false;
    }

    private void startCountdown() {
        // A sync answer that arrives after onDestroy starts no countdown.
        if (mSyncStopped) return;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(mCountdownRunnable);
    }

    /*-----------------------------------------------*
     *------------------Voice Message----------------*
     *-----------------------------------------------*/
    private MediaRecorder mAudioRecorder;
    private boolean mRecording;
    /**
     * Parallel arrays indexed by mSelectedFormat, which is 0 here, so recordings use MPEG-4 output
     * in .mp4 files.
     */
    private int[] mOutputFormats = new int[]{MediaRecorder.OutputFormat.MPEG_4,
            MediaRecorder.OutputFormat.THREE_GPP};
    private String[] mFileExtensions = new String[]{AUDIO_RECORDER_FILE_EXT_MP4,
            AUDIO_RECORDER_FILE_EXT_3GP};
    private int mSelectedFormat = 0;
    /**
     * Recorded length in seconds, raised by 0.5 every 500 ms by mTimerRunnable; after a release, a
     * value above 0 means a kept note is waiting to be sent.
     */
    private float mVoiceTime;

    @OnTouch(R.id.send_button)
    public boolean onSendTouch(View v, MotionEvent event) {
        // Text typed: let the click listener send it
        int size = Utilities.toString(mMessageView.getText()).length();
        if (size > 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int hasAudioPermission = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO);

                // Without permission the press only asks for it and no recording starts; the user
                // has to press again after granting.
                if (hasAudioPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_CODE_RECORD_AUDIO);
                } else {
                    // A finished note is waiting: returning false leaves the touch to the view, so
                    // the click listener sends the note.
                    if (mVoiceTime > 0) {
                        return false;
                    }
                    // The voice panel jumps off-screen to the right in 1 ms, then slides in over
                    // 150 ms after a 10 ms delay.
                    mVoiceInput.animate().translationX(mTextInput.getWidth()).setDuration(1).start();
                    doIn(new Runnable() {
                        @Override
                        public void run() {
                            mVoiceInput.setVisibility(View.VISIBLE);
                            mVoiceInput.animate().translationX(0).setDuration(150).start();
                        }
                    }, 10);
                    // The button grows to 130% while held and goes back to 100% on release.
                    v.animate().scaleX(1.3F).setDuration(50).start();
                    v.animate().scaleY(1.3F).setDuration(50).start();
                    mVoiceIcon.setVisibility(View.VISIBLE);
                    mVoiceIcon.setImageResource(R.drawable.ic_send_voice_red_trans);
                    mDeleteButton.animate().alpha(0.3F).setDuration(200).start();
                    mSendLabel.animate().alpha(0.3F).setDuration(200).start();
                    // Recording and timer start together; the timer value later decides whether
                    // the note is kept.
                    startRecording();
                    startVoiceTimer();
                }
                return true;

            // mRecording is read before stopRecording clears it. It tells a note that actually
            // started recording apart from one whose recorder failed to start. A cancelled
            // gesture ends the recording as a release does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel: the editor is locked and the keyboard closed while the voice
                // panel shows; the discard paths below enable the editor again.
                mMessageView.setEnabled(false);
                KeyboardUtils.forceCloseKeyboard(mSendView);
                v.animate().scaleX(1F).setDuration(50).start();
                v.animate().scaleY(1F).setDuration(50).start();
                boolean recording = mRecording;
                stopRecording();
                stopVoiceTimer();

                // A note is kept once the timer reached 1: the timer runs at once and every 500
                // ms, adding 0.5 after each display, so it holds 1.0 after the tick at 500 ms. A
                // 600 ms press keeps the note, a 200 ms press (0.5) drops it.
                if (mVoiceTime >= 1) {
                    if (!recording) {
                        mMessageView.setEnabled(true);
                        mVoiceInput.animate().translationX(mVoiceInput.getWidth()).setDuration(150).start();
                        return false;
                    }
                    // The send icon switches to the text icon, so the next tap on the button sends
                    // the note through the click listener.
                    mSendView.animate().scaleX(0).setDuration(50).start();
                    doIn(new Runnable() {
                        @Override
                        public void run() {
                            mSendView.setImageResource(R.drawable.ic_send_text_white_48dp);
                            mSendView.animate().scaleX(1).setDuration(50).start();
                        }
                    }, 50);
                    mVoiceIcon.setVisibility(View.VISIBLE);
                    mSendLabel.animate().alpha(0.9F).setDuration(200).start();
                    mDeleteButton.animate().alpha(1).setDuration(200).start();
                    // Delete drops the kept note and slides the voice panel away; the setText call
                    // also fires onTextChanged.
                    mDeleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMessageView.setEnabled(true);
                            mVoiceTime = 0;
                            mMediaSize = 0;
                            mMediaPath = null;
                            mMediaType = null;
                            mVoiceInput.animate().translationX(mVoiceInput.getWidth()).setDuration(150).start();
                            mMessageView.setText("");
                        }
                    });
                } else {
                    // Too short: the attachment is dropped at once and the panel slides away after
                    // 60 ms.
                    mMessageView.setEnabled(true);
                    mVoiceTime = 0;
                    mMediaSize = 0;
                    mMediaPath = null;
                    mMediaType = null;
                    doIn(new Runnable() {
                        @Override
                        public void run() {
                            mVoiceInput.animate().translationX(mVoiceInput.getWidth()).setDuration(150).start();
                            mMessageView.setText("");
                        }
                    }, 60);
                }
                return true;
        }
        return true;
    }

    /**
     * Builds a path unique per millisecond, of the form <cache>/AudioRecorder/<millis>.mp4,
     * creating the folder if needed.
     */
    private String getFilename() {
        File fileParent = getCacheDir();
        File file = new File(fileParent, AUDIO_RECORDER_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return (file.getAbsolutePath() + "/" + System.currentTimeMillis() + mFileExtensions[mSelectedFormat]);
    }

    private MediaRecorder.OnErrorListener mErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
        }
    };

    private MediaRecorder.OnInfoListener mInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
        }
    };

    private void startRecording() {
        // Any earlier recorder is stopped and released first, so only one holds the microphone.
        stopRecording();
        mVoiceTime = 0;
        mMediaSize = 0;
        // The pending attachment becomes this audio file before recording starts.
        mMediaPath = getFilename();
        mMediaType = Message.TYPE_MEDIA_AUDIO;

        mAudioRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare.
        mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mAudioRecorder.setOutputFormat(mOutputFormats[mSelectedFormat]);
        mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mAudioRecorder.setOutputFile(mMediaPath);
        mAudioRecorder.setOnErrorListener(mErrorListener);
        mAudioRecorder.setOnInfoListener(mInfoListener);

        try {
            mAudioRecorder.prepare();
            mAudioRecorder.start();
            // Set only after start succeeds; on failure a toast appears and mRecording stays
            // false, which the release handler checks.
            mRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_error_recording, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        if (null != mAudioRecorder) {
            try {
                // Cleared before stop, so it is false even when stop throws.
                mRecording = false;
                // stop throws when too little audio was captured; the catch keeps this from
                // reaching the touch handler, and the recorder is released either way.
                mAudioRecorder.stop();
                mAudioRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
        }
    }

    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Whole seconds of mVoiceTime are shown, with hours used only to reduce the minutes;
            // 125.5 seconds shows as 02:05.
            long hours = TimeUnit.SECONDS.toHours((int) mVoiceTime);
            long minutes = TimeUnit.SECONDS.toMinutes((int) mVoiceTime) - TimeUnit.HOURS.toMinutes(hours);
            long seconds = TimeUnit.SECONDS.toSeconds((int) mVoiceTime) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
            mVoiceTimeView.setText(String.format(Locale.getDefault(), TIME_FORMAT, minutes, seconds));

            // Toggling the icon on each tick makes it blink once per second.
            mVoiceIcon.setVisibility(mVoiceIcon.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            mVoiceTime += 0.5;
            // Reposts itself until stopVoiceTimer removes it.
            mHandler.postDelayed(this, 500);
        }
    };

    private void startVoiceTimer() {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(mTimerRunnable);
    }

    private void stopVoiceTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mTimerRunnable);
        }
    }

    /*-----------------------------------------------*
     *--------------------Billing-------------------*
     *-----------------------------------------------*/
    private SubscriptionHelper mSubscriptionHelper;
    /**
     * Current subscription from SubscriptionStore, replaced by updates from mSubscriptionHelper;
     * null means none.
     */
    private UserSubscription mUserSubscription;
    /**
     * Block state used by the menu; set by block and, while false, from the buffered chat in
     * onMoreClick.
     */
    private boolean isBlocked;

    /**
     * Make sure the user has up-to-date subscription data once every minute
     */
    private Runnable mBillingRunnable = new Runnable() {
        @Override
        public void run() {
            // Asks the helper to refresh; changes arrive through onUserSubscriptionUpdated.
            mSubscriptionHelper.resume();

            mHandler.postDelayed(mBillingRunnable, 1 * 60 * 1000);
        }
    };
}
