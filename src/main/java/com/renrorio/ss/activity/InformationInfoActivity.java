package com.renrorio.ss.activity;

/**
 * 资讯详情（本项目只启动此界面）
 */
public class InformationInfoActivity extends StsActivity {
}
