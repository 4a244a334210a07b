package com.renrorio.ss.activity;

/**
 * 关于我们（本项目只启动此界面）
 */
public class AboatWeActivity extends StsActivity {
}
