package com.cyrotix.bean;

/**
 * Per-SKU payment line of the pay info. It has the same fields as PayInfoV1SkuBean.
 */
public class PayInfoSkuBean extends PayInfoV1SkuBean {
}
