package com.huawei.toolkit.traceservice.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.toolkit.traceservice.bean.LocalFileInfo;
import com.huawei.toolkit.traceservice.constant.TraceConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Ace file util.
 *
 */
public class AceFileUtil {
    private static final Logger log = LoggerFactory.getLogger(AceFileUtil.class);


    /**
     * Gets local file u uid.
     *
     * @return the local file u uid
     */
    public static String getLocalFileUUid() {
        // getUserHome also runs the old-file migration as a side effect on every call.
        String userHome = getUserHome();
        File parentFile = new File(userHome);
        File file = new File(parentFile, TraceConstant.UUID_LOCAL_FILE_NAME);

        // 本地文件存在
        String uuidStr = null;
        // An existing non-empty file is read, and the value under the uuid key is returned as is.
        if (file.exists() && file.isFile() && (file.length() > 0)) {
            // 读取本地文件中的UUID
            String jsonStr = readLocalFileJson(file);
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            // A file that cannot be read gives no uuid.
            uuidStr = jsonObject == null ? null : jsonObject.getString(TraceConstant.UUID_LOCAL_KEY);
        } else {
            // 本地文件不存在，存储uuid到本地文件
            uuidStr = UUID.randomUUID().toString();
            Map<String, String> maps = new HashMap<>();
            maps.put(TraceConstant.UUID_LOCAL_KEY, uuidStr);
            String jsonString = JSON.toJSONString(maps);
            // On a write failure the fresh uuid is still returned, so another one is generated the
            // next time the file is missing.
            if (writeLocalFileJson(file, jsonString)) {
                return uuidStr;
            }
        }
        return uuidStr;
    }

    /**
     * Write local file json boolean.
     *
     * @param file    the file
     * @param jsonStr the json str
     * @return the boolean
     */
    public static boolean writeLocalFileJson(File file, String jsonStr) {
        try {
            // append is false, so the whole file is overwritten.
            FileUtils.write(file, jsonStr, TraceConstant.CHARSET, false);
            return true;
        } catch (IOException e) {
            // Failure is reported only through the return value; nothing is logged.
            return false;
        }
    }

    /**
     * Read local file json string.
     *
     * @param file the file
     * @return the string
     */
    public static String readLocalFileJson(File file) {
        String jsonStr = null;
        try {
            jsonStr = FileUtils.readFileToString(file, TraceConstant.CHARSET);
        } catch (IOException e) {
            log.error("read file to jsonstring error");
        }
        return jsonStr;
    }

    /**
     * Delete old file.
     *
     * @param oldFile    the old file
     * @param userHome   the user home
     * @param parentPath the parent path
     */

    public static void deleteOldFile(File oldFile, String userHome, String parentPath) {
        // File.delete on the old directory succeeds only if it is empty. The new folder is made
        // first, so that the rename can succeed. The old file is deleted only when the new one
        // exists, so a failed rename keeps the old uuid.
        if (oldFile.exists()) {
            Path newPath = Paths.get(userHome, TraceConstant.UUID_FILE_PATH,
                    TraceConstant.UUID_LOCAL_FILE_NAME);
            File newFile = newPath.toFile();
            newFile.getParentFile().mkdirs();
            oldFile.renameTo(newFile);
            if (newFile.exists()) {
                oldFile.delete();
            }

            Path oldPath = Paths.get(userHome, parentPath);
            oldPath.toFile().delete();
        }

    }

    /**
     * Move old file.
     *
     * @param userHome the user home
     */
    public static void moveOldFile(String userHome) {
        // The APP_TOOL_FILE_PATH copy is moved first, then the OLD_UUID_FILE_PATH copy, both into
        // UUID_FILE_PATH.
        Path appFilePath = Paths.get(userHome, TraceConstant.APP_TOOL_FILE_PATH,
                TraceConstant.APP_TOOL_UUID_FILE_NAME);
        File oldAppFile = appFilePath.toFile();
        deleteOldFile(oldAppFile, userHome, TraceConstant.APP_TOOL_FILE_PATH);

        Path oldFilePath = Paths.get(userHome, TraceConstant.OLD_UUID_FILE_PATH,
                TraceConstant.UUID_LOCAL_FILE_NAME);
        File oldFile = oldFilePath.toFile();
        deleteOldFile(oldFile, userHome, TraceConstant.OLD_UUID_FILE_PATH);

    }

    /**
     * Gets user home.
     *
     * @return the user home
     */
    public static String getUserHome() {
        // Returns the directory holding the uuid file. It is LocalFileInfo's target path unless
        // that is the empty string, otherwise user.home/.deveco-device-tool.
        String defaultUserHome = System.getProperty("user.home");
        // 兼容老版本DEVECO_APP_TOOL和OLD_DEVECO_APP_TOOL文件路径
        moveOldFile(defaultUserHome);
        if ("".equals(LocalFileInfo.getInstance().getLocalTargetPath())) {
            if (!StringUtils.isEmpty(defaultUserHome)) {
                try {
                    // e.g. "/home/u" becomes "/home/u/.deveco-device-tool". On IOException, or if
                    // user.home is empty, the plain user.home value is returned.
                    defaultUserHome =
                            Paths.get(defaultUserHome, TraceConstant.UUID_FILE_PATH).toFile().getCanonicalPath();
                } catch (IOException e) {
                    log.error("get uuid file path error");
                }
            }
            return defaultUserHome;
        } else {
            return LocalFileInfo.getInstance().getLocalTargetPath();
        }
    }

}
