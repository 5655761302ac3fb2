package com.lanvalio.appkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton that tracks connectivity and shares three Wi-Fi locks. The managers,
 * locks and dispatcher are static, so there is one set per process however the instance is
 * reached.
 */
public final class NetworkController {

    private static final String DTAG = "NetworkController";

    public static final String EVENT_NETWORK_CHANGED = "com.lanvalio.appkit.NetworkController.NETWORK_CHANGED";


    /**
     * Singleton.
     */
    private static NetworkController instance;

    /**
     * List of clients that have requested to acquire a wifi lock.
     * The lock is only released when all locks have been released.
     */
    private static final List<Class<?>> mWifiLockers = new ArrayList<Class<?>>();
    /**
     * Each list holds a requester class at most once, so several objects of one class share a
     * single acquire on the matching lock.
     */
    private static final List<Class<?>> mWifiFullLockers = new ArrayList<Class<?>>();
    private static final List<Class<?>> mWifiMultiCastLockers = new ArrayList<Class<?>>();

    /**
     * Assigned only in init, so every method that uses them needs getInstance to have run first.
     * The listener registration methods only touch the dispatcher, so they also work before that.
     */
    private static WifiManager mWifiManager;
    private static ConnectivityManager mConnectivityManager;
    private static WifiManager.WifiLock mWifiLock;
    private static WifiManager.WifiLock mWifiFullLock;
    private static WifiManager.MulticastLock mWifiMultiCastLock;

    private static final NetEventDispatcher mNetEventDispatcher = new NetEventDispatcher();

    /**
     * Gets notified when network adapter changed state.
     * Events are not sent to listeners but dispatched to
     * a dedicated thread.
     */
    private final BroadcastReceiver mNetAdapterReceiver = new BroadcastReceiver() {
        /**
         * Network state changed.
         * Handle this event in separate thread in order to not
         * block the caller.
         */
        public void onReceive(Context context, Intent intent) {
            // onReceive runs on the main thread, so it only schedules a recompute and does not
            // query the managers here.
            onNetworkEvent();
        }
    };

    /**
     * Network event.
     * The listener interface for receiving network events.
     * The class that is interested in processing a network event
     * implements this interface, and the object created with that
     * class is registered with
     * <code>registerWifiEventListener</code>. When
     * the network event occurs, that object's appropriate
     * method is invoked.
     *
     *
     * @see NetEventListener
     */
    public static interface NetEventListener extends GenericEventListener
    {


        /**
         * Called when the network state has changed.
         *
         * @param ssid the SSID
         * @param event the event
         */
        void onNetStateChanged(String ssid, NetEvent event);
    }

    /**
     * Construct.
     *
     * @param context the context
     * @param caller the caller
     */
    private NetworkController(Context context, String caller) {
        init(context, caller);
    }

    /**
     * Initializes the managers, the locks and the network event receiver.
     *
     * @param context the context
     * @param caller the caller
     */
    private void init(Context context, String caller)
    {
        Log.i(DTAG, "Initializing from "+caller+" ...");
        //Retrieve WifiManager and ConnectivityManager
        Context appContext = context.getApplicationContext();
        // The application context is used so that the receiver registration and the managers are
        // not tied to the lifetime of the caller's context.
        mWifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) appContext.getSystemService (Context.CONNECTIVITY_SERVICE);

        //Create the wifi lock
        mWifiMultiCastLock = mWifiManager.createMulticastLock(DTAG);
        // Reference counted: each acquire must be matched by one release. The requester lists
        // allow one acquire per class, so the count equals the list size.
        mWifiMultiCastLock.setReferenceCounted(true);

