package com.renrorio.ss.activity;

/**
 * 商品详情（本项目只启动此界面）
 */
public class GoodsInfoActivity extends StsActivity {
}
