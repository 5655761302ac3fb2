/*
 * Lazy singleton for telephony call state. The first getInstance stores the application context,
 * fetches TelephonyManager and registers a static PhoneStateListener for call-state changes, which
 * only logs each transition; gsmCallOngoing asks TelephonyManager for the current state directly.
 */
package com.lanvalio.appkit;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class GSMStateManager
{
    private static GSMStateManager instance;
    private static TelephonyManager 	mTelephonyManager;
    private static final String DTAG = "GSMStateManager";
    private static Context				mContext;

    private GSMStateManager ()
    {

    }

    /**
     * Called only while instance is null, under the class lock of getInstance, so the listener is
     * registered once.
     */
    private static void init (Context _ctx)
    {
        mContext = _ctx.getApplicationContext ();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService (Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen (mGSMPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        instance = new GSMStateManager ();
    }

    public static synchronized GSMStateManager getInstance (Context _ctx)
    {
        if (instance == null)
        {
            init (_ctx);
        }
        return instance;
    }

    public boolean gsmCallOngoing ()
    {
        // True while ringing or off-hook; only idle returns false.
        return (mTelephonyManager.getCallState () != TelephonyManager.CALL_STATE_IDLE);
    }

    /**
     * The number argument is not used; each state is only logged, unknown values as a warning.
     */
    private static final PhoneStateListener mGSMPhoneListener = new PhoneStateListener ()
    {
        @Override
        public void onCallStateChanged (int _state, String _number)
        {
            switch (_state)
            {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.i (DTAG, "New GSM Call state IDLE");
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i (DTAG, "New GSM Call state RINGING ");
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i (DTAG, "New GSM Call state OFFHOOK");
                    break;

                default:
                    Log.w (DTAG, "Unhandled GSM call state " + _state);
                    break;
            }
        }
    };
}
