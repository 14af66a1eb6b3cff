/*
 * Base for the statistics types: an enabled flag, off until setEnabled(true), that subclasses
 * check before recording.
 */
package com.zalroren.esb.stat;

import java.io.Serializable;

public abstract class Statistics implements Serializable{
	private static final long serialVersionUID = -7292498384774332053L;
    protected boolean enabled = false;



    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static long getEffectiveTime(long time) {
        // 0 or -5 become 1; 7 stays 7.
        return (time <= 0 ? 1 : time);
    }
}
