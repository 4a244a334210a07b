package com.renrorio.ss.activity;

/**
 * 我的订单（本项目只启动此界面）
 */
public class MyOrderActivity extends StsActivity {
}
