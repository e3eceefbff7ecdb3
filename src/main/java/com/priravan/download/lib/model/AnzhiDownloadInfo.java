/*
 * Holds one app download task: the app identity inherited from the base info, progress and byte
 * ranges, a state code, delta-patch settings, and diagnostic records of errors, response headers
 * and connection details. A downloader passes received byte counts to addDownloadBytes, which
 * feeds two speed trackers. One tracker gives a long-run average over start/stop intervals, and
 * the other gives a smoothed recent speed that is re-sampled each time it is read. Error and
 * header records go into fixed six-row tables that drop further rows once full. Copies for other
 * threads come from clone or shallowCopy, and Parcelable carries the identity, progress, state and
 * settings fields in one fixed order.
 */
package com.priravan.download.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.priravan.common.net.ApnInfo;
import com.priravan.common.util.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 下载信息实体类.
 */
public class AnzhiDownloadInfo extends AnzhiBaseAppInfo implements Parcelable, Cloneable {

    public static final String URL_SEPERATOR = ",";
    /** 下载中文件的后缀 */
    public static final String DOWNLOADING_SUFFIX = ".go";
    public static final int INTEGRATE_DOWNLOAD_PART = -1;

    /**
     * State codes stored in downloadState; describeState turns them into names for logs.
     */
    public static final int STATE_INVALID = -1;
    // new download
    public static final int STATE_NONE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_WAITING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_DOWNLOADED = 5;
    public static final int STATE_INSTALLED = 6;
    public static final int STATE_TO_VALIDATE = 8;
    public static final int STATE_VALIDATING = 9;
    public static final int STATE_INSTALL_FAILED = 10;
    /**
     * One mebibyte: 1024 × 1024 = 1,048,576 bytes.
     */
    public static final long DEFAULT_WAP_DOWNLOAD_PART_SIZE = 1024L * 1024L;
    /**
     * Codes stored in errorType; setErrorType accepts any int and does not check it against this
     * list.
     */
    public static final int DOWNLOAD_ERROR_TYPE_TIMEOUT = 1;
    public static final int DOWNLOAD_ERROR_TYPE_NETWORK = 2;
    public static final int DOWNLOAD_ERROR_TYPE_OVERSIZE = 3;
    public static final int DOWNLOAD_ERROR_TYPE_DELTA_PATCH_FAIL = 7;
    public static final int DOWNLOAD_ERROR_TYPE_NOT_FOUND_URL = 8;

    public static final int DOWNLOAD_ERROR_TYPE_SPACE_ENOUGH = 9;

    public static final int DOWNLOAD_ERROR_TYPE_REDIRECT_HTTPS = 10;
    public static final int DOWNLOAD_ERROR_TYPE_REDIRECT_RAISE_ERROR = 11;
    /**
     * 无法通过URL获取到APK大小
     */
    public static final int DOWNLOAD_ERROR_TYPE_APK_NOT_FOUND_ERROR = 12;
    private long aid;

    private String iconUrl;
    private int downloadState;
    private long createTime;
    private long currentBytes;
    /**
     * Byte range the current download thread actually fetched; both ends are copied into each
     * error row next to the requested range.
     */
    private long rangeFrom;
    private long rangeTo;
    private boolean isQueue;
    private boolean installing = false;
    private String integrateUrl;
    private boolean alreadyDownloaded;
    private String destIp; // based on download url
    private int errorType; // 错误类型
    private boolean isDeltaMode = false;
    private long deltaSize; // 合并包大小
    private String targetMD5;
    private boolean isSilent; // 是否是静默下载
    private String[][] errorInfo; // code, content, integrateUrl,
                                  // currentBytes, downloadSize, -1, -1,
                                  // rangeFrom, rangeTo, requestedRange,
                                  // apn, proxy, port, destIp

    private String[][] headerInfo; // code, url, headers
    private int redirectNo; // 最后一条header信息的下标
    private String[] conInfo; // apnName, createTime, speed, proxy, port, downloadSize

    private String channel;

    /**
     * Long-run average speed tracker; it sums the time of every stopped start/stop interval.
     */
    private SpeedInfo mSpeedInfo = new SpeedInfo();
    /**
     * Smoothed recent speed tracker; its sampling window restarts whenever a read finds more than
     * 500 ms elapsed.
     */
    private CurrentSpeedInfo mCurrentSpeedInfo = new CurrentSpeedInfo();

