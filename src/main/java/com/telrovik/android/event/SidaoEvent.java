package com.telrovik.android.event;

import com.telrovik.android.bean.SidaoBean;

/**
 * Posted when the driver record has been loaded again.
 */
public class SidaoEvent {
    public SidaoBean sidao;

    public SidaoEvent(SidaoBean sidao) {
        this.sidao = sidao;
    }
}
