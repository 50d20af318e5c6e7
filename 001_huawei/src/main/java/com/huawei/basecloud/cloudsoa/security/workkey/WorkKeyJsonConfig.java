package com.huawei.basecloud.cloudsoa.security.workkey;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.IOUtils;

/**
 * work key json configuration
 */
@SuppressWarnings("unchecked")
public class WorkKeyJsonConfig {
    
    /**
     * work key manage object
     */
    private final WorkKeyMgr workKeyMgr;
    
    /**
     * root key manage object
     */
    private final RootKeyMgr rootKeyMgr;
    
    /**
     * WorkKeyJsonConfig constructor
     *
     * @param workKeyMgr workKeyMgr
     * @param rootKeyMgr rootKeyMgr
     */
    public WorkKeyJsonConfig(WorkKeyMgr workKeyMgr, RootKeyMgr rootKeyMgr) {
        this.workKeyMgr = workKeyMgr;
        this.rootKeyMgr = rootKeyMgr;
    }
    
    /**
     * convert work key to Json Object
     *
     * @return Json Object
     */
    public JSONObject serializer() {
        ConcurrentMap<String, WorkKey> workKeys = workKeyMgr.getWorkKeys();
        
        // Regroups the flat ID-to-key map by key type into the shape parse reads back, {type:
        // {keyID: key}}. For example, IDs "a" (single) and "b" (multi) become
        // {"single":{"a":...},"multi":{"b":...}}.
        Map<String, Map<String, WorkKey>> workKeysClassifer = new HashMap<String, Map<String, WorkKey>>();
        for (ConcurrentMap.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            WorkKey workKey = entry.getValue();
            String type = workKey.getType();
            Map<String, WorkKey> workKeysOfOneType = workKeysClassifer.get(type);
            if (workKeysOfOneType == null) {
                workKeysOfOneType = new HashMap<String, WorkKey>();
                workKeysClassifer.put(type, workKeysOfOneType);
            }
            workKeysOfOneType.put(entry.getKey(), workKey);
        }
        
        // JSON.toJSON turns a Map into a JSONObject, so this cast holds.
        return (JSONObject) JSON.toJSON(workKeysClassifer);
    }
    
    /**
     * load work key from Json Object
     *
     * @param jsonObject Json Object
     * @throws WorkKeyException work key exception
     */
    public void deserializer(JSONObject jsonObject) throws WorkKeyException {
        // A new root key is made for each load. It is reset in finally, so it is cleared whether
        // parsing succeeds or throws.
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            ConcurrentMap<String, WorkKey> workKeys = parse(jsonObject, rootKey);
            // Runs only after the whole parse returns, so a failed load leaves the previously
            // installed map untouched.
            workKeyMgr.setWorkKeys(workKeys);
        } finally {
            rootKey.reset();
        }
    }
    
    /**
     * load work key from json file
     *
     * @param jsonFile json file
     * @throws WorkKeyException work key exception
     */
    public void deserializer(String jsonFile) throws WorkKeyException {
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            ConcurrentMap<String, WorkKey> workKeys = parse(jsonFile, rootKey);
            workKeyMgr.setWorkKeys(workKeys);
        } finally {
            rootKey.reset();
        }
    }
    
    /**
     * @param jsonFile json file
     * @param rootKey root key
     * @return work key
     * @throws WorkKeyException work key exception
     */
    private ConcurrentMap<String, WorkKey> parse(String jsonFile, RootKey rootKey) throws WorkKeyException {
        // The file is read fully into a JSON object before any key is built.
        return parse(file2Json(jsonFile), rootKey);
    }
    
    /**
     * parse Json Object to work key
     *
     * @param object Json Object
     * @param rootKey root Key
     * @return work Key
     * @throws WorkKeyException work key exception
     */
    private ConcurrentMap<String, WorkKey> parse(JSONObject object, RootKey rootKey)
        throws WorkKeyException {
        ConcurrentMap<String, WorkKey> workKeys = new ConcurrentHashMap<String, WorkKey>();
        
        // Each top-level key names a type. An unknown type aborts the whole load before any key is
        // installed. A value that is not a JSON object fails the cast with ClassCastException
        // rather than WorkKeyException.
        for (Map.Entry<String, Object> entry : object.entrySet()) {
            String keyType = entry.getKey();
            Class<? extends WorkKey> klass = WorkKeyType.TYPE2CLASS.get(keyType);
            if (klass == null) {
                throw new WorkKeyException("WorkKey type(" + keyType + ") is not supported");
            }
            JSONObject workKeyObjects = (JSONObject) entry.getValue();
            parseWorkKeys(workKeys, workKeyObjects, klass);
        }
        
        // Plain keys are derived only after every type group is parsed, all with the same root
        // key. Each key also gets its own ID.
        calPlainKey(workKeys, rootKey);
        
        return workKeys;
        
    }
    
    /**
     * parse Json Object to work key
     *
     * @param workKeys work keys
     * @param object Json Object
     * @param klass work key class
     * @param <T> work key
     */
    private <T extends WorkKey> void parseWorkKeys(ConcurrentMap<String, WorkKey> workKeys, JSONObject object,
        Class<T> klass) {
        // A null group, such as "single": null, adds no keys.
        if (object == null) {
            return;
        }
        for (String workKeyID : object.keySet()) {
            JSONObject workKeyObject = (JSONObject) object.getJSONObject(workKeyID);
            T workKey = JSON.parseObject(workKeyObject.toJSONString(), klass);
            // IDs share one map across types, so an ID repeated under two types keeps whichever
            // entry is parsed last.
            workKeys.put(workKeyID, workKey);
        }
    }
    
    /**
     * calculate work plain key
     *
     * @param workKeys work key
     * @param rootKey root key
     * @throws WorkKeyException work key exception
     */
    private void calPlainKey(ConcurrentMap<String, WorkKey> workKeys, RootKey rootKey)
        throws WorkKeyException {
        for (ConcurrentMap.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            entry.getValue().calPlainKey(rootKey, entry.getKey());
        }
    }
    
    /**
     * convert workKey Json file to workKey Json Object
     *
     * @param jsonFile work Key Json file
     * @return Json Object
     * @throws WorkKeyException key configuration exception
     */
    private JSONObject file2Json(String jsonFile) throws WorkKeyException {
        InputStream istream = null;
        
        try {
            URL path = FileUtils.getUrl(jsonFile);
            istream = path.openStream();
            // Only IOException and JSONException become WorkKeyException here.
            return JSONObject.parseObject(IOUtils.toString(istream));
        } catch (IOException | JSONException e) {
            throw new WorkKeyException("fail to parse json file: " + e.getMessage());
        } finally {
            // This also runs when getUrl or openStream failed and the stream is still null.
            IOUtils.closeQuietly(istream);
        }
    }
}
