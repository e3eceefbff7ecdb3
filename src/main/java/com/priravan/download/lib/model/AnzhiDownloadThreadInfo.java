/*
 * Tracks one download thread's share of a file as a byte range plus progress counters. The worker
 * advances rangeFrom and currentBytes together as data arrives, so rangeFrom tracks the next byte
 * to fetch. When another thread takes over the tail of this range, updateRangeInfoForHelped moves
 * rangeTo down and shrinks threadSize. It also sets a flag so that isRangeToChanged reports when
 * this thread has finished its reduced share.
 */
package com.priravan.download.lib.model;

import com.priravan.common.util.LogUtils;

public class AnzhiDownloadThreadInfo
{
    private long aid;
    private long id;
    private int threadId;
    private long rangeFrom;
    private long rangeTo;
    /**
     * Number of bytes this thread is responsible for; completion is measured against it, not
     * against rangeTo.
     */
    private long threadSize;
    /**
     * Raw count of bytes downloaded so far; it may exceed threadSize, which getCurrentBytes hides.
     */
    private long currentBytes;
    private int state;
    private String downloadUrl;
    private int helpThreadId;
    
    /**
     * 是否有改了rangeTo，主要用于多线程下载任务在监控线程中检查是否发动辅助线程操作
     */
    private boolean rangeToChanged;

    public long getAid()
    {
        return aid;
    }

    public void setAid(long aid)
    {
        this.aid = aid;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getThreadId()
    {
        return this.threadId;
    }

    public void setThreadId(int threadId)
    {
        this.threadId = threadId;
    }

    public long getRangeFrom()
    {
        return this.rangeFrom;
    }

    public void setRangeFrom(long rangeFrom)
    {
        this.rangeFrom = rangeFrom;
    }

    public long getRangeTo()
    {
        return this.rangeTo;
    }

    public void setRangeTo(long rangeTo)
    {
        this.rangeTo = rangeTo;
    }

    public long getCurrentBytes()
    {
        // Capped so reported progress never overshoots: threadSize 5000 with currentBytes 5200
        // returns 5000.
        return (this.currentBytes > this.threadSize) ? this.threadSize : this.currentBytes;
    }

    public void setCurrentBytes(long currentBytes)
    {
        this.currentBytes = currentBytes;
    }
    
    public synchronized void addDownloadedBytes(int bytesread)
    {
        // Synchronized so both fields move in step; reading 4096 bytes from rangeFrom 0 gives
        // rangeFrom 4096 and currentBytes 4096.
        this.currentBytes += bytesread;
        this.rangeFrom += bytesread;
    }

    public int getState()
    {
        return this.state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public long getThreadSize()
    {
        return this.threadSize;
    }

    public void setThreadSize(long threadSize)
    {
        this.threadSize = threadSize;
    }

    public String getDownloadUrl()
    {
        return this.downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }
    
    public int getHelpThreadId()
    {
        return helpThreadId;
    }

    public void setHelpThreadId(int helpThreadId)
    {
        this.helpThreadId = helpThreadId;
    }

    public boolean isDownloadCompleted()
    {
        // Uses the uncapped field, so an overshoot still counts as done.
        return this.currentBytes >= this.threadSize;
    }
    
    public synchronized boolean isRangeToChanged()
    {
        // True only once the flag has been set by a shrink and the reduced share is fully
        // downloaded.
        return this.rangeToChanged && this.currentBytes >= this.threadSize;
    }

    public void setRangeToChanged(boolean rangeToChanged)
    {
        //始终重置为false，传入的值被忽略；只在updateRangeInfoForHelped中设置为true
        this.rangeToChanged = false;
    }

    
    /**
     * 减少被辅助线程要处理的字节范围
     * 
     * @param newRangeto 新的RangeTo，高位
     * @param helperThreadSize 减少的字节数
     * @return 是否调整了范围
     */
    public boolean updateRangeInfoForHelped(long newRangeto, long helperThreadSize)
    {
        boolean result = true;
        // Shrinks only when more than 10240 bytes would remain from the current position: with
        // rangeFrom 100000, newRangeto 120000 leaves 20000 and is accepted, while 105000 leaves
        // 5000 and is refused.
        if((newRangeto - this.rangeFrom) > 1024 * 10)
        {
            this.rangeToChanged = true;
            this.rangeTo = newRangeto;
            // currentBytes is kept, so completion is now checked against the smaller target.
            this.threadSize -= helperThreadSize;
        }
        else
        {
            //range 太小的不再辅助
            LogUtils.w(this.aid + " not require helper thread to download " + this.threadId);
            result = false;
        }
        return result;
    }
    
    public boolean atBeginOfCurrentPart()
    {
        // Compares the capped count, so it is true when no bytes are recorded yet or when
        // threadSize is zero.
        return getCurrentBytes() == 0;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Omits id, state, URL and helper id; only range and progress fields appear.
        builder.append("aid ").append(this.aid)
                .append(", tid ").append(this.threadId)
                .append(", rangefrom ").append(this.rangeFrom)
                .append(", rangeto ").append(this.rangeTo)
                .append(", threadsize ").append(this.threadSize)
                .append(", currentbytes ").append(this.currentBytes);
        return builder.toString();
    }
}
