package com.renrorio.ss.activity;

/**
 * 我的地址（本项目只启动此界面）
 */
public class MyAddressActivity extends StsActivity {
}
