package com.huawei.devecospace.commoncbb.constants;

/**
 * server trace api、tag 
 *
 */
public class TraceConstants {

    /**
     * api,tag name，it is name of devicetype  
     */
    
    public static final String DEVECO_STUIDO_IDE = "DevecoStudioIDE";
    
    /**
     * A second device-type name for trace api and tag values. The Javadoc above covers this
     * constant as well.
     */
    public static final String SOUTH_EQUIPMENT = "SouthEquipment";

    /**
     * api name
     */
    public static final String SPACE_OPENAPI_OPERATION = "20001";

    /**
     * api successful tag
     */
    public static final String API_SUCCESS = "success";

    /**
     * api failed tag
     */
    public static final String API_FAILED = "failed";

}
