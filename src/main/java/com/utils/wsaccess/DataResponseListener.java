/*
 * Callbacks delivering expired data early, then the final result.
 */
package com.utils.wsaccess;

public abstract class DataResponseListener {

    public abstract void finaldataloaded(Data newData);

    public abstract void olddataloaded(Data oldData);

}
