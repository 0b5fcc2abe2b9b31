/*
 * Serializable packet of header and data Hashtables, which toHashtable wraps for JSON conversion.
 */
package com.zoho.livechat.android.json;

import java.io.Serializable;
import java.util.Hashtable;

public class ChatPacket implements Serializable{

    private Hashtable header = new Hashtable();
    private Hashtable data = new Hashtable();

    /**
     * Stores the live tables, not copies, in the new wrapper.
     */
    public Hashtable toHashtable() {
        Hashtable table = new Hashtable();
        table.put("header",header);
        table.put("data",data);
        return table;
    }



    public String toString() {
        return "header="+header +" data="+data;
    }

}
