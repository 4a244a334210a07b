package com.renrorio.ss.activity;

/**
 * 分类商品（本项目只启动此界面）
 */
public class MainActivity extends StsActivity {
}
