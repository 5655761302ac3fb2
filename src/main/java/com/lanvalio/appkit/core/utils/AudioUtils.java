/*
 * Wraps Android audio control for calls in a lazily created singleton. It plays ring, ring-back
 * and terminate tones through one shared MediaPlayer, drives the vibrator, switches audio modes
 * and routes audio to a Bluetooth headset over SCO. Tone, vibration and mode requests only post
 * messages to AudioManagerCmdHandler, which runs them one at a time on a background HandlerThread.
 * Speaker and Bluetooth calls act on AudioManager directly on the caller's thread. Bluetooth state
 * lives in static fields: the headset proxy set by the profile listener, the last SCO link state
 * from broadcasts, and the user's wish. The SCO receiver combines the last two and posts connected
 * or disconnected events, which the dispatcher relays to registered listeners.
 */
package com.lanvalio.appkit.core.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.lanvalio.appkit.core.GenericEventDispatcher;
import com.lanvalio.appkit.core.GenericEventListener;
import com.lanvalio.appkit.core.Log;

import java.io.IOException;

public final class AudioUtils {

	private static final String DTAG = "PhoneAudioManager";

	/**
	 * Pattern for vibration during ringing
	 */
	private static final long[] mVibratorPattern = {0, 1000, 1000};

	/**
	 * Pattern for a single short vibration
	 */
	private static final long[] mVibratorOncePattern = {0, 100, 100, 100};

	/**
	 * One player is shared by every tone and is touched only on the handler thread; playRingTone
	 * refuses to start while it plays, so a new tone needs CMD_STOP_RINGING (stop plus reset)
	 * first.
	 */
	private static final MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * Set only by the profile listener and null until the headset profile is bound or after it is
	 * unbound; hasBlueToothHeadset treats null as no headset.
	 */
	private static BluetoothHeadset mBlueToothHeadset = null;
	/**
	 * Stays null when the device has no Bluetooth or getDefaultAdapter throws; in that case no SCO
	 * receiver is registered and no profile is bound.
	 */
	private static BluetoothAdapter mBluetoothAdapter = null;

	/**
	 * Define snapshot of BlueTooth status, can be invalid if BlueTooth is turned off/on or headset
	 * is connected/disconnected
	 */
	private static boolean isBlueToothSCOConnected = false;

	/**
	 * Snapshot of what the user want in the context of the current call
	 */
	private static boolean wantBlueToothHeadsetOn = false;

