/*
 * Serves a named Data value from memory, then from disk, then from a fresh DataParser run,
 * reporting each outcome through a DataResponseListener. compute checks the held copy, load
 * deserializes by name, and parsing fetches new data, stamps an expiry when none is set,
 * serializes it and keeps it.
 */
package com.utils.wsaccess;

public class DataGenericManager {

    private Data data;
    private DataParser dataparser;
    private String name;
    private long expiretime;

    public DataGenericManager(String name, DataParser dataparser, long expiretime) {

        this.dataparser = dataparser;
        this.name = name;
        this.expiretime = expiretime;
    }

    public void parsing(DataResponseListener res) {
        Data newData = dataparser.parser();
        // A null parse result falls back to the held data even if it is expired, but an empty
        // non-null result yields null even when data is held.
        if (newData == null && data != null) {
            res.finaldataloaded(data);
        }
        else if (newData == null || newData.isEmpty()) {
            res.finaldataloaded(null);
        } else {
            data = newData;
            // Only a zero expiry is stamped: with expiretime 60000 at time 1000 it becomes 61000.
            if (data.getExpireTime() == 0) {
                data.setExpireTime(System.currentTimeMillis() + expiretime);
            }
            SerializationDataUtils.seralization(data, name);
            res.finaldataloaded(data);
        }
    }
    
    /**
     * recherche dans le cache, sinon execute la methode load
     * @param res
     */
    public void compute(DataResponseListener res) {
        if (data == null || data.isExpired()) {
            load(res);
        } else {
            res.finaldataloaded(data);
        }
    }

    /**
     * recherche dans le disk, sinon execute la methode parsing
     * @param res
     */
    public void load(DataResponseListener res) {
        data = SerializationDataUtils.deserialiser(name);
        if (data != null) {
            if (data.isExpired()) {
                // Expired disk data is delivered first, then parsing makes a second callback.
                res.olddataloaded(data);
                parsing(res);
            } else {
                res.finaldataloaded(data);
            }
        } else {
            parsing(res);
        }
    }

    public Data getData() {
        return data;
    }

}
