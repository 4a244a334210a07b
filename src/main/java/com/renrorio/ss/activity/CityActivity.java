package com.renrorio.ss.activity;

/**
 * 选择城市（本项目只启动此界面）
 */
public class CityActivity extends StsActivity {
}
