package com.renrorio.ss.activity;

/**
 * 留言（本项目只启动此界面）
 */
public class LeaveMessageActivity extends StsActivity {
}
