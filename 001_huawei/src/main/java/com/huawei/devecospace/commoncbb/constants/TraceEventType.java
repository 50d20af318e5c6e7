package com.huawei.devecospace.commoncbb.constants;

/**
 *  server trace enum 
 *
 */
public enum TraceEventType {
    
    /**
     * getName() returns this dotted string, not the constant name OPENAPI.
     */
    OPENAPI("space.openapi");

    /** event name */
    private final String name;

    /**
     * constructor method
     *
     * @param name event name
     */
    private TraceEventType(String name) {
        this.name = name;
    }

    /**
     * getter method
     *
     * @return event name
     */
    public String getName() {
        return this.name;
    }
    
}
