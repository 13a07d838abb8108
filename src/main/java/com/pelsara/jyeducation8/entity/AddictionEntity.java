package com.pelsara.jyeducation8.entity;

/**
 * State of the play-time limit, kept by FangchenmiService as JSON in the preferences.
 */
public class AddictionEntity {
    public int timeCount;       // seconds left
    public int useTime;         // seconds allowed
    public long saveTime;       // when it was last saved, in milliseconds
    /**
     * Same pattern as DateTools.getCurrentDateTime, so DateTools.getDiffMinute can read it; an
     * unreadable value counts as 0 minutes.
     */
    public String lastTime;     // "yyyy/MM/dd HH:mm:ss"
    public int timesOfDay;
    public int validTimes;
    public int intervalMinuteTime;

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setValidTimes(int validTimes) {
        this.validTimes = validTimes;
    }
}
