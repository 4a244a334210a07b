package com.renrorio.ss.activity;

/**
 * 搜索结果（本项目只启动此界面）
 */
public class SearchActivity extends StsActivity {
}
