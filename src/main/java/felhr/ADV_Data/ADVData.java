/*
 * Holds one record as six public string fields, which are set either directly or all at once
 * through the full constructor.
 */
package felhr.ADV_Data;

public class ADVData {

    public String serialNo;
    public String deviceNo;
    public String ADVData;
    public String deviceType;
    public String RSSI;
    public String antena_ID;

    public ADVData(){

    }

    /**
     * Each argument is stored unchanged in the field of the same name.
     */
    public ADVData(String serialNo, String deviceNo, String ADVData, String deviceType, String RSSI, String antena_ID){
        this.serialNo = serialNo;
        this.deviceNo = deviceNo;
        this.ADVData = ADVData;
        this.deviceType = deviceType;
        this.RSSI = RSSI;
        this.antena_ID = antena_ID;
    }

}
