/*
 * Response wrapper whose getData override narrows the inherited result to one SayingEntity kept in
 * its own field.
 */
package com.torvetor.fxynapp.home.model;

import com.torvetor.fxynapp.login.server.JsonResultEntity;

public class SayingDetailEntity extends JsonResultEntity {

    private SayingEntity Data;

    @Override
    public SayingEntity getData() {
        return Data;
    }

    public void setData(SayingEntity data) {
        Data = data;
    }
}
