/*
 * Shows a tracker's live console output and can upload the saved console logs. The fragment
 * connects to the tracker whose address was set through prepareTracker, enables notifications on
 * the console log characteristic, and turns each notification into a TrackerMSG. A 4-byte
 * notification resets the time base; other notifications are shown in the scrolling TextView. Each
 * message is also posted to TrackerMsgConsumer, a Handler on its own HandlerThread, which appends
 * the message to a per-session log file. On a send request it builds a POST whose body is a gzip'd
 * tar of all console log files for that address.
 */
package com.lanvalio.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Ordering;
import com.google.common.io.CharSink;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.lanvalio.appkit.Debug;
import com.lanvalio.appkit.DebugFeedbackEventListener;
import com.lanvalio.appkit.GenericSettingsManager;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.appkit.http.GenericHttpRequest;
import com.lanvalio.appkit.http.HttpRequestManager;
import com.lanvalio.appkit.view.LocationPermission;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.track.Util.UIUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Grab and display Console messages from the tracker
 */
public class UISettingsTrackerConsole extends UIBase {
  private static final String DTAG = "UISettingsTrackerConsole";

  /**
   * Key under which onSaveInstanceState stores the tracker address and under which onCreate and
   * onViewCreated read it back.
   */
  private static final String SAVED_INSTANCE_MAC_KEY = "com.lanvalio.track.UISettingsConsole.mac";

  /**
   * Static, so it is shared by every instance and outlives a single fragment. It is set by
   * prepareTracker before the fragment is created, read in onCreate, onViewCreated and onResume,
   * and reset to null in onDestroy.
   */
  private static String mTrackerAddress;
  private APPSettings mSettings;
  private NetworkController mNetworkController;
  private TrackerController mTrackerController = null;
  private TrackerMsgConsumer mTrackerMsgConsumer = null;

  /**
   * Phone wall-clock time when the last 4-byte offset packet arrived. Until that packet arrives,
   * it holds the time this fragment was constructed.
   */
  private DateTime mStartTime = DateTime.now();
  /**
   * Tracker clock in milliseconds at mStartTime, 0 until the first offset packet. Messages
   * subtract it from their own timestamp to map tracker time onto phone time.
   */
  private long mStartOffset = 0L;
  // UI
  private View mContainer;
  private TextView mConsole;
  private ScrollView mConsoleScrollView;
  private ImageView mConnectionStatus;
  private LocationPermission mPermissionsController = null;

  public UISettingsTrackerConsole() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    Log.i(DTAG, "onCreate()");
    super.onCreate(savedInstanceState);

    final Context context = getContext();
    mSettings = APPSettingsManager.getInstance(context).getSettings();
    mNetworkController = NetworkController.getInstance(context);
    // Restore saved state
    if ((mTrackerAddress == null) && (savedInstanceState != null)) {
      // Falls back to the saved address only when prepareTracker has not supplied one.
      mTrackerAddress = getString(SAVED_INSTANCE_MAC_KEY);
    }

    // The controller is bound to whatever address is known at this point, which may be null. In
    // that case onViewCreated and onResume leave the screen before the controller is used.
    mTrackerController = new TrackerController(context, mSettings, mTrackerAddress)
        .setOwner(UISettingsTrackerConsole.class.getSimpleName())
        .setVibrate(true);

