/*
 * Response wrapper whose getData override narrows the inherited result to a list of SayingEntity,
 * null until setData runs.
 */
package com.torvetor.fxynapp.home.model;

import com.torvetor.fxynapp.login.server.JsonResultEntity;

import java.util.List;

public class SayingListEntity extends JsonResultEntity {

    private List<SayingEntity> Data;

    @Override
    public List<SayingEntity> getData() {
        return Data;
    }

    public void setData(List<SayingEntity> data) {
        Data = data;
    }
}
