package com.beldezo.timelock;

import com.beldezo.database.BaseInfo;

import java.io.Serializable;

/**
 * A time lock record. It is Serializable so it can travel as an intent extra. The lock time is
 * "HH:mm", repeat days are a comma separated list such as "Mon,Wed", and the intent code holds the
 * alarm request code (comma separated, one per day, for a repeating lock).
 */
public class TimeLockInfo extends BaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int lockId;
    private String lockTitle;
    private String lockTime;
    private boolean repeat;
    private String repeatDays;
    private int profileID;
    private String profileName;
    private long createDate;
    private String intentCode;
    /**
     * 1 for active, 0 for inactive. New locks default to active.
     */
    private int active = 1;

    public int getLockId() {
        return lockId;
    }

    public void setLockId(int lockId) {
        this.lockId = lockId;
    }

    public String getLockTitle() {
        return lockTitle;
    }

    public void setLockTitle(String lockTitle) {
        this.lockTitle = lockTitle;
    }

    public String getLockTime() {
        return lockTime;
    }

    public void setLockTime(String lockTime) {
        this.lockTime = lockTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getProfileID() {
        return profileID;
    }

    public void setProfileID(int profileID) {
        this.profileID = profileID;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getIntentCode() {
        return intentCode;
    }

    public void setIntentCode(String intentCode) {
        this.intentCode = intentCode;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
