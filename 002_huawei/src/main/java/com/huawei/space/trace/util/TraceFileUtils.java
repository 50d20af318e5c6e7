/*
 * Chooses, lists and prunes the local trace files that hold recorded events. All of them sit in
 * one directory: the local target path held by Entiy when it is set, otherwise SERVER_HOME on
 * Ubuntu or USER_HOME elsewhere. A name is TRACE_HEAD_FILE_NAME, then the service flag and an
 * underscore when a flag is set, then the formatted current date, an underscore and a rolling
 * index. getCurrentWriteFilePath and getWriteAblePath give writers a path and move the shared
 * static currentIndex, getNeedUploadFileList gives uploaders the pending files, and
 * deleteOutDateFile removes files whose embedded date is too old.
 */
package com.huawei.space.trace.util;

import com.huawei.devecospace.commoncbb.constants.ErrorCode;
import com.huawei.secure.io.InputStreamReaderUtils;
import com.huawei.space.trace.conf.Constants;
import com.huawei.space.trace.exception.MyException;
import com.huawei.space.trace.security.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件相关操作类
 */
public final class TraceFileUtils {

    /**
     * Both homes are computed once when the class loads, so USER_HOME reflects Entiy's target path
     * at that moment; callers read any later target path from Entiy directly and fall back to
     * these only when it is empty.
     */
    public static final String USER_HOME = getUserHome();
    public static final String SERVER_HOME = getServerHome();

    private static final long ONE_DAY_TIMES = 1000 * 60 * 60 * 24L;
    private static final Logger LOG = LoggerFactory.getLogger(TraceFileUtils.class);

    /**
     * Bytes in one MiB (1024 * 1024), used to turn a file length into whole megabytes when
     * deciding rotation.
     */
    private static final int MB_UNIT = 1048576;

    /**
     * Rolling index appended to every file name; shared static state moved by
     * getCurrentWriteFilePath and getWriteAblePath and read by getCurrentFilePath.
     */
    private static int currentIndex = 0;

    private TraceFileUtils() {
    }