    // Start log message consumer thread
    HandlerThread looper = new HandlerThread("UISettingsTrackerConsole-Consumer");
    // The HandlerThread must be started before getLooper, because getLooper returns null for a
    // thread that is not running.
    looper.start();
    // The consumer opens its log file in its constructor, so each fragment creation starts a new
    // timestamped file for this address.
    mTrackerMsgConsumer = new TrackerMsgConsumer(
        looper.getLooper(), context, mTrackerAddress,
        HttpRequestManager.getInstance(context).getRequestQueue());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.settings_tracker_console, container, false);
    final View toolbar = view.findViewById(R.id.toolbar);
    final View content = view.findViewById(R.id.settings_tracker_console_scrollview);

    // Offset views to fit under status bar
    final int statusBarHeight = UIUtils.getStatusBarHeight(getContext());
    // Both the toolbar and the scroll content are pushed down by the status bar height so neither
    // is drawn under it.
    UIUtils.offsetMarginTop(toolbar, statusBarHeight);
    UIUtils.offsetMarginTop(content, statusBarHeight);

    return view;
  }

  @Override
  public void onViewCreated(@Nonnull View view, @Nullable Bundle savedInstanceState) {
    Log.i(DTAG, "onViewCreated()");
    // Repeats the restore from onCreate, in case the address is still null when the view is
    // created.
    if ((mTrackerAddress == null) && (savedInstanceState != null)) {
      mTrackerAddress = getString(SAVED_INSTANCE_MAC_KEY);
      Log.i(DTAG, "Restoring saved " + mTrackerAddress);
    }

    // With no address the screen is left at once, so the view fields below stay null.
    if (mTrackerAddress == null) {
      Log.e(DTAG, "[BUG] null tracker supplied");
      onUIBaseBackToParent();
      return;
    }

    mPermissionsController =
        (LocationPermission) view.findViewById(R.id.settings_tracker_console_location_permission);
    mPermissionsController
        .setFragment(this)
        .setStatusBarDefaultColor(R.color.colorStatusBarDark)
        .offsetStatusBar();

    final Context context = view.getContext();

    // Setup the toolbar
    final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbar.inflateMenu(R.menu.empty);
    toolbar.setNavigationContentDescription(R.string.dismiss);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
    toolbar.setNavigationOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onUIBaseBackToParent();
          }
        }
    );
    // The toolbar title is the TRACKER_NAMED_CONSOLE string with the tracker address filled in.
    toolbar.setTitle(String.format(getString(R.string.TRACKER_NAMED_CONSOLE), mTrackerAddress));
    toolbar.setTitleTextColor(UIUtils.getColor(context, R.color.colorToolbarText));
    toolbar.setBackgroundColor(UIUtils.getColor(context, R.color.colorToolbar));

    mContainer = view.findViewById(R.id.settings_tracker_console_container);
    mConsoleScrollView = (ScrollView) view.findViewById(R.id.settings_tracker_console_scrollview);
    mConsole = (TextView) view.findViewById(R.id.settings_tracker_console);
    // Clears the text, because the console only ever grows through updateMessages appending lines.
    mConsole.setText("");
    mConnectionStatus = (ImageView) view.findViewById(R.id.settings_tracker_console_toolbar_status_avatar);
    // The send button is the only control wired to mOnClickListener.
    view.findViewById(R.id.settings_tracker_console_toolbar_send).setOnClickListener(mOnClickListener);

    // The status icon starts in the connecting state; onResume switches it once the link state is
    // known.
    bindConnecting();
  }

  /**
   * Must be called before the fragment is created, because onCreate builds the TrackerController
   * and the log consumer from this value.
   */
  public static void prepareTracker(@Nonnull String address) {
    mTrackerAddress = address;
  }

  @Override
  public void onResume() {
    Log.i(DTAG, "onResume()");
    super.onResume();
    UIUtils.setStatusBarColor(this, R.color.colorStatusBarLight);
    if (mTrackerAddress == null) {
      Log.e(DTAG, "[BUG] null tracker supplied");
      onUIBaseBackToParent();
      return;
    }

    // If permission is not granted yet, nothing below runs. No tracker listener is set, no debug
    // listener is registered, and no connection is opened.
    if (!mPermissionsController.request()) {
      Log.i(DTAG, "Location permission not yet granted");
      return;
    }
    // Listen for tracker events
    mTrackerController
        .setListener(mTrackerControllerCB)
        .onResume();

    // Register for dev debug info feedback
    Debug.registerFeedbackEventListener(mAPPDevSendListener);
    // Prepare to receive transmitted message
    if (mTrackerMsgConsumer != null) {
      // Send results from the consumer's upload are routed to mTrackerDevSendListener, which only
      // logs them.
      mTrackerMsgConsumer.setSendListener(mTrackerDevSendListener);
    }
    // Check if bluetooth is available
    if (BleManager.isBTEnabled()) {
      // Check for current active connection
      if (mTrackerController.isConnected()) {
        Log.i(DTAG, "Already connected...");
        // An existing connection skips openConnection. In that case onConnected, and so the
        // console notification enabling in onTrackerConnected, is not triggered from here.
        bindConnected();
      } else {
        bindConnecting();
        // The animated connecting icon is shown first; mTrackerControllerCB.onConnected later
        // switches to the connected state.
        mTrackerController.openConnection();
      }
    } else {
      Log.i(DTAG, "Bluetooth disabled...");
      bindBluetoothOffHelp();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    Log.i(DTAG, "onSaveInstanceState()");
    super.onSaveInstanceState(savedInstanceState);
    // Save the mac address to be restored automatically when restoring this instance
    // from a saved state
    if (mTrackerAddress != null) {
      Log.i(DTAG, "Saving serial for " + mTrackerAddress);
      // The address is saved only when known, so a restore with a null address leaves the field as
      // is.
      putString(SAVED_INSTANCE_MAC_KEY, mTrackerAddress);
    }
  }

  @Override
  public void onDestroy() {
    Log.i(DTAG, "onDestroy()");
    // The listener is cleared before onDestroy and closeConnection, so this fragment's callback is
    // detached before the link is closed.
    mTrackerController
        .setListener(null)
        .onDestroy()
        .closeConnection();
    // Unregister for dev feedback
    Debug.unregisterFeedbackEventListener(mAPPDevSendListener);
    if (mTrackerMsgConsumer != null) {
      // Detaching the listener stops upload results from reaching this fragment after it is gone.
      mTrackerMsgConsumer.setSendListener(null);
    }

    // Clearing the static address means the next instance needs prepareTracker again, or a saved
    // state, to find its tracker.
    mTrackerAddress = null;
    super.onDestroy();
  }

  /*
   *
   * UI Updates
   *
   *
   */

  private void bindBluetoothOffHelp() {
    // Dims the console to show the log is not live while Bluetooth is off.
    mConsole.setAlpha(0.45f);
    mConnectionStatus.setImageResource(R.drawable.ic_bluetooth_disabled_tracker_update_24dp);
  }

  private void bindConnecting() {
    mConsole.setAlpha(0.45f);
    // The drawable resource must implement Animatable, or the cast on the next line throws
    // ClassCastException.
    mConnectionStatus.setImageResource(R.drawable.settings_tracker_console_bluetooth_connect_animated);
    ((Animatable) mConnectionStatus.getDrawable()).start();
  }

  private void bindConnected() {
    // Full opacity marks the console as live.
    mConsole.setAlpha(1.0f);
    // Sets the same animated resource but does not call start on it.
    mConnectionStatus.setImageResource(R.drawable.settings_tracker_console_bluetooth_connect_animated);
  }

  private void onSendLog() {
    Log.i(DTAG, "Request to send Tracker Console log");

    // Check if network is available
    final Context context = mContainer.getContext();
    // Only when a network is available is the upload queued; otherwise the user gets a toast and
    // nothing is sent.
    if (mNetworkController.networkAvailable()) {
      // Network is either a WiFi or mobile one
      sendTrackerDevLog();
    } else {
      Log.i(DTAG, "No network available");
      UIUtil.showToastNoNetwork(context);
    }
  }
  // Send Tracker logs
  private void sendTrackerDevLog() {
    Log.i(DTAG, "Sending Log report to Tracker dev");
    // Send Tracker console logs
    if (mTrackerMsgConsumer != null) {
      // The toast appears before the upload is queued, so it does not reflect the outcome.
      Toast.makeText(mContainer.getContext(), getString(R.string.pref_base_send_bug_report), Toast.LENGTH_LONG).show();
      // Handler messages run in order, so log lines posted before this request are written to the
      // file before onSend builds the request.
      mTrackerMsgConsumer.postSend();
    }
  }

  private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Dispatches by view id; ids other than the send button are ignored.
      if (v.getId() == R.id.settings_tracker_console_toolbar_send) {
        onSendLog();
      }
    }
  };

  /*
   *
   * Tracker UI Update Callbacks
   *
   *
   */

  private void onTrackerConnected(@Nonnull BleDevice device) {
    Log.i(DTAG, "Request log change notification...");
    bindConnected();
    // Enables notifications on the console service and log characteristic UUIDs from settings.
    // After this, log packets arrive through mTrackerControllerCB.onCharacteristicChanged.
    device.enableNotification(
        mSettings.getBleConsoleServiceUUID(),
        mSettings.getBleConsoleLogUUID(),
        true);
  }

  private void onTrackerCharacteristicChanged(@Nonnull BluetoothGattCharacteristic characteristic) {
    final byte[] val = characteristic.getValue();
    // Null or empty payloads are logged and dropped without being shown or stored.
    if (val == null) {
      Log.i(DTAG, "Null log message received");
      return;
    }
    if (val.length <= 0) {
      Log.i(DTAG, "Empty log message received");
      return;
    }

    TrackerMSG msg;
    // A payload of exactly 4 bytes carries only the tracker clock and resets the time base. Any
    // other payload is a log line with a 4-byte timestamp prefix.
    if (val.length == 4) {
      // 4-byte packet = Tracker time offset
      mStartTime = DateTime.now();
      // Converts seconds to milliseconds. For example, bytes 0x10 0x00 0x00 0x00 give 16 s, so
      // mStartOffset becomes 16000.
      mStartOffset = TrackerMSG.parseTimestamp(val) * 1000;
      Log.i(DTAG, "Received Tracker time offset : " + mStartOffset);
      // Build "fake" log message
      final ByteBuffer buf = ByteBuffer
          .allocate("BLE console connected...".getBytes().length + 4)
          .order(ByteOrder.LITTLE_ENDIAN);
      // Builds a synthetic log line whose prefix is the same offset in seconds. Its timestamp then
      // equals mStartOffset, so it prints at exactly mStartTime.
      buf.putInt((int) mStartOffset / 1000).put("BLE console connected...".getBytes());
      msg = new TrackerMSG(mStartTime.getMillis(), mStartOffset, buf.array());
    } else {
      // Regular messages use the current time base. A line stamped 46 s after a 16 s offset prints
      // 30 s after the offset packet arrived.
      msg = new TrackerMSG(mStartTime.getMillis(), mStartOffset, val);
    }

    updateMessages(msg);
  }

  private void updateMessages(@Nonnull TrackerMSG msg) {
    // The message is written to file on the consumer thread, while the console append below runs
    // on the UI thread.
    if (mTrackerMsgConsumer != null) {
      // store log msg
      mTrackerMsgConsumer.postMsg(msg);
    }
    mConsole.append(msg.toStringConsole());
    mConsole.append("\n");
    // Scrolls to the bottom so the newest line stays visible.
    mConsoleScrollView.fullScroll(View.FOCUS_DOWN);
  }

  // Tracker controller callback
  private final TrackerControllerCB mTrackerControllerCB = new TrackerControllerCB() {
    @Override
    public void onConnected(final BleDevice device) {
      // Waits 500 ms, then enables console notifications on the container view's thread.
      mContainer.postDelayed(new Runnable() {
        @Override
        public void run() {
          onTrackerConnected(device);
        }
      }, 500);
    }

    @Override
    public void onDisconnected(BleDevice device) {
      // A dropped link dims the console and shows the connecting animation. No reconnect is
      // started here.
      bindConnecting();
    }

    @Override
    public void onCharacteristicChanged(BleDevice device,
                                        final BluetoothGattCharacteristic characteristic) {
      // Ignores changes on characteristics other than the console one.
      if (!mTrackerController.isConsole(characteristic)) {
        return;
      }
      // Posts onto the container view's thread, because onTrackerCharacteristicChanged updates
      // views.
      mContainer.post(new Runnable() {
        @Override
        public void run() {
          onTrackerCharacteristicChanged(characteristic);
        }
      });
    }
  };

  // Listen for dev Tracker log send feedbacks
  private final DebugFeedbackEventListener mTrackerDevSendListener = new DebugFeedbackEventListener() {
    // Results of the tracker log upload are only logged.
    @Override
    public void onFeedbackMailSent() {
      Log.i(DTAG, "Successfully sent log to Tracker dev...");
    }

    @Override
    public void onFeedbackMailConnectTimeout() {
      Log.i(DTAG, "Tracker dev send timeout...");
    }

    @Override
    public void onFeedbackMailError() {
      Log.i(DTAG, "Tracker dev send Error...");
    }
  };

  // Listen for dev APP debug info feedback
  private final DebugFeedbackEventListener mAPPDevSendListener = new DebugFeedbackEventListener() {
    // Registered with Debug in onResume and unregistered in onDestroy; it only logs.
    @Override
    public void onFeedbackMailSent() {
      Log.i(DTAG, "Successfully sent log to APP dev...");
    }

    @Override
    public void onFeedbackMailConnectTimeout() {
      Log.i(DTAG, "APP dev send timeout...");
    }

    @Override
    public void onFeedbackMailError() {
      Log.i(DTAG, "APP dev send Error...");
    }
  };

  /**
   * One console line: the text after a 4-byte timestamp prefix, plus the time base captured when
   * it was received. The time base turns tracker seconds into a phone wall-clock time.
   */
  private static class TrackerMSG {
    // Date format
    private final static DateTimeFormatter mDataFormat = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The console view shows only the time of day, while the file format from toString adds the
     * date.
     */
    private final static DateTimeFormatter mDataFormatConsole = DateTimeFormat.forPattern("HH:mm:ss");
    // Timing
    private final long mStartTime;
    private final long mStartOffset;
    /**
     * Tracker timestamp of this line in milliseconds, taken from the first 4 bytes of the payload.
     */
    private final long mTimestamp;
    // Message
    private final String mMsg;

    /**
     * Callers must pass at least 4 bytes, because both parsers read the 4-byte prefix.
     */
    TrackerMSG(long startTime, long startOffset, @Nonnull byte[] msg) {
      this.mMsg = parseMsg(msg);
      this.mStartTime = startTime;
      this.mStartOffset = startOffset;
      this.mTimestamp = parseTimestamp(msg) * 1000;
    }

    long getTimestamp() {
      return this.mTimestamp;
    }

    String getMsg() {
      return this.mMsg;
    }

    /**
     * Decodes the bytes after the 4-byte prefix as UTF-8 and trims surrounding whitespace. On any
     * failure it retries with the platform default charset.
     */
    static String parseMsg(@Nonnull byte[] msg) {
      try {
        return new String(msg, 4, msg.length - 4, Charsets.UTF_8).trim();
      } catch (Throwable t) {
        return new String(msg, 4, msg.length - 4).trim();
      }
    }

    /**
     * The printed time is mStartTime + mTimestamp - mStartOffset. With mStartTime at 12:00:00,
     * offset 16000 and timestamp 46000, it prints "[12:00:30] text".
     */
    String toStringConsole() {
      return String.format("[%s] %s",
          mDataFormatConsole.print(mStartTime + mTimestamp - mStartOffset), mMsg);
    }

    @Override
    public String toString() {
      // Same time mapping as toStringConsole, with the full date. This form is what
      // TrackerMsgConsumer writes to the log file.
      return String.format("[%s] %s",
          mDataFormat.print(mStartTime + mTimestamp - mStartOffset), mMsg);
    }

    // First 4 bytes hold a little-endian timestamp in seconds
    static int parseTimestamp(@Nonnull byte[] msg) {
      // Reverses bytes 0..3 and reads them big-endian, which reads the prefix as little-endian.
      // For example, 0x2C 0x01 0x00 0x00 gives 300 seconds.
      return ByteBuffer
          .wrap(new byte[]{msg[3], msg[2], msg[1], msg[0]})
          .getInt();
    }
  }

  /*
   *
   * Network log send to Tracker dev
   *
   *
   */

  private static class TrackerMsgConsumer extends Handler {
    // Debug
    private static final String DTAG = "TrackerMsgConsumer";
    // Message
    private static final int MSG_LOG_CONSUME = 0;
    /**
     * The what codes are handled in handleMessage: 0 stores a line, 1 uploads the logs.
     */
    private static final int MSG_LOG_SEND = 1;
    // Log file
    private final String mLogName;
    private final String mLogPath;
    private final File mLogFile;
    /**
     * Stays null if the sink cannot be created; onConsume then drops messages silently.
     */
    private CharSink mOutput = null;
    // Send context and queue
    private final Context mContext;
    private final RequestQueue mRequestQueue;
    private final String mAddress;
    // Feedback send listener
    private DebugFeedbackEventListener mDebugFeedbackEventListener = null;

    /**
     * Runs all handleMessage work on the given looper, which is the fragment's dedicated
     * HandlerThread.
     */
    TrackerMsgConsumer(Looper looper, Context context, String address, RequestQueue queue) {
      super(looper);
      // Prepare date time format for filename...
      final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd-HHmmss");
      final DateTime now = DateTime.now();
      // Create local file
      mContext = context;
      mRequestQueue = queue;
      mAddress = address;
      // The name has the form TrackerConsole-<address>-yyyy-MM-dd-HHmmss.log. The getBody filter
      // matches on the address and the TrackerConsole prefix, and the timestamp makes names sort
      // in time order.
      mLogName = String.format("%s-%s-%s.log", "TrackerConsole", mAddress, fmt.print(now));
      mLogPath = String.format("%s/%s", GenericSettingsManager.LOGDIR, mLogName);
      mLogFile = new File(mLogPath);
      try {
        // APPEND mode makes each write add to the end of the file instead of replacing it.
        mOutput = Files.asCharSink(mLogFile, Charsets.UTF_8, FileWriteMode.APPEND);
      } catch (Throwable t) {
        Log.e(DTAG, "Exception while opening log file", t);
      }
    }

    @Override
    public void handleMessage(@Nonnull Message message) {
      // Unknown what codes are ignored.
      switch (message.what) {
        case MSG_LOG_CONSUME:
          onConsume((TrackerMSG) message.obj);
          break;
        case MSG_LOG_SEND:
          onSend();
          break;
      }
    }
    // Register to send notification when message sent
    synchronized void setSendListener(DebugFeedbackEventListener listener) {
      // Synchronized because the fragment sets the listener from the UI thread while the Volley
      // callbacks below read it.
      mDebugFeedbackEventListener = listener;
    }
    // Store message into log
    void postMsg(TrackerMSG msg) {
      // Queues the message; the file write happens later on the consumer thread.
      sendMessage(obtainMessage(MSG_LOG_CONSUME, msg));
    }
    // Send all messages to Tracker dev
    void postSend() {
      sendEmptyMessage(MSG_LOG_SEND);
    }
    // Store log message into file
    private void onConsume(@Nonnull TrackerMSG msg) {
      if (mOutput != null) {
        try {
          // Each entry is preceded by a newline, so the file starts with an empty line and has no
          // trailing newline.
          mOutput.write("\n");
          mOutput.write(msg.toString());
        } catch (Throwable t) {
          Log.e(DTAG, "Exception while writing log", t);
        }
      }
    }

    // Send gzip'd tar file to DEV iff it exist and not empty
    void onSend() {
      // Put all console log into one tar.gz and send it
      new TrackerLogSendReq(mAddress, mRequestQueue, mContext, mSendListener, mSendErrorListener).send();
    }

    private final Response.Listener<String> mSendListener = new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.i(DTAG, "Console log sent - Resp: " + response);
        // The upload outcome reaches the fragment only if a listener is still set; after onDestroy
        // it is only logged.
        if (mDebugFeedbackEventListener != null) {
          mDebugFeedbackEventListener.onFeedbackMailSent();
        }
      }
    };

    private final Response.ErrorListener mSendErrorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.i(DTAG, "Error while sending console log " + error);
        if (mDebugFeedbackEventListener != null) {
          mDebugFeedbackEventListener.onFeedbackMailError();
        }
      }
    };

    /**
     * POST request whose URL and body are computed on demand. The body holds every matching
     * console log for the address, tarred and gzip'd.
     */
    private static class TrackerLogSendReq extends GenericHttpRequest<String> {
      private final static String DTAG = "TrackerLogSendReq";
      private final String mAddress;
      private final Context mContext;

      TrackerLogSendReq(String address, RequestQueue queue, Context context,
                        Response.Listener<String> listener,
                        Response.ErrorListener errorListener) {
        // The two null arguments are passed to GenericHttpRequest; the URL and body come from the
        // overrides below.
        super("TrackerLogSendReq", queue, Method.POST, null, null, listener, errorListener);
        mAddress = address;
        mContext = context;
      }

      @Override
      public String getUrl() {
        // The base comes from the report URL in settings, with a fixed fallback when it is null.
        // The query names the report and carries the tracker address as mac.
        return String.format("%s/report/lemon/report.py?" +
            "report_name=roadie_log_report&mac=%s",
            Optional.fromNullable(APPSettingsManager.getInstance(mContext).getSettings().getReportUrl()).or("https://logs.example"),
            mAddress);
      }

      @Override
      public Map<String, String> getHeaders() {
        Log.i(DTAG, "Request o get headers....");
        HashMap<String, String> headers = new HashMap<>();
        // Sends the raw gzip bytes under a form-encoded content type.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
      }

      @Override
      public byte[] getBody() {
        // Collect log files
        TarArchiveOutputStream taos;
        OutputStream os;
        // Temporary tar in the app's files directory; any stale copy from an earlier send is
        // deleted first.
        final File logTar = new File(mContext.getFilesDir(), "TrackerLogs.tar");
        if (logTar.exists()) {
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
        }
        try {
          os = new FileOutputStream(logTar);
        } catch (FileNotFoundException e) {
          Log.e(DTAG, "Unable to create output stream log file", e);
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
          // Each failure path deletes its temporary files and returns an empty body instead of
          // throwing.
          return "".getBytes();
        }
        try {
          taos = new TarArchiveOutputStream(os);
        } catch (Throwable t) {
          Log.e(DTAG, "Exception while while creating tar output stream", t);
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
          return "".getBytes();
        }
        // Collect log files and add them to tar
        Iterator<File> logs = FluentIterable
            .from(Files.fileTraverser().depthFirstPostOrder(new File(GenericSettingsManager.LOGDIR)))
            .filter(new Predicate<File>() {
              @Override
              public boolean apply(@Nullable File file) {
                return file != null &&
                    file.isFile() &&
                    file.getName().contains(mAddress) &&
                    file.getName().contains("TrackerConsole");
              }
            })
            .toSortedSet(Ordering.natural())
            .iterator();
        // A file that fails to read is logged and skipped, and the rest are still added.
        while (logs.hasNext()) {
          // Grab next log file
          final File log = logs.next();
          try {
            final byte[] data = Files.toByteArray(log);
            final TarArchiveEntry entry = new TarArchiveEntry(log.getName());
            // Tar entries need their size set before putArchiveEntry, and the written bytes must
            // match that size.
            entry.setSize(data.length);
            // Append to tar
            taos.putArchiveEntry(entry);
            taos.write(data);
            taos.closeArchiveEntry();
          } catch (IOException e) {
            Log.e(DTAG, "Exception while collecting log files", e);
          }
        }
        try {
          // Close tar stream
          taos.close();
          // Close file stream
          os.close();
        } catch (IOException e) {
          Log.e(DTAG, "Unable to close created tar archive file", e);
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
          return "".getBytes();
        }

        // Check that there is something to send
        if (!logTar.exists() || (logTar.length() <= 0)) {
          Log.i(DTAG, "No log file to send - Tar empty");
          return "".getBytes();
        }

        // Compress tar file
        final File logTarGz = new File(mContext.getFilesDir(), "TrackerLogs.tar.gz");
        if (logTarGz.exists()) {
          //noinspection ResultOfMethodCallIgnored
          logTarGz.delete();
        }
        try {
          os = new FileOutputStream(logTarGz);
        } catch (Throwable t) {
          Log.e(DTAG, "Exception while creating output stream", t);
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
          //noinspection ResultOfMethodCallIgnored
          logTarGz.delete();
          return "".getBytes();
        }
        try {
          final GZIPOutputStream gos = new GZIPOutputStream(os);
          // Reads the whole tar into memory and compresses it in one write into the .tar.gz file.
          gos.write(Files.toByteArray(logTar));
          gos.close();
          os.close();
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
        } catch (Throwable t) {
          Log.e(DTAG, "Exception while creating gzip output stream", t);
          //noinspection ResultOfMethodCallIgnored
          logTar.delete();
          //noinspection ResultOfMethodCallIgnored
          logTarGz.delete();
          return "".getBytes();
        }
        // Check if operation is success
        if (!logTarGz.exists() || (logTarGz.length() <= 0)) {
          Log.i(DTAG, "No log file to send - tar.gz empty");
          //noinspection ResultOfMethodCallIgnored
          logTarGz.delete();
          return "".getBytes();
        }
        byte[] body;
        try {
          // A read failure gives an empty body; the .tar.gz is deleted either way, so nothing
          // stays on disk after a send.
          body = Files.toByteArray(logTarGz);
        } catch (Throwable t) {
          Log.e(DTAG, "Exception while trying to get tar.gz byte[]", t);
          body = "".getBytes();
        }
        //noinspection ResultOfMethodCallIgnored
        logTarGz.delete();
        return body;
      }

      @Override
      protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply body is passed to mSendListener as a string, with cache headers parsed from
        // the response.
        return Response.success(parseNetworkResponseAsString(response),
            HttpHeaderParser.parseCacheHeaders(response));
      }
    }
  }
}
