package com.gm.ultraspeed.entity;

import java.util.List;

/**
 * Reply of the advertise request: the banner entries.
 */
public class AdEntity {

    List<AdParamEntity> data;

    public List<AdParamEntity> getData() {
        return data;
    }
}