    /**
     * 获取当前应该写入的文件
     *
     * @return 当前的文件名称
     */
    public static String getCurrentWriteFilePath() {
        String filePath = getCurrentFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            // Whole megabytes plus one: a 9 MiB file (9437184 bytes) gives 10 and stays current,
            // while a 10 MiB file (10485760 bytes) gives 11 and moves writing to the next index.
            int length = (int) file.length() / MB_UNIT + 1;

            // 当前文件大小超过上限，换一个新文件
            if (length > 10) {
                currentIndex++;
                // The index moves only one step per call, and the file at the new index is not
                // size-checked until the next call.
                filePath = getCurrentFilePath();
            }
        } else {
            // A missing file restarts numbering at 0 for the current name, for instance after the
            // date part changes or after the uploader deletes an empty file.
            currentIndex = 0;
            filePath = getCurrentFilePath();
        }
        return filePath;
    }

    /**
     * 获取需要上传的文件列表
     *
     * @return 文件列表
     */
    public static List<String> getNeedUploadFileList() {
        // Same three-way choice of directory as getCurrentFilePath, so the lister scans the
        // directory that writers use.
        if (StringUtils.isEmpty(Entiy.getInstance().getLocalTargetPath())) {
            if (CommonUtils.isUbuntu()) {
                return getNeedUploadFileList(SERVER_HOME);
            } else
                return getNeedUploadFileList(USER_HOME);
        } else {
            return getNeedUploadFileList(Entiy.getInstance().getLocalTargetPath());
        }
    }

    /**
     * Names are joined to home by plain concatenation, so home must end in a separator for the
     * result to point inside it; SERVER_HOME ends with "../".
     */
    private static List<String> getNeedUploadFileList(String home) {
        File file = FileUtils.getFile(home);
        if (file == null) {
            return Collections.emptyList();
        }
        String[] fileList = file.list();
        // list() returns null when home is not a readable directory, and both that case and an
        // empty directory give an empty immutable list.
        if (fileList == null || fileList.length < 1) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        // 增加以+++~!@##$_开头的文件列表
        for (String fileName : fileList) {
            if (fileName.startsWith(Constants.TRACE_HEAD_FILE_NAME)
                    && !fileName.endsWith(Constants.TRACE_HEAD_FILE_NAME_UPLOADED)) {
                // Without a service flag every trace file qualifies; with one, only names
                // containing the flag do, so files written under a different flag are left out.
                if (StringUtils.isEmpty(Entiy.getInstance().getServiceFlag())) {
                    list.add(home + fileName);
                } else {
                    if (fileName.contains(Entiy.getInstance().getServiceFlag())) {
                        list.add(home + fileName);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 删除七日前的文件
     */
    public static void deleteOutDateFile() {
        if (StringUtils.isEmpty(Entiy.getInstance().getLocalTargetPath())) {
            if (CommonUtils.isUbuntu()) {
                deleteOutDateFile(SERVER_HOME);
            } else
                deleteOutDateFile(USER_HOME);
        } else {
            deleteOutDateFile(Entiy.getInstance().getLocalTargetPath());
        }
    }

    private static void deleteOutDateFile(String home) {
        File file = FileUtils.getFile(home);
        if (file == null) {
            return;
        }
        String[] fileList = file.list();
        if (fileList == null || fileList.length < 1) {
            return;
        }
        long timeCur = new Date().getTime();
        FastDateFormat df = FastDateFormat.getInstance(Constants.DATE_FORMAT_YYYYMMDDHH, Locale.ENGLISH);
        for (String fileName : fileList) {
            if (fileName.startsWith(Constants.TRACE_HEAD_FILE_NAME)) {
                String fileDate = "";
                String filePath = home + fileName;
                if (StringUtils.isEmpty(Entiy.getInstance().getServiceFlag())) {
                    // 无服务标识时，日期位于文件名第二段
                    fileDate = fileName.split("_")[1];
                } else {
                    // With a service flag, the name carries the flag and one more underscore
                    // before the date, which moves the date to the third field.
                    fileDate = fileName.split("_")[2];
                }
                try {
                    long time = df.parse(fileDate).getTime();
                    // Integer division truncates to whole days, so a file dated 6 days 23 hours
                    // ago counts as 6.
                    long dateDiff = (timeCur - time) / ONE_DAY_TIMES;
                    if (dateDiff >= Constants.MAX_KEEP_LOG_FILES_DAYS) {
                        //删除
                        File delFile = FileUtils.getFile(filePath);
                        if (delFile != null) {
                            boolean isDel = delFile.delete();
                            if (!isDel) {
                                // forceDelete is the fallback when delete() returns false; an
                                // IOException from it is logged together with the parse errors,
                                // and the loop goes on to the next file.
                                FileUtils.forceDelete(delFile);
                            }
                        }
                    }
                } catch (IOException | ParseException e) {
                    LOG.error("TraceFileUtils: Parse file name to date happen error");
                }

            }
        }
    }

    /**
     * 设置埋点数据存放位置和服务标识
     *
     * @param localTargetPath 数据存放位置
     * @param serviceFlag     产品标识
     */
    public static void setSmartTraceConfig(String localTargetPath, String serviceFlag) {
        // The path builders, the lister and the pruner read both values back on every call; the
        // USER_HOME and SERVER_HOME constants are not recomputed.
        Entiy entiy = Entiy.getInstance();
        entiy.setLocalTargetPath(localTargetPath);
        entiy.setServiceFlag(serviceFlag);
    }

    /**
     * 从文件中获取指定字节数的有效文本
     *
     * @param path       文件路径
     * @param byteLength 字节数
     * @return 文件文本
     */
    public static String getContent(String path, int byteLength) {
        // Reads from the classpath, not the file system, so path is a resource name, and
        // readBoundedString reads at most byteLength bytes; null comes back when there is no class
        // loader or on IOException.
        ClassLoader loader = TraceFileUtils.class.getClassLoader();
        if (null == loader) {
            return null;
        }

        String key = null;
        try (InputStream in = loader.getResourceAsStream(path)) {
            key = InputStreamReaderUtils.readBoundedString(in, byteLength);
        } catch (IOException e) {
            LOG.error("TraceFileUtils: get content error");
        }
        return key;
    }

    /**
     * 获取当前应该写入的文件
     *
     * @return 当前的文件名称
     */
    private static String getCurrentFilePath() {
        String filePath = "";
        // 给埋点数据命名规则加上服务名
        if (StringUtils.isEmpty(Entiy.getInstance().getServiceFlag())) {
            filePath = Constants.TRACE_HEAD_FILE_NAME + getCurrentFileDateName() + "_" + currentIndex;
        } else {
            filePath = Constants.TRACE_HEAD_FILE_NAME + Entiy.getInstance().getServiceFlag() + "_"
                + getCurrentFileDateName() + "_" + currentIndex;
        }
        if (StringUtils.isEmpty(Entiy.getInstance().getLocalTargetPath())) {
            // 默认存放路径
            if (CommonUtils.isUbuntu()) {
                filePath = SERVER_HOME + filePath;
            } else {
                filePath = USER_HOME + filePath;
            }
        } else {
            // 客户端添加存放路径
            File dir = new File(Entiy.getInstance().getLocalTargetPath());
            // A missing target directory is created with all its parents; a failure throws
            // MyException out of getCurrentWriteFilePath and getWriteAblePath.
            if (!dir.exists()) {
                boolean createDirSucceed = dir.mkdirs();
                if (!createDirSucceed) {
                    LOG.error("create target file path failed, please check!");
                    throw new MyException(ErrorCode.CREATE_FILEPATH_FAIL,
                        ErrorCode.CREATE_FILEPATH_FAIL.getMessage());
                }
            }
            // The target path is concatenated as it is, so it needs its own trailing separator.
            filePath = Entiy.getInstance().getLocalTargetPath() + filePath;
        }
        return filePath;
    }

    public static String getWriteAblePath() {
        // Used when the current file is locked by another holder: advancing the index first gives
        // a fresh name for the same date, and the new index stays in effect for later
        // getCurrentWriteFilePath calls while that file exists.
        ++currentIndex;
        return getCurrentFilePath();
    }

    private static String getUserHome() {
        // Only an empty target path takes the default branch; any other value is checked by
        // CommonUtils.isValidate and returned, or replaced by DEFAULT_PATH.
        if (("").equals(Entiy.getInstance().getLocalTargetPath())) {
            String defaultUserHome = System.getProperty("user.home");
            String tmp = System.getProperty("java.io.tmpdir");
            if (!CommonUtils.isValidate(defaultUserHome) || !CommonUtils.isValidate(tmp)) {
                return Constants.DEFAULT_PATH;
            }
            if (CommonUtils.isUbuntu()) {
                // On Ubuntu the tmp directory string is appended to the home string with a
                // trailing '/'; elsewhere tmp is used alone.
                defaultUserHome = defaultUserHome + tmp + '/';
            } else {
                defaultUserHome = tmp;
            }
            File defaulthome = new File(defaultUserHome);
            boolean isSuccess = true;
            if (!((defaulthome.exists()) && (defaulthome.isDirectory()))) {
                // mkdir creates one level only, so a missing parent makes it fail and DEFAULT_PATH
                // is returned.
                isSuccess = defaulthome.mkdir();
            }
            if (!isSuccess) {
                return Constants.DEFAULT_PATH;
            }
            return defaultUserHome;
        }
        String path = Entiy.getInstance().getLocalTargetPath();
        if (!CommonUtils.isValidate(path)) {
            return Constants.DEFAULT_PATH;
        }
        return path;
    }

    private static String getServerHome() {
        // Parent of the working directory, written with a trailing "../" so that file names can be
        // appended directly.
        return System.getProperty("user.dir") + File.separator + "../";
    }

    private static String getCurrentFileDateName() {
        Date date = new Date();
        // deleteOutDateFile parses this field back with the same DATE_FORMAT_YYYYMMDDHH pattern,
        // so the two must keep one format.
        FastDateFormat df = FastDateFormat.getInstance(Constants.DATE_FORMAT_YYYYMMDDHH, Locale.ENGLISH);
        return df.format(date);
    }
}
