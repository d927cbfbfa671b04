/*
 * Scans every host address of the device's current IPv4 subnet and reports the reachable ones as
 * JSON. init() asks NetInfo for the local address and prefix length and derives the scan range.
 * start() then queues one CheckRunnable per address on a ten-thread pool, and each one probes with
 * InetAddress.isReachable and hands its outcome to the synchronized publish(). When the pool
 * drains, release() turns the collected hosts into JSON through toJson(), which asks
 * HardwareAddress for MAC addresses. The shared mState drives all of this: init() must succeed
 * before start(), and stop() changes the state so that loops and queued probes give up.
 */
package com.ralrebex.info.around;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class Discoverier {
	private static final String TAG = "Discoverier";
	
	/**
	 * Probe timeout in milliseconds used when rate control is off; getRate() parses it on every
	 * call.
	 */
	private static final String DEFAULT_TIMEOUT_DISCOVER = "500";
	
	private static final int THREADS = 10;
    /**
     * Seconds start() waits for queued probes after shutdown before forcing the pool down;
     * TIMEOUT_SHUTDOWN is the extra wait after shutdownNow().
     */
    private static final int TIMEOUT_SCAN = 3600;
    private static final int TIMEOUT_SHUTDOWN = 10;
    
    private boolean doRateControl;
    private final int mRateMult = 5;
    
    private ExecutorService mPool;
    private Thread mThread;
    private RateControl mRateControl;
    
    public static final int STATE_IDLE = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_RUNING = 2;
    public static final int STATE_STOPPED = 3;
    /**
     * Static, so every instance shares one scan state; volatile, so pool threads see a stop() made
     * on another thread at their next isCancelled() check.
     */
    private static volatile int mState;
    

    private int currentNetwork = 0;
    /**
     * Addresses are held as unsigned 32-bit values in longs, so they can be counted and stepped
     * with plain arithmetic.
     */
    private long network_ip = 0L; 
    private long network_start = 0L;
    private long network_end = 0L;
    
    private int hosts_done;
    List<HostBean> devices = new ArrayList<HostBean>();
    
    private JSONArray mDeviceList;
    
    /**
     * Direction of the next outward step in start(): 1 launches below, 2 above; as a field it
     * keeps across scans, so a later scan begins with whatever value the last one left.
     */
    private int pt_move=2;
	
	private Context context;
	
	private String resString=null;
		
	/**
	 * Bound to the main looper, so post() runs actions on the UI thread; incoming messages are
	 * ignored.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
		}
	};
    
    public Context getContext(){
    	return context;
    }
    
    public void post(Runnable action) {
		if (mHandler != null && action != null) {
			mHandler.post(action);
		}
	}
	
	NetInfo mNetInfo; ;
	
    
    /**
     * The state stays STOPPED when NetInfo cannot be read, so start() does nothing until a later
     * init() succeeds.
     */
    public void init() {
    	hosts_done = 0;
    	mState = STATE_STOPPED;
    	if(mNetInfo.init()){
    		mState = STATE_INIT;
            network_ip = NetInfo.getUnsignedLongFromIp( mNetInfo.ip );
            int shift = (32 - mNetInfo.cidr);
            if(mNetInfo.cidr<31) {
	            network_start = (network_ip >> shift << shift) + 1;
	    		network_end = (network_start | ( (1 << shift) - 1 )) - 1;
            } else { 
            	network_start = network_ip >> shift << shift;
	    		network_end = network_start | ( (1 << shift) - 1 );
            }
            currentNetwork = mNetInfo.hashCode();
    	}
    }
    
    public Discoverier(Context context) {
    	this.context = context;
    	mRateControl = new RateControl();
    	mNetInfo = new NetInfo(this);
    }
    
    public boolean isCancelled(){
    	return mState != STATE_RUNING;
    }
    
    public boolean isRunning(){
    	return mState == STATE_RUNING;
    }
    
    /**
     * Blocks the caller until every probe finishes or the pool times out, which can take up to an
     * hour, so it belongs on a worker thread; it runs only from the INIT state.
     */
    public void start() {
    	if(mState != STATE_INIT){
    		return;
    	}
    	mState = STATE_RUNING;
    	
    	long mNetLength = network_end - network_start + 1;
    	
        devices = new ArrayList<HostBean>();
    	try {
            if (isCancelled()) {
            	publish(null);
                return;
            }
	    	mPool = Executors.newFixedThreadPool( THREADS );

	        if(network_ip<=network_end && network_end>=network_start){
	            launch(network_start);
	            // Scan outwards from the own address, alternating between lower and higher addresses
	            long imove_left = network_ip;
	            long imove_right = network_ip + 1;	            
	            for (int i=0; i<mNetLength-1; i++) {  
		            if (isCancelled()) {
		            	publish(null);
		                return;
		            }
	                if (imove_left <= network_start) {
	                    pt_move = 2;
	                } else if (imove_right > network_end) {
	                    pt_move = 1;
	                }
	             
	                if (pt_move==1) {
	                    launch(imove_left);
	                    imove_left -= 1;
	                    pt_move = 2;
	                } else if (pt_move==2) {
	                    launch(imove_right);
	                    imove_right += 1;
	                    pt_move = 1;
	                } 
	            
	            }  
	        }else{
	        	for (long j = network_start; j <= network_end; ++j) {
		            if (isCancelled()) {
		            	publish(null);
		                return;
		            }
		            launch(j);
		        }
	        }
        } catch (Exception e) {
        	
        } finally {
        	// Also reached on cancellation: shutdown() still lets queued probes run, but each sees
        	// isCancelled() and returns at once, so the wait is short.
        	if(mPool != null){
	            mPool.shutdown();
	            try {
					if (!mPool.awaitTermination(TIMEOUT_SCAN, TimeUnit.SECONDS)) {
					    mPool.shutdownNow();
					    mPool.awaitTermination(TIMEOUT_SHUTDOWN, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					mPool.shutdownNow();
					Thread.currentThread().interrupt();
				}
        	}
        	// release() uses whether the state is still RUNNING to decide if this run's results
        	// are kept.
        	this.release(); 
        }
    }
    
    public String getResult(){
    	return resString;
    }
    
    public JSONArray getDeviceList(){
    	return mDeviceList;
    }
    
    /**
     * A run that ended normally keeps its JSON in resString and returns to INIT, so start() can be
     * called again without init(); a stopped run falls to IDLE, drops its hosts and leaves any
     * earlier resString in place.
     */
    public void release(){
    	
    	if (isRunning()) {
        	if(devices.size() > 0){
	        	String s = toJson();
	        	if(s != null && s.length() > 0){
	        		resString = s;
	        	}
        	}
        	devices.clear();
        	mState = STATE_INIT;
        } else {
        	mState = STATE_IDLE;
        }
    	
        // publish() checks for null, so probes that finish after this point are counted but not
        // stored.
        devices = null;
    }
    
    private String toJson(){
    	JSONObject json = new JSONObject();
    	JSONObject mJsonGatewayInfo = new JSONObject();
    	JSONObject mJsonCurrentInfo= new JSONObject();
    	// Rebuilt on each call, so getDeviceList() returns the array from the latest run that
    	// produced results.
    	mDeviceList = new JSONArray();
    	
    	JSONArray devices_array = mDeviceList;
    	try {
			mJsonGatewayInfo.put("bssid", mNetInfo.bssid);
			mJsonGatewayInfo.put("ssid", mNetInfo.ssid);
			mJsonGatewayInfo.put("speed", mNetInfo.speed);
			mJsonGatewayInfo.put("gatewayIp", mNetInfo.gatewayIp);
			mJsonGatewayInfo.put("netmaskIp", mNetInfo.netmaskIp);
	    	json.put("gateway", mJsonGatewayInfo);
	    	
	    	mJsonCurrentInfo.put("ip", mNetInfo.ip);
	    	mJsonCurrentInfo.put("eth0_mac", mNetInfo.currEth0Mac);
	    	mJsonCurrentInfo.put("wlan0_mac", mNetInfo.currWlan0Mac);
	    	json.put("currDevice", mJsonCurrentInfo);
	    	
	    	// The array is attached before it is filled; JSONArray is held by reference, so the
	    	// entries added below still appear in json.toString().
	    	json.put("devices", devices_array);
	        List<HostBean> newHostBeans = HardwareAddress.getHardwareAddress(devices);
	        if(newHostBeans != null && newHostBeans.size()>0){
	            for(HostBean obj: newHostBeans){
	            	// Hosts at the gateway address are left out, as the gateway is already
	            	// described under "gateway".
	            	if(mNetInfo.gatewayIp.equals(obj.ipAddress)){
	            		continue;
	            	}
	            	JSONObject ipObj = obj.toJSON();
	            	if(ipObj != null){
	            		devices_array.put(ipObj);
	            	}
	            }
	        }
		} catch (Exception ex) {
			
		}
		// If anything above threw, the text still holds every field put before the failure.
		return json.toString();
    }
    
    private class CheckRunnable implements Runnable {
        private String addr;
        CheckRunnable(String address) {
            this.addr = address;
        }

        public void run() {
        	if (isCancelled()) {
                publish(null);
                return;
            }
        	HostBean host = new HostBean();
        	// Records the timeout in force for this probe, not a measured round-trip time.
        	host.responseTime = getRate();
        	host.ipAddress = addr;
            try {
                InetAddress glbIadr= InetAddress.getByName(addr);
                if (glbIadr.isReachable(getRate())) {
                	publish(host);
                	// A reachable host found while indicator is still null becomes the indicator
                	// and triggers adaptRate(), whose rate getRate() then returns to later probes.
                	if (doRateControl && mRateControl.indicator == null ) {
	                    mRateControl.indicator = addr;
	                    mRateControl.adaptRate();
                	}
                } else {
                	publish(null);
                }
            } catch (Exception ex){
            	publish(null);
            }
        }
    }
    
    
    
    private void launch(long rangeLong) {
        // Addresses reached after the pool is shut down are skipped without a probe.
        if (!mPool.isShutdown()) {
            mPool.execute( new CheckRunnable(NetInfo.getIpFromLongUnsigned(rangeLong)));
        }
    }

    /**
     * Synchronized because up to ten pool threads call it at once; hosts_done counts every
     * finished or cancelled probe, while null means there is nothing to store.
     */
    private synchronized void publish(HostBean host) {
    	hosts_done ++;
        if (null == host) {
            return;
        }
        if(devices != null){
        	devices.add(host);
        }
    }
    
	private int getRate() {
		if(doRateControl){
    		return mRateControl.rate;
    	}else{
    		return Integer.parseInt(DEFAULT_TIMEOUT_DISCOVER);
    	}
    }
	
	/**
	 * Setting STOPPED makes isCancelled() true, which ends start()'s loops and the queued probes
	 * and makes release() discard this run's hosts.
	 */
	public void stop(){
		if(mThread != null){
			mThread.interrupt();
			mThread = null;
		}
		mState = STATE_STOPPED;
	}

	public boolean isDoRateControl() {
		return doRateControl;
	}

	public void setDoRateControl(boolean doRateControl) {
		this.doRateControl = doRateControl;
	}
	
	/**
	 * After this, init() and start() would dereference null fields, so the instance cannot be
	 * reused.
	 */
	public void destory(){
		mPool = null;
		context = null;
		mNetInfo = null;
		devices = null;
	}

}