    private boolean isUpdate = false;

    /**
     * Supported SDK bounds; until set they span 0 to Integer.MAX_VALUE.
     */
    private int mMinSdk = 0;
    private int mMaxSdk = Integer.MAX_VALUE;

    private int activityId; // 本次下载的活动ID,跟统计有关.
    private int errorNo; // 最后一条错误信息的下标, 数组的长度作为最大值

    private String mAnalysisPath; // 统计的path

    public long getAid() {
        return aid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getRangeFrom() {
        return rangeFrom;
    }

    public long getRangeTo() {
        return rangeTo;
    }

    public boolean isQueue() {
        return isQueue;
    }

    public boolean isInstalling() {
        return installing;
    }

    public boolean isAlreadyDownloaded() {
        return alreadyDownloaded;
    }

    public long getLeftBytes() {
        // Delta mode downloads a patch, so the patch size is the total. Example: appSize
        // 10,000,000 with currentBytes 4,000,000 leaves 6,000,000. The result is not clamped, so
        // it goes negative if currentBytes passes the total.
        long totalBytes = isDeltaMode ? getDeltaSize() : getAppSize();
        return totalBytes - getCurrentBytes();
    }

    public String getDestIp() {
        return destIp;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorNo() {
        return errorNo;
    }

    public boolean hasErrorInfo() {
        return this.errorInfo != null;
    }

    /**
     * 获取下载速度
     */
    public String getSpeed() {
        // Recomputes the average from accumulated bytes and stopped time on every call, formatted
        // to at most two decimals in kb/s.
        return mSpeedInfo.currentSpeed();
    }

    /**
     * 获取瞬时下载速度
     */
    public String getCurrentSpeed() {
        // Locked because a read ends and may restart the sampling window and reset its byte
        // counter. addDownloadBytes adds to that same counter under the same lock.
        synchronized (this) {
            return mCurrentSpeedInfo.currentSpeed();
        }
    }

    public boolean isDeltaMode() {
        return isDeltaMode;
    }

    public long getDeltaSize() {
        return deltaSize;
    }

    public String getTargetMD5() {
        return targetMD5;
    }

    public long getDownloadSize() {
        // The same delta-or-full choice drives getLeftBytes, the size recorded in conInfo and the
        // size recorded in each error row.
        return isDeltaMode ? deltaSize : appSize;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public String[][] getErrorInfo() {
        return errorInfo;
    }

    public String[] getConInfo() {
        return conInfo;
    }

    public String[][] getHeaderInfo() {
        return headerInfo;
    }

    public String getChannel() {
        return channel;
    }

    public String getAnalysisPath() {
        return mAnalysisPath;
    }

    /**
     * 供统计数据使用
     */
    public void setAnalysisPath(String mAnalysisPath) {
        this.mAnalysisPath = mAnalysisPath;
    }

    /***
     * 设置渠道号
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setDownloadState(int downloadState) {
        // A change into STATE_DOWNLOADING wipes the recent-speed samples, so speeds from an
        // earlier run are not averaged into the new one. Setting the same state again leaves them
        // alone.
        if (this.downloadState != downloadState) {
            if (downloadState == STATE_DOWNLOADING) {
                clearCurrentDownload();
            }
        }
        this.downloadState = downloadState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setRangeFrom(long rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public void setRangeTo(long rangeTo) {
        this.rangeTo = rangeTo;
    }

    public void setQueue(boolean isQueue) {
        this.isQueue = isQueue;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    public String getIntegrateUrl() {
        return integrateUrl;
    }

    public void setIntegrateUrl(String integrateUrl) {
        this.integrateUrl = integrateUrl;
    }

    public void setAlreadyDownloaded(boolean alreadyDownloaded) {
        this.alreadyDownloaded = alreadyDownloaded;
    }

    public void setDestIp(String destIp) {
        this.destIp = destIp;
    }

    public void setDeltaMode(boolean isDeltaMode) {
        this.isDeltaMode = isDeltaMode;
    }

    public void setDeltaSize(long deltaSize) {
        this.deltaSize = deltaSize;
    }

    public void setTargetMD5(String targetMD5) {
        this.targetMD5 = targetMD5;
    }

    public void setSilentDownload(boolean downloadedFromSilent) {
        this.isSilent = downloadedFromSilent;
    }

    public void setErrorInfo(String[][] errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setConInfo(String[] conInfo) {
        this.conInfo = conInfo;
    }

    @Override
    public int getMinSdk() {
        return mMinSdk;
    }

    @Override
    public int getMaxSdk() {
        return mMaxSdk;
    }

    @Override
    public void setMinSdk(int minSdk) {
        mMinSdk = minSdk;
    }

    @Override
    public void setMaxSdk(int maxSdk) {
        mMaxSdk = maxSdk;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setConInfo(String apnName, String speed, ApnInfo mApnInfo) {
        // The existing array is reused when present. Slots are filled in the order apn name,
        // createTime, speed, proxy, port, download size. mApnInfo is dereferenced, so it must be
        // non-null here.
        if (this.conInfo == null) {
            this.conInfo = new String[6];
        }
        int i = 0;
        this.conInfo[i++] = apnName;
        this.conInfo[i++] = String.valueOf(createTime);
        this.conInfo[i++] = speed;
        this.conInfo[i++] = mApnInfo.getProxy();
        this.conInfo[i++] = String.valueOf(mApnInfo.getPort());
        this.conInfo[i++] = String.valueOf((this.isDeltaMode ? this.getDeltaSize() : this.getAppSize()));
    }

    public void setErrorInfo(String msg, ApnInfo mApnInfo) {
        // Records an error with code -1 and no requested range, through the synchronized
        // four-argument overload.
        setErrorInfo(-1, msg, "", mApnInfo);
    }

    /**
     * 设置下载出错时候的错误信息
     *
     * @param errorNo 错误码
     * @param msg 错误描述
     * @param requestedRange 请求的范围
     * @param mApnInfo 接入点信息, 可为null
     */
    public synchronized void setErrorInfo(int errorNo, String msg, String requestedRange, ApnInfo mApnInfo) {
        // On first use the table gets six rows and the last-row index starts at -1, so the first
        // record lands in row 0.
        if (this.errorInfo == null) {
            this.errorInfo = new String[6][];
            this.errorNo = -1;
        }
        int length = this.errorInfo.length;
        // The table is full once the index reaches 5. Six records fill rows 0 to 5, and every
        // later call only logs a warning and keeps the earliest six.
        boolean isTextLong = (this.errorNo >= (length - 1));
        if (isTextLong) {
            LogUtils.w(" the error info array is full!");
            return;
        }

        // Fourteen columns: code, message, URL, current bytes, download size, two -1 placeholders,
        // range from, range to, requested range, apn, proxy, port, destIp.
        String[] error = new String[14];
        int i = 0;
        error[i++] = String.valueOf(errorNo);
        error[i++] = msg;
        // 下载URL
        error[i++] = this.getIntegrateUrl();
        // 发起线程下载的位置
        error[i++] = String.valueOf(currentBytes);
        // 要下载的文件大小
        error[i++] = String.valueOf(this.getDownloadSize());

        // 初始ByteRange Headers: start - end
        error[i++] = String.valueOf(-1);
        error[i++] = String.valueOf(-1);
        // 下载线程实际下载的范围
        error[i++] = String.valueOf(rangeFrom);
        error[i++] = String.valueOf(rangeTo);
        // 初始请求的范围
        error[i++] = requestedRange;

        // A null ApnInfo still fills the apn, proxy and port slots with empty strings, so destIp
        // stays in the last column.
        if (mApnInfo != null) {
            error[i++] = mApnInfo.getApn();
            error[i++] = mApnInfo.getProxy();
            error[i++] = String.valueOf(mApnInfo.getPort());
        } else {
            error[i++] = "";
            error[i++] = "";
            error[i++] = "";
        }

        error[i++] = destIp;

        // The index advances only after the row is complete. getErrorNo therefore returns the
        // index of the newest stored row, or -1 when none is stored.
        this.errorNo++;
        if (this.errorNo < length) {
            this.errorInfo[this.errorNo] = error;
        }
    }

    /**
     * Appends a three-column row of code, current integrate URL and header text. It uses its own
     * six-row table and redirectNo index, with the same full-table rule as the error records.
     */
    public synchronized void setHeaderInfo(int errorNo, String headerInfo) {
        if (this.headerInfo == null) {
            this.headerInfo = new String[6][];
            this.redirectNo = -1;
        }
        int length = this.headerInfo.length;
        boolean isTextLong = (this.redirectNo >= (length - 1));
        if (isTextLong) {
            LogUtils.w(" the header info array is full!");
            return;
        }

        String[] header = new String[3];
        header[0] = String.valueOf(errorNo);
        header[1] = this.getIntegrateUrl();
        header[2] = headerInfo;

        this.redirectNo++;
        if (this.redirectNo < length) {
            this.headerInfo[this.redirectNo] = header;
        }
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setErrorNo(int errorNo) {
        this.errorNo = errorNo;
    }

    /**
     * 累加已下载字节数, 用于计算下载速度
     */

    public void addDownloadBytes(long count) {
        // One byte count feeds both trackers, so callers report each chunk once. The lock is the
        // same one used by the speed reads and clears.
        synchronized (this) {
            mSpeedInfo.mDownloadedBytes += count;
            mCurrentSpeedInfo.mDownloadedBytes += count;
        }
    }

    public void startDownload() {
        // Begins a timed interval for the long-run average. The matching endDownload adds that
        // interval's duration to the accumulated time.
        mSpeedInfo.start();
    }

    public boolean isTrackingSpeed() {
        return mSpeedInfo.isTracking();
    }

    public synchronized void resetTrackingSpeed() {
        // Drops the accumulated bytes and time of the long-run average, so the next reading starts
        // from zero.
        mSpeedInfo.reset();
    }

    public void endDownload() {
        mSpeedInfo.stop();
    }

    public synchronized void clearCurrentDownload() {
        // Called from setDownloadState on entry to STATE_DOWNLOADING. It empties the smoothing
        // samples and stops recent-speed tracking until startCurrentDownload runs.
        mCurrentSpeedInfo.clear();
    }

    public synchronized void startCurrentDownload() {
        mCurrentSpeedInfo.start();
    }

    public void endCurrentDownload() {
        mCurrentSpeedInfo.stop();
    }

    public static String describeState(int state) {
        // Maps state codes to log names. Any code without a case here, such as STATE_INSTALLED or
        // STATE_INSTALL_FAILED, is returned as its number, for example "6".
        String text;
        switch (state) {
            case STATE_NONE:
                text = "NONE";
                break;
            case STATE_DOWNLOADING:
                text = "DOWNLOADING";
                break;
            case STATE_WAITING:
                text = "WAITING";
                break;
            case STATE_PAUSED:
                text = "PAUSED";
                break;
            case STATE_FAILED:
                text = "FAILED";
                break;
            case STATE_DOWNLOADED:
                text = "DOWNLOADED";
                break;
            case STATE_TO_VALIDATE:
                text = "TO_VALIDATE";
                break;
            case STATE_VALIDATING:
                text = "VALIDATING";
                break;
            default:
                text = String.valueOf(state);
                break;
        }
        return text;

    }

    /**
     * Average over many intervals: bytes accumulate across them, and each stop adds that
     * interval's elapsed time to mCostTimes.
     */
    private static class SpeedInfo {

        static DecimalFormat sDecimalFormat = new DecimalFormat("#.##");

        double mSpeed = 0; // kb/s
        long mDownloadedBytes = 0; // bytes
        long mTotalBytes = 0; // bytes
        long mStartTime = 0; // ms
        long mEndTime = 0; // ms
        long mCostTimes = 0; // ms
        boolean mIsTracking = false;

        void start() {
            mStartTime = System.currentTimeMillis();
            mIsTracking = true;
        }

        void stop() {
            // Only a running interval contributes time. A stop without a start wipes all
            // accumulated bytes and time instead.
            if (mIsTracking) {
                mEndTime = System.currentTimeMillis();
                calculateCostTimes();
                mIsTracking = false;
            } else {
                LogUtils.w("Did not call start, reset times!");
                reset();
            }
        }

        boolean isTracking() {
            return mIsTracking;
        }

        void reset() {
            // Clears the time and byte totals used by calculateSpeed; the last computed mSpeed is
            // left until the next calculation.
            mIsTracking = false;
            mStartTime = mEndTime = mCostTimes = 0;
            mDownloadedBytes = 0;
        }

        void calculateSpeed() {
            LogUtils.d("mDownloadedBytes:" + mDownloadedBytes + "\tmCostTimes:" + mCostTimes);
            // The result is in kb/s. 2097152 bytes over 4000 ms gives 2048 / 4 = 512 kb/s. Bytes
            // from an interval still running count, but its time does not. With no stopped
            // interval, mCostTimes is 0 and the speed is reported as 0.
            mSpeed = mCostTimes > 0 ? (double) mDownloadedBytes / 1024 / (mCostTimes / 1000.0) : 0;
        }

        void calculateCostTimes() {
            // Adds rather than replaces, so three stopped intervals of 1000 ms each total 3000 ms.
            mCostTimes += mEndTime - mStartTime;
        }

        String currentSpeed() {
            calculateSpeed();
            return sDecimalFormat.format(mSpeed) + " kb/s";
        }
    }

    /**
     * 瞬时速度计算，该类设置为私有类，防止外部调用.
     */
    private static class CurrentSpeedInfo {
        /** KB范围 */
        private static final int SPEED_RANGE_KB = 1024;
        /** MB范围 */
        private static final int SPEED_RANGE_MB = 1024 * 1024;
        /** GB范围 */
        private static final int SPEED_RANGE_GB = 1024 * 1024 * 1024;
        /**
         * The sample list is trimmed to 5 before each add, so at most 6 recent samples are
         * averaged.
         */
        private static final int AVERAGE_TIME = 5;

        private static DecimalFormat sIntegerFormat = new DecimalFormat("##");
        private static DecimalFormat sFloatFormat = new DecimalFormat("##.#");

        /** 下载速度 */
        double mSpeed = 0; // B/s
        long mDownloadedBytes = 0; // bytes
        long mTotalBytes = 0; // bytes
        /** 监听下载速度开始时间 */
        long mStartTime = 0; // ms
        /** 监听下载速度结束时间 */
        long mEndTime = 0; // ms
        /** 监听下载共耗时 */
        long mCostTimes = 0; // ms
        boolean mIsTracking = false;
        double mLastSpeed = 0; // 平滑下载速度
        /** 平滑下载速度集合 */
        ArrayList<Double> speedList = new ArrayList<Double>();
        double totalSpeed = 0;

        public CurrentSpeedInfo() {
        }

        /** 监听下载速度开始 */
        public void start() {
            // Zeroing bytes here makes each window count only the bytes received since this call.
            mStartTime = System.currentTimeMillis();
            mDownloadedBytes = 0;
            mIsTracking = true;
        }

        /** 监听下载速度结束 */
        public void stop() {
            // Ending a window records its length in mCostTimes. Stopping when not tracking zeroes
            // times and speeds but leaves the sample list.
            if (mIsTracking) {
                mEndTime = System.currentTimeMillis();
                calculateCostTimes();
                mIsTracking = false;
            } else {
                LogUtils.w("Did not call start, reset times!");
                mEndTime = 0;
                mStartTime = 0;
                mSpeed = 0;
                mLastSpeed = 0;
            }
        }

        public void clear() {
            // Full reset used when a download (re)starts; tracking stays off until start is
            // called.
            mEndTime = 0;
            mStartTime = 0;
            mSpeed = 0;
            mLastSpeed = 0;
            mTotalBytes = 0;
            mDownloadedBytes = 0;

            speedList.clear();
            mIsTracking = false;
        }

        /** 计算平均速度 */
        public void calculateSpeed() {
            // Gives bytes per second. Example: 256,000 bytes over 1000 ms is 256,000 B/s. An empty
            // or zero-length window yields 0.
            if (mCostTimes > 0 && mDownloadedBytes > 0) {
                mSpeed = (double) mDownloadedBytes / ((double) mCostTimes / 1000);
            } else {
                mSpeed = 0;
            }
        }

        /** 计算监听状态消耗时间 */
        public void calculateCostTimes() {
            // Replaces rather than adds, so the time covers only the current window, unlike the
            // sum kept by SpeedInfo.
            mCostTimes = mEndTime - mStartTime;
        }

        /** 返回实时下载速度 */
        public String currentSpeed() {
            // 首先获取当前计算的速度值，进行时间处理
            totalSpeed = 0;
            // Stopping first measures the window up to this read. The branches below either take a
            // sample and reopen a fresh window, or resume the same one.
            stop();
            // Windows of 500 ms or less are too short to sample. Their bytes keep accumulating and
            // the previous smoothed speed is shown again.
            if (mCostTimes > 500) {
                calculateSpeed();
                start();
                // Example: with six samples held, one is dropped to leave five, then the new one
                // is added, so the average is over the latest six.
                while (speedList.size() > AVERAGE_TIME) {
                    speedList.remove(0);
                }
                speedList.add(mSpeed);
                // 最近几次速度的平均值
                for (double speed : speedList) {
                    totalSpeed += speed;
                }
                mSpeed = totalSpeed / speedList.size();
            } else {
                // Resumes the same window: mStartTime is untouched, so the next read measures from
                // the original start.
                mIsTracking = true;
            }
            String speed = "";
            // 将计算好的下载速度换算成B/s、K/s、M/s、G/s等格式
            if (mSpeed < SPEED_RANGE_KB) {
                speed = sIntegerFormat.format(mSpeed) + "B/s";
            } else if (mSpeed < SPEED_RANGE_MB) {
                // Whole kilobytes via shift. For example, 307,200 B/s becomes 300K/s, and
                // 1,572,864 B/s in the next branch becomes 1.5M/s.
                int speeds = (int) mSpeed;
                speed = sIntegerFormat.format(speeds >> 10) + "K/s";
            } else if (mSpeed < SPEED_RANGE_GB) {
                speed = sFloatFormat.format(mSpeed / SPEED_RANGE_MB) + "M/s";
            } else {
                speed = sFloatFormat.format(mSpeed / SPEED_RANGE_GB) + "G/s";
            }
            return speed;

        }
    }

    /**
     * 判断是否需要更新
     */
    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    /**
     * 克隆自己.用于线程间传递拷贝的下载.
     */
    @Override
    public AnzhiDownloadInfo clone() {
        // If cloning throws, the caller still gets a usable object, but it is a blank instance
        // carrying none of this task's data.
        AnzhiDownloadInfo info = null;
        try {
            info = (AnzhiDownloadInfo) super.clone();
        } catch (Exception e) {
            LogUtils.e(e);
            info = new AnzhiDownloadInfo();
        }
        return info;
    }

    /**
     * 克隆自己.用于线程间传递拷贝的下载, 可选择重新初始化速度统计.
     */
    public AnzhiDownloadInfo clone(boolean isStart) {
        AnzhiDownloadInfo info = null;
        try {
            info = (AnzhiDownloadInfo) super.clone();

            // A fresh SpeedInfo gives the copy its own long-run average starting from zero,
            // independent of this object's tracker.
            if (isStart) {
                info.mSpeedInfo = new SpeedInfo();
            }

        } catch (Exception e) {
            LogUtils.e(e);
            info = new AnzhiDownloadInfo();
        }
        return info;
    }

    public void shallowCopy(AnzhiDownloadInfo src) {
        // Copies only identity, size, state, queue and delta fields. Progress, ranges, URL, error
        // tables and speed trackers of this object keep their current values.
        this.appSize = src.appSize;
        this.createTime = src.createTime;
        this.downloadState = src.downloadState;
        this.iconUrl = src.iconUrl;
        this.aid = src.aid;
        this.isQueue = src.isQueue;
        this.appName = src.appName;
        this.packageName = src.packageName;
        this.appVersionName = src.appVersionName;
        this.appVersionCode = src.appVersionCode;
        this.isDeltaMode = src.isDeltaMode;
        this.deltaSize = src.deltaSize;
        this.targetMD5 = src.targetMD5;
    }

    public static AnzhiDownloadInfo from(AnzhiAppInfo appInfo) {
        // The new task stays in STATE_NONE, the int default, because no state is set here. Its
        // progress and error data start empty.
        AnzhiDownloadInfo taskInfo = new AnzhiDownloadInfo();
        taskInfo.setAppName(appInfo.getAppName());
        taskInfo.setAppSize(appInfo.getAppSize());
        taskInfo.setAppVersionName(appInfo.getAppVersionName());
        taskInfo.setAppVersionCode(appInfo.getAppVersionCode());
        taskInfo.setPackageName(appInfo.getPackageName());
        taskInfo.setAid(appInfo.getAid());
        taskInfo.setIconUrl(appInfo.getGameIcon());
        taskInfo.setIntegrateUrl(appInfo.getGameDownloadUrl());
        taskInfo.setDeltaMode(appInfo.isDeltaMode());
        taskInfo.setDeltaSize(appInfo.getDeltaSize());
        taskInfo.setTargetMD5(appInfo.getTargetMD5());
        taskInfo.setMinSdk(appInfo.getMinSdk());
        taskInfo.setMaxSdk(appInfo.getMaxSdk());
        taskInfo.setSilentDownload(appInfo.isSilentDownload());
        taskInfo.setActivityId(appInfo.getActivityId());
        taskInfo.setUpdate(appInfo.isUpdate());
        taskInfo.setAnalysisPath(appInfo.getAnalysisPath());
        return taskInfo;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel must read fields in exactly the order writeToParcel writes them, with
     * booleans read back as bytes where 1 means true.
     */
    public static final Parcelable.Creator<AnzhiDownloadInfo> CREATOR = new Creator<AnzhiDownloadInfo>() {
        @Override
        public AnzhiDownloadInfo[] newArray(int size) {
            return new AnzhiDownloadInfo[size];
        }

        @Override
        public AnzhiDownloadInfo createFromParcel(Parcel source) {
            // Fields not read here, such as the error, header and connection tables, destIp,
            // errorType and the speed trackers, start at their defaults in the received copy.
            AnzhiDownloadInfo info = new AnzhiDownloadInfo();
            info.setAppName(source.readString());
            info.setPackageName(source.readString());
            info.setAppVersionCode(source.readInt());
            info.setAppVersionName(source.readString());
            info.setAppSize(source.readLong());
            info.aid = source.readLong();
            info.iconUrl = source.readString();
            info.downloadState = source.readInt();
            info.createTime = source.readLong();
            info.apkPath = source.readString();
            info.currentBytes = source.readLong();
            info.rangeFrom = source.readLong();
            info.rangeTo = source.readLong();
            info.isQueue = source.readByte() == (byte) 1;
            info.installing = source.readByte() == (byte) 1;
            info.integrateUrl = source.readString();
            info.alreadyDownloaded = source.readByte() == (byte) 1;
            info.isDeltaMode = source.readByte() == (byte) 1;
            info.deltaSize = source.readLong();
            info.targetMD5 = source.readString();
            info.isSilent = source.readByte() == (byte) 1;
            info.mMinSdk = source.readInt();
            info.mMaxSdk = source.readInt();
            info.activityId = source.readInt();
            info.isUpdate = source.readByte() == (byte) 1;
            info.channel = source.readString();
            info.mAnalysisPath = source.readString();
            return info;
        }
    };

    /**
     * Writes in the fixed order that CREATOR reads, with booleans as 1 or 0 bytes. Adding a field
     * means adding it to both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeInt(appVersionCode);
        dest.writeString(appVersionName);
        dest.writeLong(appSize);
        dest.writeLong(aid);
        dest.writeString(iconUrl);
        dest.writeInt(downloadState);
        dest.writeLong(createTime);
        dest.writeString(apkPath);
        dest.writeLong(currentBytes);
        dest.writeLong(rangeFrom);
        dest.writeLong(rangeTo);
        dest.writeByte(isQueue ? (byte) 1 : (byte) 0);
        dest.writeByte(installing ? (byte) 1 : (byte) 0);
        dest.writeString(integrateUrl);
        dest.writeByte(this.alreadyDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDeltaMode ? (byte) 1 : (byte) 0);
        dest.writeLong(this.deltaSize);
        dest.writeString(this.targetMD5);
        dest.writeByte(this.isSilent ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mMinSdk);
        dest.writeInt(this.mMaxSdk);
        dest.writeInt(this.activityId);
        dest.writeByte(this.isUpdate ? (byte) 1 : (byte) 0);
        dest.writeString(this.channel);
        dest.writeString(this.mAnalysisPath);
    }
}
