package com.renrorio.ss.activity;

/**
 * 我的收藏（本项目只启动此界面）
 */
public class CollectListActivity extends StsActivity {
}
