package com.renrorio.ss.activity;

/**
 * 登录（本项目只启动此界面）
 */
public class LoginActivity extends StsActivity {
}
