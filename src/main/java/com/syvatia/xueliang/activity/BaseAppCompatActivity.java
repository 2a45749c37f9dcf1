package com.syvatia.xueliang.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Parent of the AppCompat screens that draw their own layout without BaseActivity's title bar.
 */
public class BaseAppCompatActivity extends AppCompatActivity {
}
