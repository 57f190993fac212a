package com.obvanix.sdk.channel.platform.bean;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): an item the game sells, priced in yuan.
 */
public class GoodsItem {
    private final String goodsId, goodsName;
    private final double goodsPrice;

    public GoodsItem(String goodsId, String goodsName, double goodsPrice) {
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }
}
