package com.cyrotix.bean;

/**
 * 购物车实体类
 *
 */
public class ShoppingCartQuantityBean {

    /**
     * 购物车中商品数量
     */
    public int productQuantityInShoppingCart;

    /**
     * 已登录用户未支付订单商品数量
     */
    public int unpaidOrderQuantity;

    /**
     * 是否发生错误
     */
    public boolean error;

    /**
     * 用户是否已登录
     */
    public boolean logined;

    /**
     * 提示信息
     */
    public String message;
}
