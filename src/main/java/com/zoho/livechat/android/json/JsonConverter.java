/*
 * Converts between JSON text and nested Hashtable, HashMap and ArrayList structures. parse reads
 * text with org.json and walks it recursively, turning objects into Hashtables and arrays into
 * ArrayLists. toJsonString goes the other way, recursing through the three collection types and a
 * ChatPacket's wrapped table. The private helpers call one another for each nested level, so any
 * depth of nesting is handled by recursion alone.
 */
package com.zoho.livechat.android.json;

import com.zoho.livechat.android.utils.ChatUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConverter {
    /**
     * Recurses into nested Hashtable, ArrayList and HashMap values; anything else is stored as a
     * leaf. With isResposeParse true a leaf becomes its string form, so 5 is written as "5"; with
     * it false the value is put as is.
     */
    private static JSONObject hashtableToJson(Hashtable hashtable,boolean isResposeParse) throws Exception {
        JSONObject jsonObject = new JSONObject();
        Enumeration keys = hashtable.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = hashtable.get(key);
            if (value instanceof Hashtable) {
                jsonObject.put("" + key, hashtableToJson((Hashtable) value,isResposeParse));
            } else if (value instanceof ArrayList) {
                jsonObject.put("" + key, listToJson((ArrayList) value,isResposeParse));
            } else if (value instanceof HashMap) {
                jsonObject.put("" + key, mapToJson((HashMap) value,isResposeParse));
            } else  {
               jsonObject.put("" + key, isResposeParse ? value+ "" : value);
            }
        }
        return jsonObject;
    }

    private static JSONObject mapToJson(HashMap hashMap,boolean isResposeParse) throws Exception {
        JSONObject jsonObject = new JSONObject();
        Set<Object> keys = hashMap.keySet();
        for(Object key : keys ){
            Object value = hashMap.get(key);
            if (value instanceof Hashtable) {
                jsonObject.put("" + key, hashtableToJson((Hashtable) value,isResposeParse));
            } else if (value instanceof HashMap) {
                jsonObject.put("" + key, mapToJson((HashMap) value,isResposeParse));
            } else if (value instanceof ArrayList) {
                jsonObject.put("" + key, listToJson((ArrayList) value,isResposeParse));
            } else {
                // HashMap may hold null values; with isResposeParse false, org.json's put with
                // null removes the key, so such entries vanish from the output, while with it true
                // they become "null".
                jsonObject.put("" + key, isResposeParse ? value+ "" : value);
            }
        }
        return jsonObject;
    }

    private static JSONArray listToJson(ArrayList list,boolean isResposeParse) throws Exception {
        JSONArray jsonObject = new JSONArray();
        for (Object value : list) {
            if (value instanceof Hashtable) {
                jsonObject.put(hashtableToJson((Hashtable) value,isResposeParse));
            } else if (value instanceof ArrayList) {
                jsonObject.put(listToJson((ArrayList) value,isResposeParse));
            } else if (value instanceof HashMap) {
                jsonObject.put(mapToJson((HashMap) value,isResposeParse));
            } else {
                jsonObject.put(isResposeParse ? value+"" : value);
            }
        }
        return jsonObject;
    }

    /**
     * Dispatches on the first character only: "{...}" yields a Hashtable, "[...]" an ArrayList,
     * and any other text, including text with leading whitespace, is returned unchanged as a
     * String. Malformed JSON is logged and yields null, so null means either null input or a parse
     * failure.
     */
    public static Object parse(String jsonString) {
        if( jsonString == null)
            return null;

        try {
            if (jsonString.startsWith("{")) {
                return jsonToHashtable(new JSONObject(jsonString));
            } else if (jsonString.startsWith("[")) {
                return jsonToList(new JSONArray(jsonString));
            }
        } catch (Exception e) {
            ChatUtils.logException(e);
            return null;
        }
        return jsonString;
    }

    /**
     * For example [1,{"a":2}] becomes an ArrayList holding 1 and a Hashtable {a=2}; scalars keep
     * the types org.json produced.
     */
    private static ArrayList jsonToList(JSONArray jsonArray) throws Exception {
        ArrayList list = new ArrayList();
        for(int i=0; i< jsonArray.length(); i++){
            Object value = jsonArray.get(i);
            if(value instanceof JSONObject){
                list.add(jsonToHashtable((JSONObject)value));
            }else  if(value instanceof JSONArray){
                list.add(jsonToList((JSONArray)value));
            }else {
                list.add(value);
            }
        }
        return list;
    }

    private static Hashtable jsonToHashtable(JSONObject jsonObject) throws Exception {
        Hashtable table = new Hashtable();
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = jsonObject.get(key);
            if(value instanceof JSONObject){
                table.put(key,  jsonToHashtable((JSONObject)value) );
            }else  if(value instanceof JSONArray){
                table.put(key,  jsonToList((JSONArray)value) );
            }else {
                // JSON null arrives as the JSONObject.NULL sentinel, not Java null, so
                // Hashtable.put accepts it.
                table.put(key,  value );
            }
        }
        return table;
    }

    /**
     * Always passes false, so numbers and booleans keep their JSON types. A ChatPacket is written
     * as {"header":...,"data":...}; other objects fall back to toString.
     */
    public static String toJsonString(Object object) {
        try {
            if(object instanceof ChatPacket)
                return hashtableToJson(((ChatPacket) object).toHashtable(),false).toString();
            if(object instanceof Hashtable)
                return hashtableToJson(((Hashtable) object),false).toString();
            if(object instanceof ArrayList)
                return listToJson(((ArrayList) object),false).toString();
            if(object instanceof HashMap)
                return mapToJson(((HashMap) object),false).toString();

            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
