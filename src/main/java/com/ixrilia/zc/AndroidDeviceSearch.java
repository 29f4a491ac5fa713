package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ixrilia.util.Strings;

import java.io.IOException;
import java.util.Vector;

/**
 * Android devices search
 */
 class AndroidDeviceSearch implements IDeviceSearch{
	 private static final String TAG = "AndroidDeviceSearch";
	 
	 public static final String URI_PREFIX = "btspp://";
	 public static final String URI_SUFFIX = ":1;authenticate=false;encrypt=false;master=false";
	 /**
	  * Friendly names must start with this text to produce a connector, and the check is
	  * case-sensitive.
	  */
	 public static final String DEVICE_PREFIX = "Ixrilia";
	 private static final int CANCEL_INQUIRY_TIMEOUT_MS = 5000;
	 /**
	  * The polling wait gives up after 30 s and then sleeps CANCEL_INQUIRY_TIMEOUT_MS, so a search
	  * that never finishes takes about 35 s.
	  */
	 private static final int INQUIRY_TIMEOUT_MS = 30000;
	 
	 private IProgressMonitor monitor = null;
	 private Vector<BluetoothDevice> deviceList = null;
	 private Vector<IStreamConnector> streamConnectorList = null;
	 
	 private BluetoothAdapter adapter = null; 
	 private AndroidApplicationContext appContext = null;
	 
	 public AndroidDeviceSearch(){
		 adapter = BluetoothAdapter.getDefaultAdapter();
	 }
	 
	 /**
	  * Matches by hardware address, so repeated ACTION_FOUND broadcasts for one device add it to
	  * deviceList only once.
	  */
	 private boolean isContained(BluetoothDevice device){
		 int numOfDevices = deviceList.size();
		 for (int i = 0 ; i < numOfDevices; i++){
			 BluetoothDevice storedDevice = deviceList.get(i);
			 
			 if (storedDevice.getAddress().equals(device.getAddress()))
				 return true;
		 }
		 
		 return false;
	 }
	 
	/* (non-Javadoc)
	 * @see com.ixrilia.zc.IDeviceSearch#findDevices(com.ixrilia.zc.IProgressMonitor)
	 */
	@Override
	public void findDevices(IProgressMonitor progressMonitor) throws IOException {
		
        Log.d(TAG, "Attempting to discover devices");
        // The check runs before any receiver is registered, so a rejected call leaves nothing
        // registered.
        if (adapter.isDiscovering()) {
            Log.d(TAG, "Device search already in progress");
            throw new IllegalStateException();
        }
        
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND); 
    	AndroidApplicationContext appContext = AndroidApplicationContext.getInstance();
		appContext.getContext().registerReceiver(mReceiver, filter);
		
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		appContext.getContext().registerReceiver(mReceiver, filter);
		
		monitor = progressMonitor;
		streamConnectorList = new Vector<IStreamConnector>();
		deviceList = new Vector<BluetoothDevice>();
		
		// Clears the flag from the previous search; without this, the wait would return at once.
		inquiryDone = false;
		
		boolean started = adapter.startDiscovery();
        if (!started) {
        	Log.d(TAG, "Could not start discovery inquiry");
        	// One unregister call removes both registrations of mReceiver.
        	appContext.getContext().unregisterReceiver(mReceiver);
            throw new IOException();
        }
        
        waitForInquiryToEnd();
        
		appContext.getContext().unregisterReceiver(mReceiver);
		
		int i = 0;
		int max = deviceList.size();
		Log.d(TAG, "Device List size=" + max);
		int[] msgParams = new int[ 2 ];
		
		for(BluetoothDevice device: deviceList ){
			i++;
			    
			// Update the screen with where we are in the process of searching for the device
            msgParams[ 0 ] = i;
            msgParams[ 1 ] = max;
            // For the second of three devices, msgParams is {2, 3}.
            monitor.setMessage( Strings.getStrings().get( 7, msgParams ) );
            
            String btAddress = device.getAddress();
			String friendlyName = device.getName();
			
			Log.d(TAG, "friendlyName=" + friendlyName);
			
			// Remove extra spaces from the friendly name; a blank name counts as no name.
			if( friendlyName != null ) {
				friendlyName = friendlyName.trim();
				if( friendlyName.length() <= 0 ) {
					friendlyName = null;
				}
			}
			if( friendlyName == null ) {
				// No friendly name available, so use the bluetooth address instead.
				friendlyName = btAddress;
			}
			
			// When no name exists, the address stands in as the name and still has to pass this
			// prefix test.
			if( friendlyName.startsWith( DEVICE_PREFIX ) ) {
				String address = device.getAddress();
		        // Lowercasing happens before TransferUri, so the URL holds lowercase hex digits.
		        IStreamConnector connector = new AndroidStreamConnector(friendlyName, TransferUri(address.toLowerCase()));
		        streamConnectorList.addElement( connector );
			}
		}
	}
	
	// Builds a "btspp://" URL from a colon-separated bluetooth address
	private String TransferUri(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++)
		{
			sb.append(s.subSequence(i * 3 + 0, i * 3 + 2));
		}
		return "btspp://" + sb.toString() + ":1;authenticate=false;encrypt=false;master=false";
	}
	 
	 //@{ thread/syn function to check inquiry status
	 private synchronized void waitForInquiryToEnd() {
			if (!inquiryDone) {

				// Ends after INQUIRY_TIMEOUT_MS even if ACTION_DISCOVERY_FINISHED never arrives, so the
				// cancel below can run.
				long end = System.currentTimeMillis() + INQUIRY_TIMEOUT_MS;
				do {
					try {
						// The loop polls every 100 ms. An interrupt is only printed, and polling
						// continues until the deadline.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} while (!inquiryDone && System.currentTimeMillis() < end);

				if (!inquiryDone) {
					try {
						// cancel() sets inquiryDone itself, and the sleep after it delays the
						// return by another 5 s.
						cancel();

						try {
							Thread.sleep(CANCEL_INQUIRY_TIMEOUT_MS);
						} catch (InterruptedException ie2) {
							Log.d(TAG, "InterruptedException raised in waitForInquiryToEnd()");
							ie2.printStackTrace();
						}
						if (!inquiryDone) {
							Log.d(TAG, "Failed to cancel device search in waitForInquiryToEnd()");
						}
					} catch (IOException ioe) {
						Log.d(TAG, "IOException raised in DeviceSearchImpl.cancel()");
						ioe.printStackTrace();	
					}
				}
			}

			// This always leaves inquiryDone true, so each path out of this method reports the
			// search as ended.
			if (!inquiryDone) {
				Log.d(TAG, "Service search did not end normally in waitForServiceSearchToEnd()");
				inquiryDone = true;
			}
	}
	
	/**
	 * It is volatile because the receiver and cancel() write it from another thread while
	 * waitForInquiryToEnd polls it.
	 */
	private volatile boolean inquiryDone = false;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // When discovery finds a device
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Get the BluetoothDevice object from the Intent
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            // deviceList is created in findDevices before discovery starts, so it exists when
	            // these broadcasts arrive.
	            Log.d(TAG, "Get device:" + device.getName());
	            if (!isContained(device))
	            	deviceList.addElement(device);
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        	Log.d(TAG, "Discovery done!");
	        	inquiryDone = true;
	        }
	    }
   };

   /* (non-Javadoc)
    * @see com.ixrilia.zc.IDeviceSearch#getStreamConnectorList()
    */
   @Override
   public Vector<IStreamConnector> getStreamConnectorList( ) {
       return streamConnectorList;
   }
 
   /* (non-Javadoc)
    * @see com.ixrilia.zc.IDeviceSearch#cancel()
    */
   @Override
   public void cancel( ) throws IOException {
	   Log.d(TAG, "cancel()");
	   // Marking the search done right after cancelDiscovery lets a waiting findDevices stop
	   // polling at its next check.
	   adapter.cancelDiscovery();
	   
       inquiryDone = true;
   }
   
   /* (non-Javadoc)
    * @see com.ixrilia.zc.IDeviceSearch#isSearching()
    */
   
   @Override
   public boolean isSearching( ) {
	   Log.d(TAG, "isSearching()");
       // This reports the adapter's own state, which may include discovery that another component
       // started.
       return adapter.isDiscovering();
   }
   //@}
 }
