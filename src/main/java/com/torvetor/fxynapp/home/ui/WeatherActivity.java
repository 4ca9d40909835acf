/*
 * Weather screen that requests forecast data once in onCreate and fills today's panel and five
 * forecast slots from it. initView must run before getData, because the callback writes into the
 * views it binds. The manager's JSON result becomes a WeatherEntity by serializing it to text and
 * parsing it again. Only a result code of "200" reaches setUIWithData; every other outcome shows a
 * toast. The back arrow, handled in onClick, closes the screen.
 */
package com.torvetor.fxynapp.home.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.torvetor.fxynapp.R;
import com.torvetor.fxynapp.common.utils.JsonUtil;
import com.torvetor.fxynapp.home.model.WeatherEntity;
import com.torvetor.fxynapp.login.server.Result;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.main.ui.BaseActivity;

/**
 * 天气Activity
 */
public class WeatherActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView iv_title_back;

    private TextView tv_title_middle;
    //日期
    private TextView tv_date;
    //风向风力
    private TextView tv_wind;
    //当天天气图片
    private ImageView iv_today_weather;
    //当天天气状态
    private TextView tv_today_weather;
    //今天气温
    private TextView tv_temp;
    //当前气温
    private TextView tv_current_temp;
    //未来天气
    private TextView tv_weather1;
    /**
     * Each numbered trio of weather, temperature and weekday views shows one forecast day; slot n
     * is filled from entry n of the future list.
     */
    private TextView tv_temp1;
    private TextView tv_week1;

    private TextView tv_weather2;
    private TextView tv_temp2;
    private TextView tv_week2;

    private TextView tv_weather3;
    private TextView tv_temp3;
    private TextView tv_week3;

    private TextView tv_weather4;
    private TextView tv_temp4;
    private TextView tv_week4;

    private TextView tv_weather5;
    private TextView tv_temp5;
    private TextView tv_week5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before initView looks up views, and initView must finish before
        // getData's callback can write to them.
        setContentView(R.layout.activity_weather);
        initView();
        getData();
    }

    private void initView() {
        iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
        tv_title_middle = (TextView) findViewById(R.id.tv_title_middle);
        iv_title_back.setOnClickListener(this);
        tv_title_middle.setText("阜新");

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_wind = (TextView) findViewById(R.id.tv_wind);
        iv_today_weather = (ImageView) findViewById(R.id.iv_today_weather);
        tv_today_weather = (TextView) findViewById(R.id.tv_today_weather);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_current_temp = (TextView) findViewById(R.id.tv_current_temp);

        tv_weather1 = (TextView) findViewById(R.id.tv_weather1);
        tv_temp1 = (TextView) findViewById(R.id.tv_temp1);
        tv_week1 = (TextView) findViewById(R.id.tv_week1);

        tv_weather2 = (TextView) findViewById(R.id.tv_weather2);
        tv_temp2 = (TextView) findViewById(R.id.tv_temp2);
        tv_week2 = (TextView) findViewById(R.id.tv_week2);

        tv_weather3 = (TextView) findViewById(R.id.tv_weather3);
        tv_temp3 = (TextView) findViewById(R.id.tv_temp3);
        tv_week3 = (TextView) findViewById(R.id.tv_week3);

        tv_weather4 = (TextView) findViewById(R.id.tv_weather4);
        tv_temp4 = (TextView) findViewById(R.id.tv_temp4);
        tv_week4 = (TextView) findViewById(R.id.tv_week4);

        tv_weather5 = (TextView) findViewById(R.id.tv_weather5);
        tv_temp5 = (TextView) findViewById(R.id.tv_temp5);
        tv_week5 = (TextView) findViewById(R.id.tv_week5);
    }

    private void getData() {
        // The callback checks isFinishing first, so a response that arrives after the user has
        // left touches no views and shows no toast.
        MainManager.getInstance().getSupplyAndDataManager().getWeatherInfo(this, new ResultHandler<JsonObject>() {
            @Override
            public void handleResult(Result<JsonObject> result) {
                if (!isFinishing()) {
                    if (result.isSuccess()) {
                        if (!TextUtils.isEmpty(result.getData().toString())) {
                            // Round-trips the JsonObject through JsonUtil text so its keys map
                            // onto WeatherEntity fields; a null entity from that step shows the
                            // generic failure toast.
                            WeatherEntity weather = JsonUtil.fromJsonType(JsonUtil.toJson(result.getData()), WeatherEntity.class);
                            if (weather != null) {
                                // Compares the result code as a string; for any other code the
                                // server's reason text is shown instead of the generic message.
                                if ("200".equals(weather.getResultcode())) {
                                    setUIWithData(weather);
                                } else {
                                    Toast.makeText(WeatherActivity.this, weather.getReason(), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(WeatherActivity.this, "获取数据失败，稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WeatherActivity.this, "获取数据失败，稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WeatherActivity.this, "获取数据失败，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Assumes getResult, getToday and getSk are non-null once the code is "200". Values are shown
     * as delivered, with only the ℃ sign appended to the current temperature.
     */
    private void setUIWithData(WeatherEntity weather) {
        if (weather != null) {
            tv_date.setText(weather.getResult().getToday().getDate_y() + "\n" + weather.getResult().getToday().getWeek());
            tv_wind.setText(weather.getResult().getToday().getWind());
            tv_today_weather.setText(weather.getResult().getToday().getWeather());
            tv_temp.setText(weather.getResult().getToday().getTemperature());
            tv_current_temp.setText(weather.getResult().getSk().getTemp() + "℃");
            // Icon choice runs top-down and the first match wins: an exact clear-sky label, then
            // any text containing cloud. The combined rain-and-snow test must come before the
            // single rain and snow tests, or mixed weather would match rain alone. Unmatched text
            // falls back to the cloud icon.
            if ("晴".equals(weather.getResult().getToday().getWeather())) {
                iv_today_weather.setImageResource(R.drawable.a_32);
            } else if (weather.getResult().getToday().getWeather().contains("云")) {
                iv_today_weather.setImageResource(R.drawable.a_26);
            } else if (weather.getResult().getToday().getWeather().contains("雨") && weather.getResult().getToday().getWeather().contains("雪")) {
                iv_today_weather.setImageResource(R.drawable.a_10);
            } else if (weather.getResult().getToday().getWeather().contains("雨")) {
                iv_today_weather.setImageResource(R.drawable.a_40);
            } else if (weather.getResult().getToday().getWeather().contains("雪")) {
                iv_today_weather.setImageResource(R.drawable.a_42);
            } else {
                iv_today_weather.setImageResource(R.drawable.a_26);
            }

            // Index 0 of the future list is skipped, so slot n shows entry n, and each slot checks
            // the list size first. Example: a list of 4 entries fills slots 1 to 3 and leaves
            // slots 4 and 5 with their layout text.
            if (weather.getResult().getFuture().size() >= 2) {
                tv_weather1.setText(weather.getResult().getFuture().get(1).getWeather());
                tv_temp1.setText(weather.getResult().getFuture().get(1).getTemperature());
                tv_week1.setText(weather.getResult().getFuture().get(1).getWeek());
            }

            if (weather.getResult().getFuture().size() >= 3) {
                tv_weather2.setText(weather.getResult().getFuture().get(2).getWeather());
                tv_temp2.setText(weather.getResult().getFuture().get(2).getTemperature());
                tv_week2.setText(weather.getResult().getFuture().get(2).getWeek());
            }

            if (weather.getResult().getFuture().size() >= 4) {
                tv_weather3.setText(weather.getResult().getFuture().get(3).getWeather());
                tv_temp3.setText(weather.getResult().getFuture().get(3).getTemperature());
                tv_week3.setText(weather.getResult().getFuture().get(3).getWeek());
            }

            if (weather.getResult().getFuture().size() >= 5) {
                tv_weather4.setText(weather.getResult().getFuture().get(4).getWeather());
                tv_temp4.setText(weather.getResult().getFuture().get(4).getTemperature());
                tv_week4.setText(weather.getResult().getFuture().get(4).getWeek());
            }

            if (weather.getResult().getFuture().size() >= 6) {
                tv_weather5.setText(weather.getResult().getFuture().get(5).getWeather());
                tv_temp5.setText(weather.getResult().getFuture().get(5).getTemperature());
                tv_week5.setText(weather.getResult().getFuture().get(5).getWeek());
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any other id passes through
        // without action.
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }


}
