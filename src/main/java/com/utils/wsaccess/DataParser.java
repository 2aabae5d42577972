/*
 * Abstract source of fresh Data, called by the manager's parsing step.
 */
package com.utils.wsaccess;

public abstract class DataParser {

    public abstract Data parser();

}
