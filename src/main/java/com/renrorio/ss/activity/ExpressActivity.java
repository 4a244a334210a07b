package com.renrorio.ss.activity;

/**
 * 选择快递（本项目只启动此界面）
 */
public class ExpressActivity extends StsActivity {
}
