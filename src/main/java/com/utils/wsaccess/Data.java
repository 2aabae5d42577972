package com.utils.wsaccess;

import java.io.Serializable;

/**
 * Data obtained from the web service, kept in memory and serialized to disk by
 * DataGenericManager. It carries the time, in milliseconds since the epoch, after
 * which it must be refreshed.
 */
public abstract class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 until an expire time is set: DataGenericManager then sets now + its own delay. */
    private long expireTime;

    public Data() {
        expireTime = 0;
    }

    /**
     * True when the data holds nothing usable; DataGenericManager then reports null.
     */
    public abstract boolean isEmpty();

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * True once the expire time is reached. Data without an expire time (0) is
     * always expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

}
