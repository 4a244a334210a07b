package com.renrorio.ss.beans;

/**
 * 评价订单（OrderItemAdapter 的 makeOrderlist 只持有它的列表）
 */
public class MakeOrder {
}