	/**
	 * Listener for BlueTooth headset profile binding
	 */
	private static final BluetoothProfile.ServiceListener mBlueToothHeadsetProxy = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile != BluetoothProfile.HEADSET) {
				Log.i(DTAG, "Ignore unhandled BlueTooth profile connection");
				return;
			}
			Log.i(DTAG, "BlueTooth headset Bound");
			// Binding is asynchronous, so headset checks made before this callback see a null
			// proxy and report no headset.
			mBlueToothHeadset = (BluetoothHeadset) proxy;
			Log.i(DTAG, "Headset Connected: " + !mBlueToothHeadset.getConnectedDevices().isEmpty());
		}

		@Override
		public void onServiceDisconnected(int profile) {
			if (profile != BluetoothProfile.HEADSET) {
				Log.i(DTAG, "Ignore unhandled BlueTooth profile disconnection");
				return;
			}
			Log.i(DTAG, "BlueTooth headset unbound");
			mBlueToothHeadset = null;
		}
	};

	private static final PhoneAudioEventDispatcher mPhoneAudioEventDispatcher = new PhoneAudioEventDispatcher();

	/**
	 * Each SCO state broadcast refreshes the snapshot and emits one event. CONNECTED is sent only
	 * when the user asked for the headset and the link is up. Every other state, including an
	 * in-progress connection, yields DISCONNECTED, so listeners can get several DISCONNECTED
	 * events in a row.
	 */
	private final BroadcastReceiver BlueToothSCOReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(DTAG, "New BlueTooth SCO event received");
			isBlueToothSCOConnected = isSCOConnected(intent);
			Log.i(DTAG, "BlueTooth SCO connected: " + isBlueToothSCOConnected);
			if (wantBlueToothHeadsetOn && isBlueToothSCOConnected) {
				Log.i(DTAG, "Setting BlueTooth SCO to ON");
				mAudioManager.setBluetoothScoOn(true);
			}
			// Example: the link comes up while wantBlueToothHeadsetOn is false; routing is left
			// alone and listeners still get DISCONNECTED.
			mPhoneAudioEventDispatcher.postEvent(wantBlueToothHeadsetOn && isBlueToothSCOConnected ? PhoneAudioEventDispatcher.BLUETOOTH_HEADSET_CONNECTED
					: PhoneAudioEventDispatcher.BLUETOOTH_HEADSET_DISCONNECTED);
		}
	};

	private AudioManager mAudioManager;

	private AudioManagerCmdHandler mAudioManagerCmdHandler;

	private static AudioUtils instance;

	private AudioUtils(Context context) {
		Log.i(DTAG, "Initializing...");
		// The application context is used for the receiver registration so it outlives any
		// activity that called getInstance.
		Context appContext = context.getApplicationContext();
		mAudioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		try {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		} catch (RuntimeException re) {
			Log.e(DTAG, "Exception while trying to get default Bluetooth adapter", re);
		}

		if (mBluetoothAdapter != null) {
			// registerReceiver returns the last sticky SCO broadcast, if any, which seeds the
			// snapshot before a new broadcast arrives; a null return reads as not connected.
			Intent intent = appContext.registerReceiver(BlueToothSCOReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
			isBlueToothSCOConnected = isSCOConnected(intent);
			// Starting binding to BlueTooth headset
			mBluetoothAdapter.getProfileProxy(appContext, mBlueToothHeadsetProxy, BluetoothProfile.HEADSET);
		}
		// Running commands on this background thread keeps the blocking MediaPlayer.prepare and
		// vibrator calls off the caller's thread.
		HandlerThread audioThread = new HandlerThread("PhoneAudioManager", Process.THREAD_PRIORITY_BACKGROUND);
		audioThread.start();

		mAudioManagerCmdHandler = new AudioManagerCmdHandler(context, mAudioManager, audioThread.getLooper());

		Log.i(DTAG, "------ Audio device specs ------");
		Log.i(DTAG, "Samples Rate : " + mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
		Log.i(DTAG, "Native buff  : " + mAudioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
		Log.i(DTAG, "AEC available: " + AcousticEchoCanceler.isAvailable());
		Log.i(DTAG, "AGC available: " + AutomaticGainControl.isAvailable());
		Log.i(DTAG, "NS available : " + NoiseSuppressor.isAvailable());
		Log.i(DTAG, "Low latency supported: " + appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY));
		Log.i(DTAG, "BlueTooth SCO        : " + isBlueToothSCOConnected);
		Log.i(DTAG, "Bluetooth supported  : " + (mBluetoothAdapter == null ? false : true));
		Log.i(DTAG, "------ End audio device specs ------");
	}


	/**
	 * Synchronized so concurrent first calls build a single instance; the context is used only on
	 * that first call and ignored afterwards.
	 */
	public static synchronized AudioUtils getInstance(Context context){
		if (instance == null) { instance = new AudioUtils(context); }
		return instance;
	}

	/**
	 * Static, so listeners can register before any instance exists; events only arrive once an
	 * instance has registered the SCO receiver.
	 */
	public static void registerAudioEventListener(PhoneAudioEventListener listener) {
		Log.i(DTAG, "Request to register Audio event listener " + listener);
		mPhoneAudioEventDispatcher.register(listener);
	}

	public static void unregisterAudioEventListener(PhoneAudioEventListener listener) {
		Log.i(DTAG, "Request to unregister Audio event listener " + listener);
		mPhoneAudioEventDispatcher.unregister(listener);
	}

	/**
	 * Like the other queued requests, this returns as soon as the message is posted, and the
	 * action runs later in posting order.
	 */
	public void vibrateOnce(){
		Log.i(DTAG, "Request to vibrate once...");
		mAudioManagerCmdHandler.sendEmptyMessage(AudioManagerCmdHandler.CMD_START_VIBRATE_ONCE);
	}

	public void startRinging(String ringTonePath, boolean vibrate) {
		Log.i(DTAG, "Request to start Ringing...");
		mAudioManagerCmdHandler.postStartRingingTone(ringTonePath, vibrate);
	}

	public void startRingBack(String ringBackTonePath) {
		Log.i(DTAG, "Request to start Ring Back...");
		mAudioManagerCmdHandler.postStartRingBackTone(ringBackTonePath);
	}

	public void startTerminatedTone(String termTonePath) {
		Log.i(DTAG, "Request to start terminated...");
		mAudioManagerCmdHandler.postStartTerminateTone(termTonePath);
	}

	/**
	 * Stops whatever tone the shared player is playing, whether ringing, ring-back or terminate,
	 * and cancels any vibration.
	 */
	public void stopRinging() {
		Log.i(DTAG, "Request to Stop ringing...");
		mAudioManagerCmdHandler.sendEmptyMessage(AudioManagerCmdHandler.CMD_STOP_RINGING);
	}

	public void setInCallAudioMode() {
		Log.i(DTAG, "Request to set in CALL Audio Mode");
		mAudioManagerCmdHandler.sendEmptyMessage(AudioManagerCmdHandler.CMD_MODE_INCALL);
	}

	public void setNormalAudioMode() {
		Log.i(DTAG, "Request to set normal Audio Mode");
		mAudioManagerCmdHandler.sendEmptyMessage(AudioManagerCmdHandler.CMD_MODE_NORMAL);
	}

	/**
	 * Runs immediately rather than through the queue, so a CMD_MODE_NORMAL posted earlier but not
	 * yet handled will still switch the speaker off afterwards.
	 */
	public void setSpeakerPhoneOn(boolean on) {
		Log.i(DTAG, "set speaker on: " + on);
		mAudioManager.setSpeakerphoneOn(on);
	}

	public boolean speakerPhoneOn(){
			return mAudioManager.isSpeakerphoneOn();
	}

	/**
	 * True only when the adapter exists and is enabled, the headset proxy is bound, at least one
	 * headset is connected, and the platform reports SCO usable outside a phone call.
	 */
	public boolean hasBlueToothHeadset() {
		Log.i(DTAG, "Request to check if BlueTooth headset available");
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			if (mBlueToothHeadset == null) {
				Log.i(DTAG, "No BlueTooth headset connected");
				return false;
			}
			boolean hasBlueToothHeadset = !mBlueToothHeadset.getConnectedDevices().isEmpty() &&
					mAudioManager.isBluetoothScoAvailableOffCall();
			Log.i(DTAG, "BlueTooTh headset available: " + hasBlueToothHeadset);
			return hasBlueToothHeadset;
		} else {
			Log.i(DTAG, "BlueTooth not available or disabled");
			return false;
		}
	}

	/**
	 * Reports the last SCO link snapshot, not what the user asked for.
	 */
	public boolean isBlueToothHeadsetOn() {
		return isBlueToothSCOConnected;
	}

	public void setBlueToothHeadsetOn(boolean on) {
		Log.i(DTAG, "Request to set BlueTooth headset to ON: " + on);
		// The wish is stored first so the SCO broadcast triggered below already sees it when
		// deciding whether to switch routing on.
		wantBlueToothHeadsetOn = on;
		if (on != isBlueToothSCOConnected) {
			// Requested SCO configuration differ from actual one => applying it
			if (on && hasBlueToothHeadset()) {
				Log.i(DTAG, "Starting BlueTooth SCO");
				mAudioManager.startBluetoothSco();
			} else {
				Log.i(DTAG, "Stopping BlueTooth SCO");
				mAudioManager.stopBluetoothSco();
			}
		} else if (on && !mAudioManager.isBluetoothScoOn()) {
			Log.i(DTAG, "Setting BlueTooth SCO ON");
			mAudioManager.setBluetoothScoOn(true);
		}
	}

	/**
	 * Returns false for a null intent, a null or foreign action, a missing state extra (defaulting
	 * to -1), or any state other than connected.
	 */
	private static boolean isSCOConnected(final Intent intent) {
		if (intent == null) {
			Log.i(DTAG, "Null intent received on BlueTooth SCO");
			return false;
		}
		String action = intent.getAction();
		if (action == null) {
			Log.i(DTAG, "Null action received in BlueTooTh SCO intent");
			return false;
		}
		if (!action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
			Log.i(DTAG, "Unhandled action received in SCO intent " + action);
			return false;
		}
		return intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED;
	}

	public interface PhoneAudioEventListener extends GenericEventListener {
		void onBlueToothHeadsetConnected();

		void onBlueToothHeadsetDisconnected();
	}

	private static class PhoneAudioEventDispatcher extends GenericEventDispatcher<PhoneAudioEventListener> {

		static final int BLUETOOTH_HEADSET_CONNECTED = 0;
		static final int BLUETOOTH_HEADSET_DISCONNECTED = 1;

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case BLUETOOTH_HEADSET_CONNECTED:
					// Iterates while holding the listener list's lock so the set of listeners
					// cannot change during a notification round.
					synchronized (mListeners) {
						for (PhoneAudioEventListener tal : mListeners) {
							Log.i(DTAG, "Notifying BlueTooth Headset connected to listener " + tal);
							tal.onBlueToothHeadsetConnected();
						}
					}
					break;

				case BLUETOOTH_HEADSET_DISCONNECTED:
					synchronized (mListeners) {
						for (PhoneAudioEventListener tal : mListeners) {
							Log.i(DTAG, "Notifying BlueTooth Headset disconnected to listener " + tal);
							tal.onBlueToothHeadsetDisconnected();
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Class and CMD processing must run in their own thread
	 */
	private static class AudioManagerCmdHandler extends Handler {

		/**
		 * Message codes for handleMessage; they must stay distinct, because any unlisted value is
		 * only logged.
		 */
		static final int CMD_MODE_INCALL = 0;
		static final int CMD_MODE_NORMAL = 1;
		static final int CMD_START_RINGING = 2;
		static final int CMD_STOP_RINGING = 3;
		static final int CMD_START_RINGBACK = 4;
		static final int CMD_START_TERMTONE = 5;
		static final int CMD_START_VIBRATE_ONCE = 6;

		private final Context mContext;
		private final AudioManager mAudioManager;
		private final Vibrator mVibrator;

		private AudioManagerCmdHandler(Context context, AudioManager audioManager, Looper looper) {
			super(looper);
			mContext = context.getApplicationContext();
			mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			mAudioManager = audioManager;
		}

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case CMD_MODE_INCALL:
					onSetInCallAudioMode();
					break;
				case CMD_MODE_NORMAL:
					onSetNormalAudioMode();
					break;
				case CMD_STOP_RINGING:
					Log.i(DTAG, "Stop Ringing...");
					// stop is called only while playing; reset then always brings the player back
					// to idle, ready for the next setDataSource.
					if(mMediaPlayer.isPlaying()){
						mMediaPlayer.stop();
					}
					mMediaPlayer.reset();
					mVibrator.cancel();
					break;
				case CMD_START_RINGING:
					onStartRingingTone((RingParams) msg.obj);
					break;
				case CMD_START_RINGBACK:
					onStartRingBackTone((RingParams) msg.obj);
					break;
				case CMD_START_TERMTONE:
					onStartTerminateTone((RingParams) msg.obj);
					break;
				case CMD_START_VIBRATE_ONCE:
					playVibratorOnce();
					break;
				default:
					Log.w(DTAG, "Unknown AudioManager cmd: " + msg.what);
			}
		}


		/**
		 * A Message carries a single object, so the path and the vibrate flag travel together in a
		 * RingParams.
		 */
		void postStartRingingTone(String path, boolean vibrate) {
			sendMessage(obtainMessage(CMD_START_RINGING, new RingParams(path, vibrate)));
		}

		/**
		 * The ringer mode decides the outcome. In normal mode the phone optionally vibrates and
		 * loops the tone on the ring stream. In vibrate mode it only vibrates, and in silent or
		 * any other mode it does nothing with the tone.
		 */
		private void onStartRingingTone(RingParams rp) {
			Log.i(DTAG, "Start Ringing...");
			int ringerMode = mAudioManager.getRingerMode();
			switch (ringerMode) {
				case AudioManager.RINGER_MODE_NORMAL:
					if (rp.isVibratorOn()) {
						// Repeat index 1 loops from the second entry: wait 0 ms, then 1000 ms on
						// and 1000 ms off, repeating until cancel.
						mVibrator.vibrate(mVibratorPattern, 1);
					}
					playRingTone(rp.getTone(), true, true);
					break;
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					if (rp.isVibratorOn()) {
						mVibrator.vibrate(mVibratorPattern, 1);
					}
					break;
			}
		}

		void postStartRingBackTone(String path) {
			sendMessage(obtainMessage(CMD_START_RINGBACK, new RingParams(path, false)));
		}

		/**
		 * A null or empty path is logged and dropped. Otherwise the tone loops on the voice-call
		 * stream until stopRinging.
		 */
		private void onStartRingBackTone(RingParams rp) {
			String tone = rp.getTone();
			if (tone == null || tone.isEmpty()) {
				Log.e(DTAG, "Request start ring back tone while not set");
				return;
			}
			Log.i(DTAG, "Start RingBack...");
			playRingTone(tone, false, true);
		}


		void postStartTerminateTone(final String path) {
			sendMessage(obtainMessage(CMD_START_TERMTONE, new RingParams(path, false)));
		}

		/**
		 * Plays once on the voice-call stream. Once it finishes, the player is no longer playing,
		 * so the next tone can start without an explicit stop.
		 */
		private void onStartTerminateTone(RingParams rp) {
			String tone = rp.getTone();
			if (tone == null || tone.isEmpty()) {
				Log.e(DTAG, "Request start terminated tone while not set");
				return;
			}
			Log.i(DTAG, "Start terminated tone...");
			playRingTone(tone, false, false);
		}

		private void onSetInCallAudioMode() {
			Log.i(DTAG, "Setting in call Audio Mode");
			mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			mAudioManager.setMicrophoneMute(false);
		}

		/**
		 * The wish is cleared before SCO is stopped, so the resulting SCO broadcast does not
		 * switch routing back on and listeners get DISCONNECTED.
		 */
		private void onSetNormalAudioMode() {
			Log.i(DTAG, "Setting normal Audio Mode");
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.setSpeakerphoneOn(false);
			wantBlueToothHeadsetOn = false;
			mAudioManager.stopBluetoothSco();
		}

		private void playVibratorOnce() {
			Log.i(DTAG, "Playing vibrator once shortly");
			// Repeat -1 plays the pattern once: wait 0 ms, vibrate 100 ms, pause 100 ms, vibrate
			// 100 ms, giving two short pulses.
			mVibrator.vibrate(mVibratorOncePattern, -1);
		}

		/**
		 * Play the URI received, either by reading it from the OS, or directly from a given file.
		 *
		 * @param tone  The URI to play. It can be either a content or a file.
		 * @param forceSpeaker Whether the tone is played as a ring tone instead of on the voice call stream
		 * @param looping Whether the tone should be looped
		 */
		private void playRingTone(final String tone, boolean forceSpeaker, boolean looping) {
			Log.i(DTAG, "Preparing play of ring tone");
			// While any tone plays, a new request is ignored entirely, including the mode change;
			// for example, a ring-back requested during looping ringing has no effect.
			if (mMediaPlayer.isPlaying()) {
				Log.w(DTAG, "Already playing Ring tone");
				return;
			}
			// Bring the shared player back to idle state before configuring it
			mMediaPlayer.reset();
			// forceSpeaker selects ringtone mode and the ring stream. Otherwise the mode becomes
			// normal and the voice-call stream is used. Either way the output is configured before
			// setDataSource and prepare, as MediaPlayer requires.
			if (forceSpeaker) {
				// Switch to ring tone audio mode and play on the ring stream
				mAudioManager.setMode(AudioManager.MODE_RINGTONE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					AudioAttributes attributes = new AudioAttributes.Builder()
							.setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
							.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
							.setLegacyStreamType(AudioManager.STREAM_RING).build();
					try {
						mMediaPlayer.setAudioAttributes(attributes);
					} catch (final Throwable t) {
						// Fall back to the legacy stream type
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					}
				} else {
					//noinspection deprecation
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				}
			} else {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			try {
				// Only content URIs go through toneUriMap. Any other string, such as a file URI or
				// a bare path, is parsed and handed to the player unchanged.
				if(tone.startsWith("content://")){
					Uri uriRingTone = toneUriMap(Uri.parse(tone));
					Log.i(DTAG, "Trying to play Content URI: " + uriRingTone.toString());
					mMediaPlayer.setDataSource(mContext, uriRingTone);
				} else {
					Log.i(DTAG, "Trying to play File URI: " + tone);
					mMediaPlayer.setDataSource(mContext, Uri.parse(tone));
				}
			} catch (IOException e) {
				// On failure the player is reset so the next request starts from idle; nothing
				// propagates to the caller.
				Log.e(DTAG, "IOException while setting data source", e);
				mMediaPlayer.reset();
				return;
			}
			try {
				// prepare is synchronous and blocks the handler thread until the source is ready;
				// looping can only be set once the player is prepared.
				mMediaPlayer.prepare();
				mMediaPlayer.setLooping(looping);
				mMediaPlayer.start();
			} catch (IOException e) {
				Log.w(DTAG, "IOException while start playing ring tone");
				mMediaPlayer.reset();
			}
		}

		/**
		 * Map specific ring tone Uri to its link
		 *
		 * @param settingsUri The Uri used to lookup the tone
		 * @return The new Uri, or the given one if it can't be resolved.
		 */
		private Uri toneUriMap(Uri settingsUri) {
			// Only URIs from the system settings provider are resolved, for example a settings
			// ringtone entry whose VALUE column holds the actual media URI; any other authority is
			// returned as given.
			if (!settingsUri.getAuthority().equals(Settings.AUTHORITY)) {
				return settingsUri;
			}
			Uri uri = settingsUri;
			Cursor cursor = null;
			try {
				final String[] projection = new String[]{Settings.System.VALUE};
				cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
				// An empty cursor, a null cursor or a query exception leaves the original settings
				// URI in place.
				if ((cursor != null) && cursor.moveToFirst()) {
					uri = Uri.parse(cursor.getString(0));
				}
			} catch (final Exception e) {
				// Returns original Uri at final
			} finally {
				// The cursor is closed on every path, and errors from close are swallowed so the
				// resolved URI is still returned.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (final Throwable t) {
						// Ignore it
					}
				}
			}
			return uri;
		}

		/**
		 * Class for parameters passing when starting ring tone
		 */
		private static class RingParams {

			/**
			 * The tone may be null; the ring-back and terminate handlers check for that before
			 * playing.
			 */
			private final String tone;

			/**
			 * Read only by onStartRingingTone; the ring-back and terminate posts always pass
			 * false.
			 */
			private final boolean vibrate;

			RingParams(String tone, boolean vibrate) {
				this.tone = tone;
				this.vibrate = vibrate;
			}

			String getTone() {
				return this.tone;
			}

			boolean isVibratorOn() {
				return this.vibrate;
			}
		}
	}
}
