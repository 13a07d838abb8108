/*
 * Shared constants: media and entry type codes, storage sizes, preference keys and file paths. All
 * paths are rooted at a "simu" folder on external storage. PATH_BASE is computed once when the
 * class loads. Every folder path derived from it ends with "/", so file names can be appended
 * directly.
 */
package com.pelsara.jyeducation8.common;

import android.os.Environment;

public class Constant {
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;

    /**
     * The same values Appicon.init (0) and init2 (1) put in the type field.
     */
    public static final int APPICON_TYPE_APP = 0;
    public static final int APPICON_TYPE_HUIBEN = 1;

    public static final int DOWNLOAD_MEDIAFILE_NUM = 1;

    public final static int COIN_NUM_DEFAULT = 1000000000;

    /**
     * Common.checkUpdate reads the first-start date under this same key string.
     */
    public final static String KEY_APPFIRSTSTART_DATE = "KEY_APPSTART_DATE";

    public final static String PACKAGE_NAME1 = "com.lpc";
    public final static String CLASS_NAME1 = "com.lpc.StudyAppActivity";

    /**
     * 2 GiB; the L suffix makes the product a long, since 2 × 1024 × 1024 × 1024 is 2147483648 and
     * overflows int, while the 300 MiB values below fit in int.
     */
    public final static long MEDIA_SPACE = 2L * 1024 * 1024 * 1024;
    public final static long FREE_SPACE = 300 * 1024 * 1024;
    public final static long RESERVE_SPACE = 300 * 1024 * 1024;

    public final static String PATH_BASE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/simu/";
    public final static String AUDIO_PATH2 = "audio/";
    public final static String VIDEO_PATH2 = "video/";

    public final static String TEMP_PATH = PATH_BASE + "temp/";
    public final static String STUDYAPPDATA_SAVEPATH = PATH_BASE + "d/";
    /**
     * Common keeps its encrypted register file in this same "d/" folder.
     */
    public final static String REGISTER_PATH_BASE = STUDYAPPDATA_SAVEPATH;
    public final static String DOWNLOAD_SAVEPATH = PATH_BASE + "JYEduDownload/";
    public final static String APPICON_SAVEPATH = PATH_BASE + "appicon/";
    public final static String VIDEO_PATH = PATH_BASE + VIDEO_PATH2;
    public final static String AUDIO_PATH = PATH_BASE + AUDIO_PATH2;
    public final static String APK_PATH = PATH_BASE + "apk/";
    public final static String APPMARKET_PATH = PATH_BASE + "appmarket/";
    public final static String CONFIG_FILE = PATH_BASE + "temp/jylauncher.bin";
    public final static String EXIT_FILE = Constant.PATH_BASE + "temp/jyEducation.bin";
    public final static String ENTER_FILE = Constant.PATH_BASE + "temp/jyEducationEnter.bin";
    public final static String QZGS_FOLDER_NAME = Constant.PATH_BASE + "temp/qinzigushi.bin";
    public final static String AGE_LEVEL_FILE = Constant.TEMP_PATH + "ageLevel.bin";
    public final static String LUC_FILE = Constant.PATH_BASE + "temp/localServerUpdateCheckFile.bin";
    public final static String AGENTPWDFILE = "agent_password.bin";
    public final static String TFCARD_FLAG_FILE_NAME = "tf.bin";
    public final static String DOWNLOADING_FILENAME_SUFFIX = ".tmp";

    public static final long FAULT_TOLERANT_SIZE = 100 * 1024 * 1024;

    public final static String STUDYAPP_FILENAME = "StudyApp.apk";

    public static final String WXFX_MFZC_KEY = "WXFX_MFZC_KEY";
    public static final String WXFX_MFZC_TIME_KEY = "WXFX_MFZC_TIME_KEY";
    public static final int WXFX_MFZC_DAYS_NUM = 3;

    public static final String KEY_WX_SHARE_F = "KEY_WX_SHARE_F";
    public static final String KEY_WX_SHARE_FC = "KEY_WX_SHARE_FC";

    /**
     * The same pattern checkUpdate uses for the current date when no start date is saved.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd";

    public static final String KEY_WHETHER_REGISTER = "key_whether_register";
}
