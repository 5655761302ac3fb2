package com.lanvalio.appkit;

import android.content.Context;

import com.lanvalio.appkit.core.utils.AudioUtils;

/**
 * Utility class for managing the phone's audio.
 * This class is a design by contract between the phone audio manager and all app clients and must
 * contains all methods used by any app.
 */
public final class PhoneAudioManager {

    /** The singleton instance of the audio manager. */
    private static PhoneAudioManager instance;

    /** The app settings. */
    private GenericSettings mSettings;

    /** The audio utilities. */
    private final AudioUtils mAudioUtils;

    /**
     * Gets phone audio related events.
     */
    public interface PhoneAudioEventListener extends AudioUtils.PhoneAudioEventListener {}

    /**
     * Settings and audio utilities are taken once, on the first getInstance, and the context of
     * later calls is ignored. Listener registration goes straight to AudioUtils and needs no
     * instance.
     */
    private PhoneAudioManager(final Context context) {
        mSettings = GenericSettingsManager.getInstance(context).getSettings();
        mAudioUtils = AudioUtils.getInstance(context);
    }

    /**
     * Return the singleton instance of this Audio manager.
     *
     * @param context the application's context
     *
     * @return The singleton instance of this Audio manager
     */
    public static synchronized PhoneAudioManager getInstance(final Context context) {

        // Synchronized so that concurrent first calls create only one instance.
        if(instance == null) {
            instance = new PhoneAudioManager(context);
        }

        return instance;
    }

    /**
     * Registers an {@link PhoneAudioManager.PhoneAudioEventListener}.
     *
     * @param listener the listener we want to register
     * @see AudioUtils#registerAudioEventListener(AudioUtils.PhoneAudioEventListener)
     */
    public static void registerAudioEventListener(final PhoneAudioManager.PhoneAudioEventListener listener) {
        //Delegate to the AudioUtils
        AudioUtils.registerAudioEventListener(listener);
    }

    /**
     * Unregister an {@link PhoneAudioManager.PhoneAudioEventListener}.
     *
     * @param listener the listener we want to unregister
     * @see AudioUtils#unregisterAudioEventListener(AudioUtils.PhoneAudioEventListener)
     */
    public static void unregisterAudioEventListener(final PhoneAudioEventListener listener) {
        //Delegate to the AudioUtils
        AudioUtils.unregisterAudioEventListener(listener);
    }

    /**
     * Vibrates once.
     *
     * @see AudioUtils#vibrateOnce()
     */
    public void vibrateOnce() {
        mAudioUtils.vibrateOnce();
    }

    /**
     * Starts ringing and vibrating if such settings.
     *
     * @see AudioUtils#startRinging
     */
    public void startRinging() {
        // The ring tone and the vibration choice are read from mSettings at each call rather than
        // being kept here.
        mAudioUtils.startRinging(mSettings.getRingTone(), mSettings.isVibratorOn());
    }

    /**
     * Starts ringing back.
     *
     * @see AudioUtils#startRingBack
     */
    public void startRingBack() {
        // Each tone method passes its own settings value, and playback itself is left to
        // AudioUtils.
        mAudioUtils.startRingBack(mSettings.getRingBackTone());
    }

    /**
     * Starts terminated tone.
     *
     * @see AudioUtils#startTerminatedTone
     */
    public void startTerminatedTone() {
        mAudioUtils.startTerminatedTone(mSettings.getTerminatedTone());
    }

    /**
     * Stops ringing.
     *
     * @see AudioUtils#stopRinging()
     */
    public void stopRinging() {
        mAudioUtils.stopRinging();
    }

    /**
     * Sets the in call mode.
     *
     * @see AudioUtils#setInCallAudioMode()
     */
    public void setInCallAudioMode(){
        mAudioUtils.setInCallAudioMode();
    }

    /**
     * Sets the normal mode.
     *
     * @see AudioUtils#setNormalAudioMode()
     */
    public void setNormalAudioMode() {
        mAudioUtils.setNormalAudioMode();
    }

    /**
     * Sets whether the speakerphone is on or not.
     *
     * @param on true for turning speakerphone on
     *
     * @see AudioUtils#setSpeakerPhoneOn(boolean)
     */
    public void setSpeakerPhoneOn(boolean on) {
        mAudioUtils.setSpeakerPhoneOn(on);
    }

    /**
     * Whether the speaker phone is on or not.
     *
     * @return true, if the speaker phone is on
     *
     * @see AudioUtils#speakerPhoneOn()
     */
    public boolean speakerPhoneOn() {
        return mAudioUtils.speakerPhoneOn();
    }

    /**
     * Whether the phone is connected to a blue tooth headset.
     *
     * @return true, if the phone is connected to a blue tooth headset
     *
     * @see AudioUtils#hasBlueToothHeadset()
     */
    public boolean hasBlueToothHeadset() {
        return mAudioUtils.hasBlueToothHeadset();
    }

    /**
     * Whether the Bluetooth headset is on or not.
     *
     * @return true, if the Bluetooth headset is on
     *
     * @see AudioUtils#isBlueToothHeadsetOn()
     */
    public boolean isBlueToothHeadsetOn() {
        return mAudioUtils.isBlueToothHeadsetOn();
    }

    /**
     * Sets whether the blue tooth headset is on or not.
     *
     * @param on true for turning Bluetooth headset on
     *
     * @see AudioUtils#setBlueToothHeadsetOn(boolean)
     */
    public void setBlueToothHeadsetOn(boolean on) {
        mAudioUtils.setBlueToothHeadsetOn(on);
    }
}
