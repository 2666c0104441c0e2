package felhr.usbservice;

import felhr.ADV_Data.ADVData;

import java.util.ArrayList;

/**
 * Receives what UsbService reads from the antenna: the parsed packets of each received chunk, and
 * the antenna's heartbeat lines. Both are called on the serial port's reading thread.
 */
public interface ADV_Callback
{
    /** The complete sensor lines of one received chunk, in order; never called with an empty list. */
    void gotData_Callback(ArrayList<ADVData> advDatas);

    /** One heartbeat line arrived. */
    void heart_beat_Callback();
}
