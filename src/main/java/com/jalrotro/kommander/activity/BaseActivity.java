/*
 * Template for screens. Subclasses supply a layout id, and onCreate sets that layout, binds
 * ButterKnife fields, then calls initView and registerEvents in that order. Because binding runs
 * first, both hooks can use the bound views.
 */
package com.jalrotro.kommander.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
        registerEvents();
    }

    public abstract int getLayoutId();

    public void initView() {

    }

    public void registerEvents() {

    }
}
