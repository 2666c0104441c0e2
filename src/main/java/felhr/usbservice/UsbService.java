/*
 * Runs as an Android service that finds a supported USB serial device, gets the user's permission
 * for it, and opens it on a background thread at 115200 baud, 8 data bits, 1 stop bit, no parity
 * and no flow control. A BroadcastReceiver reacts to permission results, device detach and two
 * custom start/stop actions, while onCreate does the first search. Incoming bytes are gathered in
 * receiveBuffer and split on newlines; each line is parsed by ConstructData_V2, which uses
 * InsertNewADVData to update a 100-slot table keyed by device number, with hasSerialNoInPage
 * pulling a serial number out of certain data pages. Bound clients reach the service through
 * UsbBinder to write bytes and to register a Handler and an ADV_Callback. The fields device,
 * connection, serialPort and serialPortConnected are shared by the receiver, the connection thread
 * and the read callback.
 */
package felhr.usbservice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import felhr.ADV_Data.ADVData;
import felhr.usbserial.CDCSerialDevice;
import felhr.usbserial.UsbSerialDevice;
import felhr.usbserial.UsbSerialInterface;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UsbService extends Service 
{

	public static final String ACTION_USB_READY = "com.felhr.connectivityservices.USB_READY";
    /**
     * These two strings equal the system USB attach and detach action names, so the receiver's
     * branches for them match broadcasts sent by the platform.
     */
    public static final String ACTION_USB_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_USB_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED";
    public static final String ACTION_USB_NOT_SUPPORTED = "com.felhr.usbservice.USB_NOT_SUPPORTED";
    public static final String ACTION_NO_USB = "com.felhr.usbservice.NO_USB";
    public static final String ACTION_USB_PERMISSION_GRANTED = "com.felhr.usbservice.USB_PERMISSION_GRANTED";
    public static final String ACTION_USB_PERMISSION_NOT_GRANTED = "com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED";
    public static final String ACTION_USB_DISCONNECTED = "com.felhr.usbservice.USB_DISCONNECTED";
    public static final String ACTION_CDC_DRIVER_NOT_WORKING = "com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING";
    public static final String ACTION_USB_DEVICE_NOT_WORKING = "com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING";
    public static final String ACTION_ADRECEIVER_ATTACHED = "com.felhr.connectivityservices.USB_AD_ATTACHED";
    public static final String ACTION_ADRECEIVER_STOP = "com.felhr.connectivityservices.USB_AD_STOP";
    public static final String ACTION_ADRECEIVER_READY = "com.felhr.connectivityservices.USB_AD_READY";
    /**
     * Message codes posted to mHandler; the CTS and DSR line-state callbacks send CTS_CHANGE and
     * DSR_CHANGE with no payload.
     */
    public static final int MESSAGE_FROM_SERIAL_PORT = 0;
    public static final int CTS_CHANGE = 1;
    public static final int DSR_CHANGE = 2;
    /**
     * Action wrapped in the PendingIntent of a permission request; setFilter registers it so the
     * user's answer comes back to usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Static flag that is true from onCreate until onDestroy, so other components can check it
     * without binding.
     */
    public static boolean SERVICE_CONNECTED = false;
	
    private Context context;
    private Handler mHandler;
    private UsbManager usbManager;
    /**
     * Device currently chosen; set by findSerialPortDevice, read by ConnectionThread, and set back
     * to null on stop or detach.
     */
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbSerialDevice serialPort;
    /**
     * Open-addressing table of known sensors, filled with placeholders in onCreate; a slot whose
     * deviceNo is "0000" counts as free.
     */
    private ADVData[] deviceArray;

    /**
     * Becomes true only after open() succeeds in ConnectionThread; every close() call is guarded
     * by it.
     */
    private boolean serialPortConnected;
    private boolean filter;
    /**
     * Receives heartbeats and batches of parsed records; while it is null, lines are still parsed
     * and the table still updated, but nothing is delivered.
     */
    private  ADV_Callback advCallback;

    // text received from the serial port that has not yet been split into complete lines
    private String receiveBuffer = "";

    /*
     * Different notifications from OS will be received here (USB attached, detached, permission responses...)
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            if (intent.getAction().equals(ACTION_USB_PERMISSION)) 
            {
                // UsbManager puts the user's answer in this boolean extra of the permission
                // broadcast.
                boolean granted = intent.getExtras().getBoolean(UsbManager.EXTRA_PERMISSION_GRANTED);
                if (granted) // User accepted our USB connection. Try to open the device as a serial port
                {
                    // The device here is the one findSerialPortDevice chose before it asked for
                    // permission; the connection is opened on the receiver's thread and the port
                    // is set up on ConnectionThread.
                    connection = usbManager.openDevice(device);
                    new ConnectionThread().start();
                } 
                else // User did not accept our USB connection. Broadcast it
                {
                    context.sendBroadcast(new Intent(ACTION_USB_PERMISSION_NOT_GRANTED));
                }
            } 
            else if (intent.getAction().equals(ACTION_ADRECEIVER_ATTACHED))
            {
            	// find the first supported serial port device
            	findSerialPortDevice();
                
                // findSerialPortDevice leaves device null when nothing supported is listed;
                // without permission a request is already pending, and a grant is handled by the
                // permission branch above.
                if( device != null)
                 {
                	if(usbManager.hasPermission(device) )
                	{
                	     connection = usbManager.openDevice(device);
                         new ConnectionThread().start();
                	}

                 }                
            }
            else if (intent.getAction().equals(ACTION_ADRECEIVER_STOP))
            {
            	// Closes the port only if it was opened, then clears device so the next attach
            	// starts a new search; connection is left as it was.
            	if (device != null){

            	 	if(serialPortConnected) 
                    {
                        serialPort.close();
                    }
                     serialPortConnected = false;
                     device = null;
            	}
            }
            else if (intent.getAction().equals(ACTION_USB_ATTACHED)) 
            {
                // A search runs only while no port is open, so a second device plugged in does not
                // replace the one in use.
                if (!serialPortConnected)
                {
	                System.out.println("Receive Intent: USB_ Attached");
	                findSerialPortDevice(); // A USB device has been attached. Try to open it as a Serial port
                }
            }
            else if (intent.getAction().equals(ACTION_USB_DETACHED))
            {

                if(device != null)
                {
                   // Rescans the device list; if any supported device is still present, not
                   // necessarily the one in use, the port and device are kept.
                   if(!checkSerialPortDevice())
                   {
                	   Intent disconnected = new Intent(ACTION_USB_DISCONNECTED);
                	   context.sendBroadcast(disconnected);
                	   if(serialPortConnected) 
                       {
                           serialPort.close();
                       }
                       serialPortConnected = false;
                       device = null;
                   }
                }
            }
        };
	};

    /*
     * onCreate will be executed when service is started. It configures an IntentFilter to listen for
     * incoming Intents (USB ATTACHED, USB DETACHED...) and it tries to open a serial port.
     */
    @Override
    public void onCreate()
    {
        // Kept so ConnectionThread and the receiver can send broadcasts through it.
        this.context = this;
        serialPortConnected = false;
        UsbService.SERVICE_CONNECTED = true;
        // The receiver is registered before the search so that the answer to a permission request
        // made during the search is caught.
        setFilter();
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        findSerialPortDevice();
        
        // When permission is already held, no permission broadcast will arrive, so the port is
        // opened straight away.
        if (device != null  && usbManager.hasPermission(device)) 
        {
             connection = usbManager.openDevice(device);
             new ConnectionThread().start();
        } 
        
        
        try
        {
        	// Table size; it must match the modulus and probe count of 100 in InsertNewADVData.
        	final int DEVICE_LIST_ARRAY_LEN = 100;
        	
 
		    deviceArray = new ADVData[DEVICE_LIST_ARRAY_LEN];
		        
		    // Each slot gets serialNo "FFFF" (unknown) and deviceNo "0000" (free) in the first two
		    // constructor arguments.
		    for ( int i=0; i<DEVICE_LIST_ARRAY_LEN; i++)
		    	deviceArray[i] = new ADVData("FFFF", "0000", " ", " ", " ", " ");
        }
        catch(Exception e)
        {
        	 // Any exception is only printed, which can leave deviceArray partly filled.
        	 System.out.println(e.getStackTrace());
        }       
        
        
    }

    /*
     * The service is not restarted by the system after being killed
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts or binds it again.
        return Service.START_NOT_STICKY;
    }

    /*
     * Writes data through the serial port
     */
    public void write(byte[] data)
    {
        // Before the port is created serialPort is null and the data is dropped without notice.
        if(serialPort != null)
            serialPort.write(data);
    }
 

    /**
     * Stores the callback used by onReceivedData together with the flag; both can be replaced at
     * any time.
     */
    public void setAdvCallback(ADV_Callback callback,boolean _filter) 
    {
        this.advCallback = callback;
        this.filter = _filter;
    }
    
    /**
     * Target of CTS_CHANGE and DSR_CHANGE messages; while it is null those events are dropped.
     */
    public void setHandler(Handler mHandler)
    {
        this.mHandler = mHandler;
    }

    /*
     * A simple thread to open a serial port.
     * Although it should be a fast operation. moving usb operations away from UI thread is a good thing.
     */
    private class ConnectionThread extends Thread
    {
        @Override
        public void run()
        {
            try 
            {
                // The library picks a driver for the device; null means no driver, not even the
                // generic CDC one, fits.
                serialPort = UsbSerialDevice.createUsbSerialDevice(device, connection);
                if(serialPort != null)
                {
                    if(serialPort.open())
                    {
                        // Set right after open() so the stop, detach and destroy paths close the
                        // port even if a later setting throws.
                        serialPortConnected = true;
                        serialPort.setBaudRate(BAUD_RATE);
                        serialPort.setDataBits(UsbSerialInterface.DATA_BITS_8);
                        serialPort.setStopBits(UsbSerialInterface.STOP_BITS_1);
                        serialPort.setParity(UsbSerialInterface.PARITY_NONE);
                        serialPort.setFlowControl(UsbSerialInterface.FLOW_CONTROL_OFF);

                        // From here each received chunk is passed to mCallback.onReceivedData.
                        serialPort.read(mCallback);
                    }
                    else
                    {
                        // Serial port could not be opened, maybe an I/O error or if CDC driver was chosen, it does not really fit
                        // Broadcast which case it was
                        if(serialPort instanceof CDCSerialDevice)
                        {
                            // A failed open with the CDC driver and a failed open with a specific
                            // driver are reported with different actions so receivers can tell
                            // them apart.
                            Intent intent = new Intent(ACTION_CDC_DRIVER_NOT_WORKING);
                            context.sendBroadcast(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(ACTION_USB_DEVICE_NOT_WORKING);
                            context.sendBroadcast(intent);
                        }
                    }
                }
                else
                {
                	 // No driver for given device, even generic CDC driver could not be loaded
                    Intent intent = new Intent(ACTION_USB_NOT_SUPPORTED); 
                    context.sendBroadcast(intent);
                }
            }
            catch(Exception e) 
            { 
               // Exceptions are only printed; serialPortConnected keeps whatever value it had
               // reached.
               e.printStackTrace();
            }
        }
    }
    

    /*
     * Data received from the serial port is split into lines; each line is parsed into an ADVData
     */
    private UsbSerialInterface.UsbReadCallback mCallback = new UsbSerialInterface.UsbReadCallback()
    {
        @Override
        public void onReceivedData(byte[] bytes)
        {  
        	try 
        	{
        			String str;

        			// Each chunk is decoded on its own as UTF-8 and then appended to the pending
        			// text.
        			str = new String(bytes, "UTF-8");
        			// receiveBuffer holds any incomplete trailing line until a later chunk brings
        			// its newline.
        			receiveBuffer = receiveBuffer + str;
        			
					
					ArrayList<ADVData> array_ad= new ArrayList<ADVData>();

        			// Example: buffer "AB\nCD" gives pos 2 and line "AB", leaving "CD" in the
        			// buffer until a newline arrives.
        			while (receiveBuffer.contains("\n")) 
        			{
                		int pos = receiveBuffer.indexOf("\n", 0);
                		
                		String data =  receiveBuffer.substring(0, pos);
                		
                		receiveBuffer=receiveBuffer.substring(pos+1);
                		
                		
                		// Returns null for lines that are neither a heartbeat nor a sensor packet
                		// of a recognised length.
                		ADVData ad = ConstructData_V2(data);
                		
                		if( ad != null && advCallback != null)
						{
                			// ConstructData_V2 marks heartbeats with serialNo "VERICOM_BEAT";
                			// these go to heart_beat_Callback at once instead of into the batch.
                			if( ad.serialNo == "VERICOM_BEAT")
                			{
                				advCallback.heart_beat_Callback();
                			}
                			else array_ad.add(ad);
							
						}
        			}
        			
        			// One gotData_Callback per chunk carries every sensor record completed by that
        			// chunk; chunks with no complete record produce no call.
        			if( !array_ad.isEmpty() && advCallback != null)
        			{
        				advCallback.gotData_Callback(array_ad);
        			}
        			
        	} 
        	catch (UnsupportedEncodingException e) 
        	{
        		e.printStackTrace();
        	}

        }
    };	

    /*
     * State changes in the CTS line will be received here
     */
    private UsbSerialInterface.UsbCTSCallback ctsCallback = new UsbSerialInterface.UsbCTSCallback()
    {
        @Override
        public void onCTSChanged(boolean b) 
        {
            if(mHandler != null)
                mHandler.obtainMessage(CTS_CHANGE).sendToTarget();
        }
    };

    /*
     * State changes in the DSR line will be received here
     */
    private UsbSerialInterface.UsbDSRCallback dsrCallback = new UsbSerialInterface.UsbDSRCallback() 
    {
        @Override
        public void onDSRChanged(boolean b) 
        {
            if(mHandler != null)
                mHandler.obtainMessage(DSR_CHANGE).sendToTarget();
        }
    };

    /*
     * Find the first serial port device connected and try to get permission to use it 
     */
    private void findSerialPortDevice() 
    {
         // getDeviceList returns the attached devices keyed by device name.
         HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
         if(!usbDevices.isEmpty())
         {
             boolean keep = true;
             // HashMap iteration order is unspecified, so the first supported device is whichever
             // one the map yields first.
             for(Map.Entry<String, UsbDevice> entry : usbDevices.entrySet())
             {  
                 // device is overwritten on each pass and set back to null when unsupported, so
                 // the loop leaves it null if no entry is supported.
                 device = entry.getValue();
                 int deviceVID = device.getVendorId();
                 int devicePID = device.getProductId();

                 // requestUserPermission returns at once; a grant arrives later in usbReceiver,
                 // and keep = false ends the loop on this device.
                 if(UsbSerialDevice.isSupported(device))
                 {
                     // There is a device connected to our Android device. Try to open it as a Serial Port.
                     requestUserPermission();
                     keep = false;
                 }
                 else
                 {
                     connection = null;
                     device = null;
                 }                 

                 if(!keep)
                     break;
             }
             // The same ACTION_NO_USB is sent whether the list held only unsupported devices or
             // was empty.
             if(keep)
             {
                 // No supported USB device connected (but usb devices were listed). Broadcast it.
                 Intent intent = new Intent(ACTION_NO_USB);
                 sendBroadcast(intent);
             }
         }
         else
         {
             // There is no USB devices connected. Broadcast it.
             Intent intent = new Intent(ACTION_NO_USB);
             sendBroadcast(intent);
         }
    }

    /*
     * Request user permission. The response will be received in the BroadCastReceiver
     */
    private void requestUserPermission()
    {
        // Nothing is requested when permission is already held; callers open the device themselves
        // in that case.
        if( !usbManager.hasPermission(device) ) 
        {
            // Request code 0 and flags 0; the broadcast carries ACTION_USB_PERMISSION, which
            // usbReceiver listens for.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(device, mPendingIntent);
        }
    }

    /**
     * Registers usbReceiver for the permission action, the system detach action and the two custom
     * start and stop actions.
     */
    private void setFilter() 
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(ACTION_USB_DETACHED);
        filter.addAction(ACTION_ADRECEIVER_ATTACHED);
        filter.addAction(ACTION_ADRECEIVER_STOP);
        registerReceiver(usbReceiver, filter);
    }


    /**
     * Gives a bound in-process client direct access to this service instance.
     */
    public class UsbBinder extends Binder 
    {
        public UsbService getService() 
        {
            return UsbService.this;
        }
    }
    
    private IBinder binder = new UsbBinder();
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}

    /**
     * Clears the static flag and unregisters the receiver; the port is closed only if it was
     * opened.
     */
    @Override
    public void onDestroy() 
    { 
        super.onDestroy();
        UsbService.SERVICE_CONNECTED = false;
        unregisterReceiver(usbReceiver);
        if (serialPortConnected)
            serialPort.close();
    }
    
    /**
     * Returns true if any supported device is listed, and false for an empty list or one with only
     * unsupported devices.
     */
    private boolean checkSerialPortDevice() 
    {
         HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
         if(!usbDevices.isEmpty())
         {

             for(Map.Entry<String, UsbDevice> entry : usbDevices.entrySet())
             {  
                 UsbDevice devicetemp = entry.getValue();
                 int deviceVID = devicetemp.getVendorId();
                 int devicePID = devicetemp.getProductId();

                 if(UsbSerialDevice.isSupported(devicetemp))
                 {
                     // A supported serial device is still connected.
                	 return true;
                 }
             }
             // No supported USB device connected (but usb devices were listed).
            return false;
         }
         else
         {
             // There is no USB devices connected.
               return false;
         }
    }
    
    /**
     * Baud rate that ConnectionThread sets on the opened port.
     */
    private final static int BAUD_RATE = 115200;
    

    /**
     * Device-type codes compared with the packet's two-character type field parsed as hex; for
     * example type "78" is 0x78 = 120, the HEART_RATE_SENSOR case, and BSC_POWER_SENSOR needs type
     * "0B".
     */
    private static final int HEART_RATE_SENSOR = 120;
    private static final int BSC_COMBINED_SENSOR = 121;
    private static final int BSC_CADENCE_SENSOR = 122;
    private static final int BCS_SPEED_SENSOR = 123;
    private static final int BSC_POWER_SENSOR = 11;
    /**
     * Page numbers compared with the first byte of the 16-character data field in
     * hasSerialNoInPage.
     */
    private static final int CTF_POWER_INFO_PAGE20  = 0x20;
    private static final int BSC_POWER_SENSOR_COM_PAGE51 = 0x51;
    private static final int MANU_PAGE = 0x02;
    
    
    // Insert new ADVData to the device Array base on the deviceNo
    private ADVData InsertNewADVData(String deviceNo, String RSSI, String type, String Data, String DeviceSN)
    {
    	 try 
    	 {
	    	   // A deviceNo that is not hex throws NumberFormatException, which the catch turns
	    	   // into a null result.
	    	   int DeviceNoHexNum = Integer.parseInt(deviceNo,16);
	    	   
	    	   // might have overlap problem
	    	   
	    	   
	    	   // probing starts at the slot derived from the device number
	    	   int i = DeviceNoHexNum%100;
	    	   
	    	   // Linear probing: deviceNo "1A2B" is 6699, so the search starts at slot 99 and then
	    	   // wraps to 0, 1 and so on, visiting at most all 100 slots.
	    	   for ( int xx=0; xx<100; xx++)
	    	   {
	    		   int n=(i+xx)%100;
	    		   
	    		   // A free slot means this device number has not been seen before, so it is
	    		   // claimed and filled.
	    		   if (deviceArray[n].deviceNo == "0000")
	    		   {
	    			    
	    			    // The extracted serial is stored even when it is still unknown, so later
	    			    // packets keep trying to find it.
	    			    String serialNo= hasSerialNoInPage(type, Data);
	    			    deviceArray[n].serialNo = serialNo;
	    			    deviceArray[n].deviceType = type;
	    			    deviceArray[n].deviceNo = deviceNo;
	    			    deviceArray[n].RSSI = RSSI;
		    			deviceArray[n].ADVData = Data;
		    			
	    			    // Only the returned record shows "WAITFORSERIAL"; the slot keeps "FFFF" or
	    			    // "FFFFFFFF" so the unknown-serial branch below applies next time.
	    			    if ("FFFF".equals(serialNo) || "FFFFFFFF".equals(serialNo))
	    			    	serialNo = "WAITFORSERIAL";
		    			
		    			// Constructor order is serialNo, deviceNo, data, type, RSSI, device SN.
		    			return new ADVData( serialNo, deviceNo, Data,  type,  RSSI,  DeviceSN);
	    		    }
	    		    else if ( deviceArray[n].deviceNo.equalsIgnoreCase(deviceNo))
	    		    {
	    		    	// same device number: reuse the stored serial no if one is already known
	    		    	if (!"FFFF".equals(deviceArray[n].serialNo) && !"FFFFFFFF".equals(deviceArray[n].serialNo))
	    			    {
	    			    	// A serial is already known, so only the changing fields are refreshed
	    			    	// and the stored serial is returned.
	    			    	deviceArray[n].deviceType = type;
	    			 	    deviceArray[n].deviceNo = deviceNo;
		    			    deviceArray[n].RSSI = RSSI;
			    			deviceArray[n].ADVData = Data;
			    			return new ADVData( deviceArray[n].serialNo, deviceNo, Data,  type,  RSSI,  DeviceSN);
	    			    		
	    			    }
    			    	else
    			    	{
    			    		// The stored serial is still unknown, so extraction is tried again on
    			    		// this packet's page.
    			    		String serialNo= hasSerialNoInPage(type, Data);
    			    		
    			    		
    			    		if ( "FFFF".equals(serialNo) || "FFFFFFFF".equals(serialNo))
        	    			{
        	    				deviceArray[n].deviceType = type;
    		    			    deviceArray[n].deviceNo = deviceNo;
        	    			    deviceArray[n].RSSI = RSSI;
    		    			    deviceArray[n].ADVData = Data;
        	    			    
        	    			    // Still unknown: the slot is refreshed and the caller gets
        	    			    // "WAITFORSERIAL" again.
        	    			    return  new ADVData( "WAITFORSERIAL", deviceNo, Data,  type,  RSSI,  DeviceSN);
        	    			}    			    	
        	    			else 
        	    			{
        	    				
        	    				// Once stored, the known-serial branch above handles every later
        	    				// packet from this device number.
        	    				deviceArray[n].serialNo = serialNo;
        	    				deviceArray[n].deviceType = type;
        	    			    deviceArray[n].deviceNo = deviceNo;
        	    			    deviceArray[n].RSSI = RSSI;
        	    			    deviceArray[n].ADVData = Data;
            	    			return new ADVData( serialNo, deviceNo, Data,  type,  RSSI,  DeviceSN);
        	    			}
    			    	}
	    		    	   
	    		    }
	 	    		    		    		
	    	    }
				
				// All 100 slots hold other device numbers, so the packet yields no record and is
				// dropped.
				return null;
	    	   
    	 }
    	 catch (Exception e)
    		{
    			System.out.println(e.getMessage());
    		}

		// Reached only after an exception, such as a bad hex field or a data field too short for
		// the page checks.
		return null;
	    
    }

    private ADVData ConstructData_V2(String receivedPacket)  
    {
    	/*
    	 *  Packet Structure (fixed positions, one separator character between fields):
    	 *  C:<type(2)> <deviceNo(4)> <RSSI(2)> <data(16)> [<deviceSN(5)>]
    	 *  Insert the new ADVData to the array
    	 */
    	
    	ADVData ad=null;
    	     	
    	// Fields cut from fixed positions of a sensor packet; they are filled only in the
    	// length-29 and length-35 branches.
    	String type,DeviceNo,RSSI,Data,DeviceSN;
    	try
    	{
    	
    		 // The heartbeat test comes first, so a line containing both markers is never parsed
    		 // as sensor data.
    		 if  (receivedPacket.contains("H:BEAT") && receivedPacket.contains("VERICOM"))   // receive the heart beat
	        	{
	    					// Heartbeats bypass the table; only the "VERICOM_BEAT" serial marker
	    					// matters to onReceivedData.
	    					ad = new ADVData( "VERICOM_BEAT", "HEARTBEAT", "0",  "0",  " ",  " ");
	        	}
	    	
		 	else if  (receivedPacket.contains("C:"))   // receive the sensor data
	    	{
		 		            // 29 = "C:" 2 + type 2 + separator 1 + deviceNo 4 + 1 + RSSI 2 + 1 +
		 		            // data 16; the positions assume "C:" starts the line, and any other
		 		            // length returns null.
		 		            if ( receivedPacket.length()==29)
		 		            {
		 		            	// if packet does not contain DeviceSN
	    	 		    
		 		            	type = receivedPacket.substring(2, 4);
		 		            	DeviceNo = receivedPacket.substring(5, 9);
		 		            	RSSI = receivedPacket.substring(10, 12);
		 		            	Data = receivedPacket.substring(13, 29);
		 		            	DeviceSN = " ";

		 		           ad = InsertNewADVData( DeviceNo, RSSI, type, Data, DeviceSN);
		 		            }
	    			
		 		            else if (receivedPacket.length()==35)
		 		            {
		 		            	// if packet does contain DeviceSN
	    	
		 		            	type = receivedPacket.substring(2, 4);
		 		            	// The length-35 form is the 29-character form plus one separator
		 		            	// and a 5-character device SN at 30 to 35.
		 		            	DeviceNo = receivedPacket.substring(5, 9);
		 		            	RSSI = receivedPacket.substring(10, 12);
		 		            	Data = receivedPacket.substring(13, 29);
		 		            	DeviceSN = receivedPacket.substring(30, 35);
		     	    		    
		 		            	ad = InsertNewADVData( DeviceNo, RSSI, type, Data, DeviceSN);
	    			
		 		            }
	    	}
	    			
    	}
    	catch (Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    	
    	
    	
    	return ad;
    }
    
    private String hasSerialNoInPage(String type_, String Data_)
    {
    	// "FFFF" is the unknown result for types and pages that carry no serial.
    	String newSerialNo = "FFFF";

        // The first data byte (two hex characters) is the page number; Data_ holds 8 bytes as 16
        // hex characters.
        int hexPage = Integer.parseInt(Data_.substring(0, 2), 16);
        int deviceType = Integer.parseInt(type_,16);
		switch(deviceType)
        {
        	case HEART_RATE_SENSOR:
        	{
				if(hexPage == MANU_PAGE)
				{
					// Bytes 2 and 3 are swapped into a 4-digit serial; data "0200341200000000"
					// gives "12" + "34" = "1234".
					newSerialNo = Data_.substring(6, 8) + Data_.substring(4, 6);
					
				}
	        	
	        	break;
        	}
		    case BSC_COMBINED_SENSOR: 
		    {
				// "0000" is not one of the unknown markers, so combined sensors are treated as
				// having a known serial at once.
				newSerialNo = "0000";
	        	break;
		    	
		    }
		    case BSC_CADENCE_SENSOR:
			
		    {
		    	if(hexPage == MANU_PAGE)
	        	{
	        		newSerialNo = Data_.substring(6, 8) + Data_.substring(4, 6) ;
	        	}	        	
	        	break;
		    }
		    
            case BCS_SPEED_SENSOR: 
            {
				if(hexPage == MANU_PAGE) // if has Device SN
	        	{
	        		newSerialNo = Data_.substring(6, 8) + Data_.substring(4, 6) ;
	        	}
	        	break;
            }		    
		    
            case BSC_POWER_SENSOR:
            {
            	if(hexPage == BSC_POWER_SENSOR_COM_PAGE51)// if has Device SN
            	{
 		        	// Bytes 4 to 7 are joined in reverse order into 8 hex characters; the result
 		        	// "FFFFFFFF" still counts as unknown to InsertNewADVData.
 		        	newSerialNo = Data_.substring(14, 16) + Data_.substring(12, 14)+ Data_.substring(10, 12)+ Data_.substring(8, 10);
 		        	
            	}
 		        else if(hexPage == CTF_POWER_INFO_PAGE20)
 		        {
 		        	// Page 0x20 gives "0000", which callers treat as a known serial.
 		        	newSerialNo = "0000";
 		        }
            }
            
            // This break sits after the power-sensor block and ends that case.
            break;
            
            default:{
            	break;
            }
        }
		
		return newSerialNo;
      	
    
    }

	/**
	 * Returns an empty string whatever it is given.
	 */
	private static String cutOutOldPart(String received) 
	{
		
		return "";
	}

	private static boolean isEmpty(String str) {
	    return str == null || str.length() == 0;
	}
	
	/**
	 * Returns {count, index of last match} for non-overlapping matches; "a,b,c" with "," gives {2,
	 * 3}, and empty input gives {0, 0}, which is also the result when nothing matches.
	 */
	private static int[] countMatches(String string, String pattern){
		
        if (isEmpty(string) || isEmpty(pattern)){return new int[]{0,0};}
        	
        int count = 0;
        int addLast = 0;
        int position = 0;
        int[] rtr = new int[]{0,0};
        while ((position = string.indexOf(pattern, position)) != -1) {
            count++;
            addLast = position;
            position += pattern.length();
            }
        rtr[0]= count;
        rtr[1] = addLast;
        return rtr;
}
	
	/**
	 * Walks length-type-value records where byte i is the length (type byte included) and byte i+1
	 * the type; any exception, such as an index past the end, gives null.
	 */
	private byte[] searchAdvData(byte[] parRawData, byte dataType)
	{
		try
		{
			for (int i=0; i<parRawData.length; i++)
			{
				if (parRawData[i+1] == dataType) // found a data type
				{
					// the data type is located after the packet length
					byte[] data = new byte[parRawData[i] - 1];
					
					for(int dataCount=0;dataCount<data.length;dataCount++)
					{
						// Copies the length - 1 value bytes that follow the type byte.
						data[dataCount]=parRawData[i+1+1+dataCount];//[i+2]~[i+2+parRawData[i+1]-2]
					}
					return data;
				}
				else
				{
					// Together with the loop's i++ this jumps length + 1 bytes to the next record;
					// for {02,01,06,03,09,'A','B'} searching 09, i goes from 0 to 3 and {'A','B'}
					// is returned.
					i += parRawData[i];
				}
			}
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
	}	

	
	private String getDeviceName(byte[] advData)
	{
		 String deviceName="";
		 byte[] byteDeviceName = searchAdvData(advData,(byte)0x09);
		 if(byteDeviceName!=null)
		 {
			 for(int i=0;i<byteDeviceName.length;i++)
			 {
				// Each byte is cast straight to a char, so bytes above 0x7F become chars from
				// 0xFF80 upward instead of being decoded as text.
				char convert=(char)byteDeviceName[i];
				deviceName=deviceName+convert;
			 }
		 }
		 return deviceName;			
	}
	
	private byte[] getManufactureData(byte[] advData)
	{
		 // Returns the value bytes of the first record of type 0xFF, or null if none is found.
		 byte[] byteDeviceName = searchAdvData(advData,(byte)0xFF);
		 return byteDeviceName;
 	}
	
	
	private byte[] splitStringToByte(String strToSplit)
	{
		strToSplit = strToSplit.trim();
		// Expects hex tokens separated by single spaces; doubled spaces give an empty token that
		// makes parseInt throw, and nothing here catches it.
		String[] splitStr = strToSplit.split(" ");
		byte[] byteAdv = new byte[splitStr.length];
		for(int i=0;i<splitStr.length;i++)
		{
			// Values over 0x7F wrap when cast; "FF" parses to 255 and is stored as -1.
			byteAdv[i] = (byte) Integer.parseInt(splitStr[i], 16);
		}
		
		return byteAdv;

	}
	
	/**
	 * Turns spaced hex text into a string one byte per char; "41 42" gives "AB".
	 */
	private String concateDeviceName(String data)
	{
			String deviceName="";
			byte[] byteDeviceName=splitStringToByte(data);
			 if(byteDeviceName!=null)
			 {
				 for(int i=0;i<byteDeviceName.length;i++)
				 {
					char convert=(char)byteDeviceName[i];
					deviceName=deviceName+convert;
				 }
			 }
			 return deviceName;
	}
}