        // Kept separate from the plain full lock below so that each can be held independently.
        mWifiFullLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, DTAG);
        mWifiFullLock.setReferenceCounted(true);

        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DTAG);
        mWifiLock.setReferenceCounted(true);

        //Init Net event
        mNetEventDispatcher.initEvent(mConnectivityManager, mWifiManager);

        //Register network event receiver
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered after initEvent has set the baseline. A recompute triggered by the first
        // broadcast therefore compares against the real current network, not the placeholder, and
        // an unchanged state notifies nobody.
        appContext.registerReceiver(mNetAdapterReceiver, filter);

        Log.i (DTAG, "Initialize from " + caller + " End...");
    }

    /**
     * Gets the single instance of NetworkController.
     *
     * @param context the context
     *
     * @return single instance of NetworkController
     */
    public static synchronized NetworkController getInstance(final Context context)
    {
        if(null == instance) {
            // The context is only used on the first call; later contexts are ignored.
            instance = new NetworkController(context, Log.getCaller());
        }

        return instance;
    }

    /**
     * Handle network event.
     * Handle on a separate thread.
     */
    public void onNetworkEvent()
    {
        Log.i(DTAG, "Network event received");

        // Debounce: the first broadcast schedules a compute 1000 ms later, and each broadcast
        // while that is pending replaces it with one 200 ms out. For example, broadcasts at 0 and
        // 100 ms give a single compute at 300 ms.
        if(mNetEventDispatcher.isNetworkStateComputeWaiting()) {
            //A compute is already pending, reschedule it sooner
            mNetEventDispatcher.postComputeNetworkState(200);
        } else {
            mNetEventDispatcher.postComputeNetworkState(1000);
        }
    }

    /**
     * Network available.
     *
     * @return true, if network is available
     */
    public boolean networkAvailable()
    {
        /*
         * Get the network info
         */
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected. CONNECTING and every other non-CONNECTED state
        // also return false.
        final NetworkInfo.State state = networkInfo == null ? NetworkInfo.State.DISCONNECTED : networkInfo.getState();
        Log.i(DTAG, "Request get network state: "+state);

        return (state == NetworkInfo.State.CONNECTED);
    }

    /**
     * Register a network event listener.
     *
     * @param listener the network event listener
     */
    public static void registerWifiEventListener(NetEventListener listener)
    {
        Log.i(DTAG, "Request to register wifi event listener "+listener);
        mNetEventDispatcher.register(listener);
    }

    /**
     * Unregister a network event listener.
     *
     * @param listener the listener
     */
    public static void unregisterWifiEventListener(NetEventListener listener)
    {
        Log.i(DTAG, "Request to unregister wifi event listener "+listener);
        mNetEventDispatcher.unregister(listener);
    }

    /**
     * Whether the wifi network is available and its SSID is in the list.
     *
     * @param ssids list of ssids
     *
     * @return true, if Wifi network is available
     */
    public boolean wifiAvailable(final List<String> ssids) {

        // May post a state update as a side effect when the tracked state is stale. ssids must not
        // be null. Entries are compared exactly with getSSID, which returns a UTF-8 name wrapped
        // in double quotes.
        if(!internalWifiAvailable()) {
            return false;
        } else {
            final String ssid = mWifiManager.getConnectionInfo().getSSID();

            if (ssid == null) {
                return false;
            }

            //Check if the current SSID is in the list of expected SSID
            for (final String aSsid : ssids) {
                if (aSsid.equals(ssid)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Checks whether wifi is connected and refreshes the maintained
     * network event when it is out of date.
     *
     * @return true, if is internal wifi available
     */
    private static boolean internalWifiAvailable()
    {
        // These defaults match the disconnected placeholder, so with no network at all the built
        // event equals the baseline and nothing is posted.
        String ssid = null;
        int ip = -1;
        NetEvent event = NetEvent.NET_DISCONNECTED;
        boolean result = false;

        // Null unless the active network is Wi-Fi, is connected and has a readable SSID.
        final NetworkInfo networkInfo = getWifiNetWorkInfo();

        if(networkInfo != null) {
            ip = mWifiManager.getConnectionInfo().getIpAddress();
            ssid = mWifiManager.getConnectionInfo().getSSID();
            event = NetEvent.NET_CONNECTED;
            result = true;
            Log.i(DTAG, "Wifi network [" + ssid + "] is available and is connected");
        }
        else {
            Log.i(DTAG, "No wifi network available");
        }

        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        int iType = info == null ? -1 : info.getType();

        // A non-Wi-Fi active network uses its own connected state, as onComputeNetworkState does,
        // while ip and ssid stay -1 and null. An active Wi-Fi network that failed the checks above
        // keeps its type with NET_DISCONNECTED.
        if (info != null && iType != ConnectivityManager.TYPE_WIFI) {
            event = info.isConnected() ? NetEvent.NET_CONNECTED : NetEvent.NET_DISCONNECTED;
        }

        // Built in the same shape as the dispatcher's own events, so an unchanged network compares
        // equal to the tracked state.
        final NetEventDispatcher.NetEventData currentWifiEvent = new NetEventDispatcher.NetEventData(iType, ip, ssid, event);

        //Check if event data is the same. If not update and log it
        if(!currentWifiEvent.equals(NetEventDispatcher.mNetEvent))
        {
            // Posted rather than applied here, because handleMessage compares again on the
            // dispatcher thread. If several callers detect the same change, listeners still hear
            // about it only once.
            Log.w(DTAG, "Network Event we are maintaining is out of date");
            //force notification
            mNetEventDispatcher.postEvent(-1, currentWifiEvent);
        }

        return result;
    }

    /**
     * Whether Wifi network is available or not.
     *
     * @return if the current connected network is Wi-Fi
     */
    public boolean wifiAvailable() {
        Log.i(DTAG, "Request to check if wifi available...");
        return internalWifiAvailable();
    }

    /**
     * Get the current SSID of the connected Wi-Fi network.
     *
     * @return the Wi-Fi SSID of the connected network or null if the current connected network is not Wi-Fi
     */
    public String getWifiSSID() {
        Log.i(DTAG, "Request to get current Wifi SSID");

        if(!internalWifiAvailable()) {
            return null;
        }

        return mWifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Find the name of network interface used by wifi.
     * Note that its address is known by {@link WifiManager}.
     *
     * @return the name of the interface used for wifi or null whether it doesn't exist
     */
    public String getWifiInterface() {
        Log.i(DTAG, "Request to get current Wifi Interface name");

        // This goes through getWifiInetAddress. The result is therefore also null whenever Wi-Fi
        // is not the connected active network or the address cannot be converted.
        final InetAddress inetAddress =  getWifiInetAddress();

        if (inetAddress == null) {
            return null;
        }

        NetworkInterface netInterface;

        try {
            netInterface = NetworkInterface.getByInetAddress(inetAddress);
        } catch (SocketException e) {
            Log.e(DTAG, "Error while trying to get Wifi interface", e);
            return null;
        }

        if (netInterface == null) {
            return null;
        }

        return netInterface.getName();
    }

    /**
     * Get the list of interface names.
     *
     * @return a list of interfaces.
     */
    public List<String> getInterfaces() {

        List<String> ifaceList = new ArrayList<String>();

        try {
            final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            while (interfaces.hasMoreElements()) {
                final NetworkInterface iface = interfaces.nextElement();
                final String ifaceName = iface.getName();

                // Only interfaces that are up and are neither loopback nor point-to-point are
                // listed.
                if (ifaceName == null || !iface.isUp() || iface.isLoopback() || iface.isPointToPoint()) {
                    continue;
                }

                ifaceList.add(ifaceName);
            }
        } catch (final Exception e) {
            Log.e(DTAG, "Exeception while getting interfaces", e);
        }

        // Any failure ends the scan and returns the names gathered so far. The result is never
        // null.
        return ifaceList;
    }

    /**
     * Get the current Internet address of the connected Wi-Fi network.
     *
     * @return the Wi-Fi InetAddress of the connected network, or null if the current connected network is not Wi-Fi
     */
    public InetAddress getWifiInetAddress() {
        Log.i(DTAG, "Request to get current Wifi InetAddress");

        if(!internalWifiAvailable()) {
            return null;
        }

        // getInetAddress returns null for packed values that do not convert to four bytes.
        return getInetAddress(mWifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * Get the Wi-Fi configuration of the connected network.
     *
     * @return the Wi-Fi configuration of the connected network, or null if the current connected network is not Wi-Fi
     */
    public WifiConfiguration getWifiConfiguration() {
        Log.i(DTAG, "Request to get Wifi configuration");

        final List<WifiConfiguration> configured = mWifiManager.getConfiguredNetworks();

        // getConfiguredNetworks may return null. The availability check runs last and can itself
        // post a state update.
        if(configured == null || configured.isEmpty() || !internalWifiAvailable()) {
            return null;
        }

        final WifiInfo info = mWifiManager.getConnectionInfo();

        for (final WifiConfiguration config : configured) {
            // Matched by network id, not by SSID.
            if (config.networkId == info.getNetworkId()) {
                return config;
            }
        }

        return null;
    }

    /**
     * Get the Wi-Fi information of the connected network.
     *
     * @return the Wi-Fi information of the connected network, or null if the current connected network is not Wi-Fi
     */
    public WifiInfo getWifiInfo() {
        Log.i(DTAG, "Request to get Wifi Info");

        if(!internalWifiAvailable()) {
            return null;
        }

        return mWifiManager.getConnectionInfo();
    }

    /**
     * Acquire the WiFi lock for the requester.
     *
     * @param c the requester
     */
    public synchronized void startWifiLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(mWifiLockers.contains(c))
        {
            // Start and stop are keyed by requester class. A second start from the same class is
            // ignored, so it makes only one acquire and a single stop from that class balances it.
            Log.w(DTAG, "Trying to ACQUIRE wifi lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "ACQUIRE wifi lock for "+c);

        //Add to the lock owner's list
        mWifiLockers.add(c);

        //Acquire the wifi lock
        mWifiLock.acquire();
    }

    /**
     * Release the WiFi lock held for the requester.
     *
     * @param c the requester
     */
    public synchronized void stopWifiLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(!mWifiLockers.contains(c))
        {
            // A stop from a class that never started, or has already stopped, changes nothing.
            Log.w(DTAG, "Trying to RELEASE wifi lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "RELEASE wifi lock for "+c);

        //Remove from the lock owner's list
        mWifiLockers.remove(c);

        //Release the wifi lock
        if(mWifiLock.isHeld()) {
            // Releasing a reference-counted lock with no acquire left throws, so the held check
            // guards against the list and the count drifting apart.
            mWifiLock.release();
        }
        else {
            Log.w(DTAG, "[BUG] Wifi lock already released");
        }
    }

    /**
     * Acquire the high performance WiFi lock for the requester.
     *
     * @param c the requester
     */
    public synchronized void startWifiFullLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(mWifiFullLockers.contains(c))
        {
            // Same per-class bookkeeping as the plain Wi-Fi lock.
            Log.w(DTAG, "Trying to ACQUIRE wifi Full lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "ACQUIRE wifi Full lock for "+c);

        //Add to the lock owner's list
        mWifiFullLockers.add(c);

        //Acquire the wifi lock
        mWifiFullLock.acquire();
    }

    /**
     * Release the high performance WiFi lock held for the requester.
     *
     * @param c the requester
     */
    public synchronized void stopWifiFullLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(!mWifiFullLockers.contains(c))
        {
            Log.w(DTAG, "Trying to RELEASE wifi Full lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "RELEASE wifi Full lock for "+c);

        //Remove from the lock owner's list
        mWifiFullLockers.remove(c);

        //Release the wifi lock
        if(mWifiFullLock.isHeld()) {
            mWifiFullLock.release();
        }
        else {
            Log.w(DTAG, "[BUG] Wifi Full lock already released");
        }
    }

    /**
     * Get a WiFi MultiCast lock.
     *
     * @param c the requester
     */
    public synchronized void startWifiMultiCastLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(mWifiMultiCastLockers.contains(c))
        {
            // While held, the multicast lock lets the device receive multicast packets. It follows
            // the same per-class rules as the Wi-Fi locks.
            Log.w(DTAG, "Trying to ACQUIRE wifi MultiCast lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "ACQUIRE wifi MultiCast lock for "+c);

        //Add to the lock owner's list
        mWifiMultiCastLockers.add(c);

        //Acquire the wifi lock
        mWifiMultiCastLock.acquire();
    }

    /**
     * Release the WiFi MultiCast lock
     *
     * @param c the requester
     */
    public synchronized void stopWifiMultiCastLock(final Class c)
    {
        //Check if there is an existing lock to this class
        if(!mWifiMultiCastLockers.contains(c))
        {
            Log.w(DTAG, "Trying to RELEASE wifi MultiCast lock while already done - "+c);
            return;
        }

        Log.i(DTAG, "RELEASE wifi MultiCast lock for "+c);

        //Remove from the lock owner's list
        mWifiMultiCastLockers.remove(c);

        //Release the wifi lock
        if(mWifiMultiCastLock.isHeld()) {
            mWifiMultiCastLock.release();
        }
        else {
            Log.w(DTAG, "[BUG] Wifi MultiCast lock already released");
        }
    }

    /**
     * Gets a Java InetAddress from an Android 32bit integer.
     *
     * @param ipInt An integer containing an ip.
     *
     * @return A Java InetAddress
     */
    private static InetAddress getInetAddress(int ipInt)
    {
        // Java networking stack use big endian order
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            // WifiInfo packs the first octet into the lowest byte. On a little-endian device,
            // reversing moves it to the highest byte, so a.b.c.d becomes a<<24 | b<<16 | c<<8 | d.
            ipInt = Integer.reverseBytes(ipInt);
        }

        // toByteArray gives the shortest two's-complement form, which is not always four bytes.
        // For example, 0 and -1 (the placeholder ip) each give one byte, so getByAddress throws
        // and null is returned. Only a four-byte result succeeds.
        final byte[] ipBytes = BigInteger.valueOf(ipInt).toByteArray();

        InetAddress inetAddress = null;
        try {
            inetAddress = InetAddress.getByAddress(ipBytes);
        } catch (final UnknownHostException e) {
            // address stays null
        }

        return inetAddress;
    }

    /**
     * Get a readable IP address from an Android 32bit integer IP address.
     *
     * @param ip the ip
     *
     * @return the readable string corresponding to the ip address
     */
    private static String getIPAddress(int ip) {
        final InetAddress inetAddress = getInetAddress(ip);

        // A null here is printed as <unknown> by NetEventData.toString.
        return inetAddress == null ? null : inetAddress.getHostAddress();
    }

    /**
     * Get Wifi Network Information.
     *
     * @return the wifi NetworkInfo or null if the current connect network is not Wi-Fi
     */
    private static NetworkInfo getWifiNetWorkInfo() {

        final NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();

        // check existence of a current active network
        if(info == null ||
                   info.getType() != ConnectivityManager.TYPE_WIFI ||
                   !info.isConnected()) {
            Log.w(DTAG, "Request to get wifi Network Info while it is off");
            return null;
        }

        // Do not return NetworkInfo if ssid is unknown
        if(mWifiManager.getConnectionInfo().getSSID().equals("<unknown ssid>")) {
            Log.w(DTAG, "Request to get wifi Network Info while the ssid is <unknown ssid>");
            return null;
        }

        return info;
    }

    /**
     * Network status enumeration.
     */
    public enum NetEvent {

        /** Network is connected. */
        NET_CONNECTED,

        /** Network is connecting. */
        NET_CONNECTING,

        /** Network is disconnected. */
        NET_DISCONNECTED,

        /** Network state is unknown. */
        NET_UNKNOWN
    }

    /**
     * Network events dispatcher.
     * Dispatch network events on a dedicated thread.
     */
    private static class NetEventDispatcher extends GenericEventDispatcher<NetEventListener>
    {
        /**
         * The what value for a compute request. handleMessage treats every other what value as
         * carrying a NetEventData.
         */
        private static int MSG_COMPUTE_NETWORK_STATE = 0;

        /**
         * Network event stub.
         * Usefull to encapsulate all event data and avoid locking them.
         */
        private static class NetEventData
        {
            private final NetEvent event;
            private final int ip;
            private final int iType;
            private final String ssid;

            /**
             * An iType or ip of -1 means there is no network or no Wi-Fi address, and ssid is null
             * outside Wi-Fi.
             */
            private NetEventData(int iType, int ip, String ssid, NetEvent event)
            {
                this.iType = iType;
                this.ip = ip;
                this.ssid = ssid;
                this.event = event;
            }

            /*
             * (non-Javadoc)
             * @see java.lang.Object#equals(java.lang.Object)
             */
            public boolean equals(Object obj)
            {
                //Note: A null obj is always not instance of event data
                if(!(obj instanceof NetEventData)) {
                    return false;
                }

                NetEventData netEventData = (NetEventData) obj;

                // All four fields count. A new IP on the same SSID is therefore a change and
                // notifies listeners, even though they only receive ssid and event.
                return event.equals(netEventData.event)
                        && ip == netEventData.ip
                        && iType == netEventData.iType
                        && ((ssid == null && netEventData.ssid == null) || (ssid != null && ssid.equals(netEventData.ssid)));
            }

            /*
             * (non-Javadoc)
             * @see java.lang.Object#toString()
             */
            public String toString() {

                //Print ipAddress as string
                String ipAddress = getIPAddress(ip);
                return String.format(Locale.US, "[Type: %d - SSID: %s - IP: %s - Event: %s]",
                                     iType, (ssid == null ? "nil" : ssid), (ipAddress == null ? "<unknown>" : ipAddress), event);


            }
        }

        /**
         * The last state delivered to listeners. internalWifiAvailable also reads it on the
         * caller's thread to spot staleness. The placeholder equals what a no-network compute
         * posts.
         */
        private static NetEventData mNetEvent = new NetEventData(-1, -1, null, NetEvent.NET_DISCONNECTED);
        private boolean mNetworkStateComputeWaiting = false;

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        public void handleMessage(Message msg)
        {
            if(msg.what == MSG_COMPUTE_NETWORK_STATE) {
                onComputeNetworkState();
                return;
            }

            final NetEventData newNetEvent = (NetEventData) msg.obj;

            Log.i(DTAG, "Prev NET Event: "+mNetEvent);
            Log.i(DTAG, "New  NET Event: "+newNetEvent);

            if(mNetEvent.equals(newNetEvent))
            {
                Log.i(DTAG, "Net event already handled - Do not notify listeners");
                return;
            }

            // Updated before notifying, so a listener that calls wifiAvailable compares against
            // the new state and does not post it again.
            mNetEvent = newNetEvent;

            //Broadcast network state to all its listeners
            synchronized (mListeners)
            {
                // Listeners run on the dispatcher thread with mListeners locked, so a slow
                // listener delays the others.
                for(final NetEventListener listener : mListeners) {
                    Log.i(DTAG, "Network changed - Notifying "+listener);
                    listener.onNetStateChanged(newNetEvent.ssid, newNetEvent.event);
                }
            }
        }

        private void postComputeNetworkState(final long delaiMs)
        {
            // The flag is set before posting and cleared when the compute starts. A broadcast that
            // arrives during a compute therefore schedules a fresh one with the 1000 ms delay.
            mNetworkStateComputeWaiting = true;
            // Drops any pending compute so that at most one is queued.
            removeMessages(MSG_COMPUTE_NETWORK_STATE);
            super.postEvent(MSG_COMPUTE_NETWORK_STATE, delaiMs);
        }

        private boolean isNetworkStateComputeWaiting()
        {
            return mNetworkStateComputeWaiting;
        }

        private void onComputeNetworkState()
        {
            NetworkInfo  networkInfo;
            NetEventData event;

            mNetworkStateComputeWaiting = false;
            Log.i(DTAG, "Compute new network state");

            // Retreive the active network info
            networkInfo = mConnectivityManager.getActiveNetworkInfo();

            // This equals the placeholder, so a network that is still absent is filtered out in
            // handleMessage.
            if (networkInfo == null) {
                Log.i(DTAG, "No network available");                
                // Notify clients of the new event
                postEvent(-1, new NetEventData(-1, -1, null, NetEvent.NET_DISCONNECTED));
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {                
                // Wi-Fi events carry the current ip and ssid whatever the connected state.
                int ip = mWifiManager.getConnectionInfo().getIpAddress();
                String ssid = mWifiManager.getConnectionInfo().getSSID();

                // Notify clients of the new event
                event = new NetEventData (ConnectivityManager.TYPE_WIFI,
                                          ip,
                                          ssid,
                                          networkInfo.isConnected() ? NetEvent.NET_CONNECTED : NetEvent.NET_DISCONNECTED);
                postEvent(-1, event);
            }
            else
            {
                // Non-Wi-Fi events use ip -1 and a null ssid, so listeners receive a null ssid.
                Log.i(DTAG, "Active network is not Wifi - Type: "+networkInfo.getType());

                // Notify clients of the new event
                event = new NetEventData(networkInfo.getType(),
                                                    -1,
                                                    null,
                                                    networkInfo.isConnected() ? NetEvent.NET_CONNECTED : NetEvent.NET_DISCONNECTED);
                postEvent(-1, event);
            }
        }

        /**
         * Inits the current network state.
         *
         * @param connectivityManager the connectivity manager
         * @param wifiManager the wifi manager
         */
        private void initEvent(ConnectivityManager connectivityManager, WifiManager wifiManager)
        {
            NetworkInfo  networkInfo;

            // Retrieve network info
            networkInfo = connectivityManager.getActiveNetworkInfo();

            // Reset Event to disconnect by default
            mNetEvent = new NetEventData(-1, -1, null, NetEvent.NET_DISCONNECTED);

            // Sets the baseline directly without posting, so listeners are not told about the
            // state found at start-up.
            if (networkInfo == null) {
                Log.i(DTAG, "Net Event initialized: "+mNetEvent);
                return;
            }

            int type = networkInfo.getType();

            if (type == ConnectivityManager.TYPE_WIFI)
            {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                String ssid = wifiManager.getConnectionInfo().getSSID();

                mNetEvent = new NetEventData (ConnectivityManager.TYPE_WIFI,
                                              ip,
                                              ssid,
                                              networkInfo.isConnected() ? NetEvent.NET_CONNECTED : NetEvent.NET_DISCONNECTED);
            }
            else
            {
                mNetEvent = new NetEventData(type,
                                             -1,
                                             null,
                                             networkInfo.isConnected() ? NetEvent.NET_CONNECTED : NetEvent.NET_DISCONNECTED);
            }

            Log.i(DTAG, "Net Event initialized: "+mNetEvent);
        }
    }
}
