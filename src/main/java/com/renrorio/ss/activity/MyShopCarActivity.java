package com.renrorio.ss.activity;

/**
 * 我的购物车（本项目只启动此界面）
 */
public class MyShopCarActivity extends StsActivity {
	/** 购物车的编辑与选择状态，提交订单界面关闭时复位 */
	public static boolean flag, isSelect, isAllSelect;
}
