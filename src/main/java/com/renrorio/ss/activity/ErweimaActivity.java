package com.renrorio.ss.activity;

/**
 * 二维码（本项目只启动此界面）
 */
public class ErweimaActivity extends StsActivity {
}
