package com.renrorio.ss.activity;

/**
 * 头像裁剪（本项目只启动此界面）
 */
public class PortraitClipActivity extends StsActivity {
}
