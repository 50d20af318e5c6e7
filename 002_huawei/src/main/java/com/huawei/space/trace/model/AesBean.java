package com.huawei.space.trace.model;

/**
 * 此类用于保存工作密钥和池密钥
 */
public class AesBean {
    /**
     * 工作密钥
     */
    private String workKey;

    /**
     * 池密钥
     */
    private String chiefKey;

    /**
     * 池密钥使用次数
     */
    private long uploadTime;

    /**
     * 公钥
     */
    private String publicKey;

    /**
     * getWorkKey
     *
     * @return String
     */
    public String getWorkKey() {
        // Returns the stored string as set; this holder does no checking or decoding of the key.
        return workKey;
    }

    /**
     * setWorkKey
     *
     * @param workKey workKey
     */
    public void setWorkKey(String workKey) {
        this.workKey = workKey;
    }

    /**
     * getChiefKey
     *
     * @return String
     */
    public String getChiefKey() {
        return chiefKey;
    }

    /**
     * setChiefKey
     *
     * @param chiefKey chiefKey
     */
    public void setChiefKey(String chiefKey) {
        // Overwrites any earlier pool key; uploadTime is not reset here, so callers update it
        // together.
        this.chiefKey = chiefKey;
    }

    /**
     * getUploadTime
     *
     * @return long
     */
    public long getUploadTime() {
        return uploadTime;
    }

    /**
     * setUploadTime
     *
     * @param uploadTime uploadTime
     */
    public void setUploadTime(long uploadTime) {
        // Stored as given; nothing in this class increments or bounds it.
        this.uploadTime = uploadTime;
    }

    /**
     * getPublicKey
     *
     * @return String
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * setPublicKey
     *
     * @param publicKey publicKey
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
