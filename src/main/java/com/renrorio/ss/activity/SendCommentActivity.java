package com.renrorio.ss.activity;

/**
 * 发表评论（本项目只启动此界面）
 */
public class SendCommentActivity extends StsActivity {
}
