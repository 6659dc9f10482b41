package com.dradevik.minebuilderformcpe.application;

import android.support.e.a_2;
import android.support.e.b_2;

import io.a.a.a.c_2;

public class MyApplication extends b_2 {
    public static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        a_2.a(getApplicationContext());

        super.onCreate();
        c_2.a(this,new com.c.a.a_2());
    }
}
