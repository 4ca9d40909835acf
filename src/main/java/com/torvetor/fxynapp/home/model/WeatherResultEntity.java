/*
 * Holder for a weather result: a WeatherSKEntity in sk, a WeatherItemEntity for today and a list
 * of WeatherItemEntity in future, each null until its setter runs.
 */
package com.torvetor.fxynapp.home.model;

import java.util.List;

public class WeatherResultEntity {

    private WeatherSKEntity sk;

    private WeatherItemEntity today;

    private List<WeatherItemEntity> future;

    public WeatherSKEntity getSk() {
        return sk;
    }

    public void setSk(WeatherSKEntity sk) {
        this.sk = sk;
    }

    public WeatherItemEntity getToday() {
        return today;
    }

    public void setToday(WeatherItemEntity today) {
        this.today = today;
    }

    public List<WeatherItemEntity> getFuture() {
        return future;
    }

    public void setFuture(List<WeatherItemEntity> future) {
        this.future = future;
    }
}
