/*
 * Converts the work key manager's map to and from JSON shaped as type, then key ID, then work key
 * object. Serialization groups the current keys by their getType value. Deserialization reads that
 * shape from a stream or a file, maps each type to its class through WorkKeyType.TYPE2CLASS, and
 * verifies and decrypts every key with one derived root key. Only then does it replace the
 * manager's map, and the root key manager must already be loaded.
 */
package com.huawei.basecloud.cloudsoa.security.workkey;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.basecloud.cloudsoa.security.exception.WorkKeyException;
import com.huawei.basecloud.cloudsoa.security.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WorkKeyJsonConfig {
    private final WorkKeyMgr workKeyMgr;

    private final RootKeyMgr rootKeyMgr;

    public WorkKeyJsonConfig(WorkKeyMgr workKeyMgr, RootKeyMgr rootKeyMgr) {
        this.workKeyMgr = workKeyMgr;
        this.rootKeyMgr = rootKeyMgr;
    }

    public String serializer() throws WorkKeyException {
        ConcurrentMap<String, WorkKey> workKeys = this.workKeyMgr.getWorkKeys();
        // The outer key is the work key type and the inner key the key ID, e.g. {"single": {"k1":
        // {...}}}; doDeserializer expects this same shape back.
        Map<String, Map<String, WorkKey>> workKeysClassifer = new HashMap<String, Map<String, WorkKey>>();

        for (Map.Entry<String, WorkKey> entry : workKeys.entrySet()) {
            WorkKey workKey = entry.getValue();
            String type = workKey.getType();
            Map<String, WorkKey> workKeysOfOneType = workKeysClassifer.get(type);
            if (workKeysOfOneType == null) {
                workKeysOfOneType = new HashMap<String, WorkKey>();
                workKeysClassifer.put(type, workKeysOfOneType);
            }
            workKeysOfOneType.put(entry.getKey(), workKey);
        }

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            // Only the ciphertext and MAC of each WorkKeyEntry are written, since its plain key is
            // JsonIgnore; null fields are omitted.
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(workKeysClassifer);
        } catch (JsonProcessingException e) {
            throw new WorkKeyException("fail to serializer workkey json string");
        }
    }

    public void deserializer(InputStream inputStream) throws WorkKeyException {

        try {
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Map<String, JsonNode>> workKeyJsonNodes =
                mapper.readValue(inputStream, new TypeReference<Map<String, Map<String, JsonNode>>>() {
                });
            doDeserializer(workKeyJsonNodes);
        } catch (IOException e) {
            throw new WorkKeyException("fail to parser work key json file");
        }
    }

    /**
     * jsonFile is resolved to a URL by FileUtils.getUrl before parsing; from there on it is
     * handled like the stream variant.
     */
    public void deserializer(String jsonFile) throws WorkKeyException {
        try {
            URL path = FileUtils.getUrl(jsonFile);
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Map<String, JsonNode>> workKeyJsonNodes =
                mapper.readValue(path, new TypeReference<Map<String, Map<String, JsonNode>>>() {
                });
            doDeserializer(workKeyJsonNodes);
        } catch (IOException e) {
            throw new WorkKeyException("fail to parser work key json file");
        }
    }

    private void doDeserializer(Map<String, Map<String, JsonNode>> workKeyJsonNodes) throws WorkKeyException {
        // One root key serves all entries and is reset in the finally block whether parsing
        // succeeds or fails.
        RootKey rootKey = rootKeyMgr.newRootKey();
        try {
            // Keys are collected into a fresh map that is swapped in only at the end, so any
            // failure (an unknown type, an unbindable entry or a MAC mismatch) leaves the
            // manager's existing keys in place.
            ConcurrentMap<String, WorkKey> workKeys = new ConcurrentHashMap<String, WorkKey>();
            for (Map.Entry<String, Map<String, JsonNode>> entry : workKeyJsonNodes.entrySet()) {
                String keyType = entry.getKey();
                Class<? extends WorkKey> klass = WorkKeyType.TYPE2CLASS.get(keyType);
                // An unsupported type aborts the whole load rather than skipping that group.
                if (klass == null) {
                    throw new WorkKeyException("WorkKey type(" + keyType + ") is not supported");
                }
                doParse(rootKey, workKeys, entry.getValue(), klass);
            }
            this.workKeyMgr.setWorkKeys(workKeys);
        } finally {
            rootKey.reset();
        }

    }

    private <T extends WorkKey> void doParse(RootKey rootKey, ConcurrentMap<String, WorkKey> workKeys,
                                             Map<String, JsonNode> workKeyJsonNodes, Class<T> klass)
        throws WorkKeyException {
        ObjectMapper mapper = new ObjectMapper();
        for (Map.Entry<String, JsonNode> entry : workKeyJsonNodes.entrySet()) {
            String workKeyId = entry.getKey();
            try {
                JsonNode jsonNode = entry.getValue();

                // treeToValue binds the node to the concrete class for this type group, and the
                // JSON key becomes the key ID used in the MAC check.
                WorkKey workKey = mapper.treeToValue(jsonNode, klass);
                workKey.calPlainKey(rootKey, workKeyId);
                workKeys.put(workKeyId, workKey);
            } catch (JsonProcessingException e) {
                throw new WorkKeyException("fail to parser workkey " + workKeyId);
            }
        }
    }
}
