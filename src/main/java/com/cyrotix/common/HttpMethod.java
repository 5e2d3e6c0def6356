/*
 * Builds request descriptions for a shop's HTTP API without sending anything. Each get method
 * collects its arguments into a HashMap, runs replaceNull so null values become empty strings,
 * URL-encodes the map with encodeParameters, appends it after a '?' to an endpoint from Urls or
 * written inline, and wraps the result in an HttpGetEntity. Each post method builds and normalises
 * its map the same way but stores the map unencoded beside the endpoint in an HttpPostEntity.
 * getH5Url adds the signed-in user's id, token, platform and device info to a page URL, and
 * getUserAgent assembles an agent string from DeviceInfo.
 */
package com.cyrotix.common;

import com.cyrotix.android.AppAllBuy;
import com.cyrotix.android.R;
import com.cyrotix.bean.UserInfoBean;
import com.cyrotix.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpMethod {
    
    /** H5页面URL附加参数的键 */
    private final String TYPE_DEVICE_INFO= "deviceInfo";
    /**
     * Keys that getH5Url writes into its map; any entry the caller already placed under one of
     * these keys is overwritten by the value taken from UserInfoBean or DeviceInfo.
     */
    private final String TYPE_H5_USER_ID= "userId";
    private final String TYPE_H5_USER_TOKEN= "userToken";
    private final String TYPE_H5_APP= "app";
    
    /**
     * Charset name handed to URLEncoder. The constructor sets it to utf-8 and nothing in this
     * class changes it, so the UnsupportedEncodingException branches below are reached only if the
     * platform lacks UTF-8, which every Java platform is required to support.
     */
    private String paramsEncoding;
    
    public HttpMethod(){
        this.paramsEncoding = "utf-8";
    }
    
    /**
     * Joins the map into one query string: each key and value is encoded with URLEncoder (a space
     * becomes '+', reserved characters become %XX), and every pair ends with '&'. Example:
     * {pageNumber=1, key="red shoe"} yields "pageNumber=1&key=red+shoe&" or the same pairs in
     * another order, because the order is HashMap iteration order, not insertion order. An empty
     * map yields "", so a caller's "?"+params then ends the URL with a bare '?'. Callers run
     * replaceNull first so every value reaching URLEncoder is a string.
     */
    public String encodeParameters(Map<String, String> params) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // The checked exception is rethrown unchecked, with the charset name in the message,
            // so none of the builder methods that call this need a throws clause.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    /**
     * Applies the same per-entry encoding as encodeParameters but returns a new HashMap of encoded
     * key/value pairs instead of a joined string, leaving the input map as it was. Example: {"a
     * b"="c&d"} becomes {"a+b"="c%26d"}.
     */
    public Map<String, String> encodeParametersMap(Map<String, String> params) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = URLEncoder.encode(entry.getKey(), paramsEncoding);                
                String value = URLEncoder.encode(entry.getValue(), paramsEncoding);
                map.put(key, value);
            }
            return map;
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    /**
     * Normalises a parameter map in place. A null map becomes a new empty HashMap, and in a
     * non-null map every null value is replaced by "" while its key stays. The returned object is
     * the caller's own map whenever it was non-null, so the caller sees the change. Example:
     * {key=null, pageSize=20} becomes {key="", pageSize=20}, which encodeParameters turns into
     * key=&pageSize=20&, so the parameter is still sent, just empty.
     */
    public Map<String, String> replaceNull(Map<String, String> params) {
        if(params == null){
            params = new HashMap<String, String>();
        }else{
            // For the HashMaps built in this class, putting a new value under a key that is
            // already present is not a structural change, so this put inside the entrySet loop
            // does not disturb the iteration.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if(entry.getValue() == null){
                    params.put(entry.getKey(), "");
                }
            }
        }
        
        return params;
    }
    
    /**
     * Produces a string of the form Mozilla/5.0 (device; Android version; language; time zone;
     * screen size; Android id; network) Shop-android/versionName, with the seven bracketed fields
     * read from DeviceInfo and the trailing version read from the version_name string resource.
     */
    public String getUserAgent(){
        // The local variable has the same name as its type, and a variable name wins over a type
        // name once it is in scope, so the static getResource call spells out the package to reach
        // the class instead of the variable being declared.
        AppAllBuy AppAllBuy = com.cyrotix.android.AppAllBuy.getResource();
        // Screen size, Android id and network info are read with the application object passed in,
        // while device description, version, language and time zone are read without it; fields
        // are joined with "; ".
        String userAgent = "Mozilla/5.0 ("
                + DeviceInfo.getDeviceDescription() + "; "
                + "Android " + DeviceInfo.getVersion() + "; "
                + DeviceInfo.getLanguage() + "; "
                + DeviceInfo.getTimeZone() + "; "
                + DeviceInfo.getScreenSize(AppAllBuy) + "; "
                + DeviceInfo.getAndroidId(AppAllBuy) + "; "
                + DeviceInfo.getNetworkInfo(AppAllBuy) + ") "
                + "Shop-android/" + AppAllBuy.getString(R.string.version_name);
        return userAgent;
    }
    
    /**
     * 通过URL取得参数添加后的完整的URL
     * @param app
     * @param url
     * @param map
     * @return
     */
    public String getH5Url(AppAllBuy app, String url, Map<String, String> map) {
        // A null map is replaced with a fresh one. A non-null map comes from the caller and is
        // modified in place, gaining the four keys below, so a caller that reuses the map
        // afterwards will find them in it.
        if(map == null){
            map = new HashMap<String, String>(); 
        }
        // UserInfoBean supplies the signed-in user's id and token. When either is null, the
        // replaceNull call below turns it into "", so the URL still carries the key, for example
        // userId=&userToken=&.
        UserInfoBean userBean = UserInfoBean.getResource(app);
        map.put(TYPE_H5_USER_ID, userBean.getUserId());
        map.put(TYPE_H5_USER_TOKEN, userBean.getToken());
        map.put(TYPE_H5_APP, "android");
        map.put(TYPE_DEVICE_INFO, DeviceInfo.getDeviceInfo());
        map = replaceNull(map);
        String params = encodeParameters(map);
        // Chooses the separator from whether the URL already holds a '?'. Example: U becomes
        // U?userId=...&app=android&..., while U?a=1 becomes U?a=1&userId=...&app=android&...,
        // keeping the page's own parameters in front.
        if(url.contains("?")){
            url += "&" + params;
        }else{
            url += "?" + params; 
        }
        return url;
    }
    
    /**
     * 
     * @param adTagId
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getAdvertisingProductList( int adTagId, int pageNumber, int pageSize){
        // All three values come from ints, so replaceNull has nothing to replace here. The result
        // is Urls.getAdvertisingProductList() followed by '?' and the three encoded pairs, for
        // example pageNumber=1&pageSize=20&adTagId=5& in HashMap order.
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        /** 广告Id*/
        map.put("adTagId", String.valueOf(adTagId));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getAdvertisingProductList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);
        return entity;
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param key
     * @return
     */
    public HttpGetEntity getProductListByKey(int pageNumber, int pageSize, String key){
        // The search key is encoded later by encodeParameters, so "red shoe" arrives as
        // key=red+shoe. A null key is sent as an empty key= parameter rather than being left out.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("key", key);
        return getSearchProductList(map);
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param cid
     * @return
     */
    public HttpGetEntity getProductListByCid( int pageNumber, int pageSize, String cid){
        // Builds the same search request as getProductListByKey; only the filter differs, here the
        // cid value, which is sent empty when null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("cid", cid);
        return getSearchProductList(map);
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getProductListByNa(int pageNumber, int pageSize){
        // The na filter is always the string "true" from String.valueOf(true); no key, cid or prov
        // filter is added.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("na", String.valueOf(true));
        return getSearchProductList(map);
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param prov
     * @return
     */
    public HttpGetEntity getProductListProv(int pageNumber, int pageSize, String prov){
        // Filters the shared search endpoint by prov alone; a null prov still sends prov= with an
        // empty value.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("prov", prov);
        return getSearchProductList(map);
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param prov
     * @return
     */
    public HttpGetEntity getProductListProvByNewest(int pageNumber, int pageSize, String prov){
        // Same prov filter as getProductListProv plus a fixed order of "newest".
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("prov", prov);
        map.put("order", "newest");
        return getSearchProductList(map);
    }
    
    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param prov
     * @return
     */
    public HttpGetEntity getProductListProvByPopular(int pageNumber, int pageSize, String prov){
        // Same prov filter as getProductListProv plus a fixed order of "popular"; only the literal
        // order value separates it from getProductListProvByNewest.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("prov", prov);
        map.put("order", "popular");
        return getSearchProductList(map);
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param prov
     * @param cid
     * @return
     */
    public HttpGetEntity getProductListProvByCid(int pageNumber, int pageSize, String prov, String cid){
        // Combines the prov and cid filters in one search request; either one is sent empty when
        // null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("prov", prov);
        map.put("cid", cid);
        return getSearchProductList(map);
    }

    /**
     * 
     * @param map
     * @return
     */
    public HttpGetEntity getSearchProductList(Map<String, String> map){
        // Shared tail for the getProductList* builders: the map is normalised in place, encoded
        // and appended after '?' to the search endpoint. Every entry in the map is sent, so any
        // mix of filters can be passed; a null map gives a URL ending in a bare '?'.
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getSearchProductList()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }

    /**
     * 
     * @param which
     * @param pageNumber
     * @param pageSize
     * @param isRreload
     * @param value
     * @return
     */
    public HttpGetEntity getRecommandProductList(int which, int pageNumber, int pageSize, boolean isRreload, String... value){
        // which selects at most one extra filter: 1 sends value[0] as userGenre, 2 sends value[0]
        // as userSytles, and any other number adds neither, in which case value may be empty. For
        // 1 or 2 the caller must pass at least one value, since value[0] is read without a length
        // check.
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        /** isRreload */
        map.put("reload", String.valueOf(isRreload));
        
        if (which == 1){
            map.put("userGenre", value[0]);
        }else if (which == 2){
            map.put("userSytles", value[0]);
        }

        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getRecommandProductList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);
        return entity;
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param productId
     * @return
     */
    public HttpGetEntity getRelatedProductList(int pageNumber, int pageSize, String productId){
        // Pages through products tied to one productId; a null productId is sent as an empty
        // productId= parameter.
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        /** 商品ID */
        map.put("productId", productId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getRelatedProductList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);
        return entity;
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param advertorialId
     * @return
     */
    public HttpGetEntity getProductListByAdvertorialId(int pageNumber, int pageSize, String advertorialId){
        // Same paging pair as the other list builders, with the advertorialId filter and the
        // endpoint taken from Urls.getAdvertorialProductList().
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        /** 广告ID*/
        map.put("advertorialId", advertorialId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getAdvertorialProductList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);  
        return entity;
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @param promotionId
     * @return
     */
    public HttpGetEntity getProductListByPromotionId(int pageNumber, int pageSize, String promotionId){
        // Same paging pair plus promotionId, sent to Urls.getPromotionProductList(); a null id is
        // sent empty.
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        /** 推广ID */
        map.put("promotionId", promotionId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getPromotionProductList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);  
        return entity;
    }

    /**
     * 获取所有热搜关键字
     * @return
     */
    public HttpGetEntity getSearchKeywordsList(){
        // The map stays empty, so replaceNull and encodeParameters have no effect and the URL is
        // the keyword endpoint followed by a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getListSearchKeywords()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }

    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getLikeAdvertorial(int pageNumber, int pageSize){
        // Only the two paging values are sent; the endpoint comes from
        // Urls.getLikeAdvertorialList().
        Map<String, String> map = new HashMap<String, String>();
        /** 请求页 */
        map.put("pageNumber", String.valueOf(pageNumber));
        /** 页尺寸 */
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getLikeAdvertorialList()+"?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getBeautyList(int pageNumber, int pageSize){
        // The endpoint is written inline here rather than read from Urls, so a change to an
        // address in Urls does not reach this builder.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-advertorials?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param app
     * @param advertorialId
     * @return
     */
    public HttpGetEntity getBeautyDetail(AppAllBuy app, String advertorialId){
        // Sends only advertorialId to the inline show-advertorial path; a null id becomes
        // advertorialId=.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertorialId", advertorialId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/show-advertorial?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param app
     * @param providerId
     * @return
     */
    public HttpGetEntity getProviderDetail(AppAllBuy app, String providerId){
        // Sends providerId alone to the inline provider-info path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/provider/get-provider-info?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param app
     * @param providerId
     * @return
     */
    public HttpGetEntity getPromotionListByProviderId(AppAllBuy app, String providerId){
        // Sends providerId to the inline list-active-promotions path; no type parameter is added,
        // unlike getActivePromotionList.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-active-promotions?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param account
     * @return
     */
    public HttpGetEntity getIsAvailableAccount(String account){
        // Puts the account string in the query so the server can report whether it is available;
        // characters such as '@' are percent-encoded, so a@b arrives as a%40b.
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", account);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/userlogin/is-available-account?"+params; 
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param productId
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getProductCommentList(String productId, int pageNumber, int pageSize){
        // Combines one productId with the paging pair for the product comment list; the argument
        // order here puts productId first, unlike most paged builders.
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", productId);
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/product/comment/list?"+params; 
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得推广列表
     * @param app
     * @return
     */
    public HttpGetEntity getActivePromotionList(AppAllBuy app){
        // Always sends type=0 and nothing else, to the address from
        // Urls.getListActivePromotions().
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "0");
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getListActivePromotions()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param providerId
     * @return
     */
    public HttpGetEntity getActivePromotionListByProviderId(String providerId){
        // Reuses the Urls.getListActivePromotions() address but filters by providerId instead of
        // sending a type.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getListActivePromotions()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 检查升级
     * @param app
     * @param platform
     * @param version
     * @return
     */
    public HttpGetEntity getAppUpdate(AppAllBuy app, String platform, String version){
        // Sends platform and version as given; either one left null is sent as an empty value
        // rather than omitted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("platform", platform);
        map.put("version", version);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/sys/check-update?"+params; 
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得推广列表
     * @param app
     * @param type
     * @param userGenre
     * @return
     */
    public HttpGetEntity getActivePromotionList(AppAllBuy app, String type, String userGenre){
        // Overload that sends a caller-chosen type together with userGenre to the inline
        // list-active-promotions path, instead of the fixed type of the one-argument version.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("userGenre", userGenre);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-active-promotions?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * banner
     * @return
     */
    public HttpGetEntity getHomeBannerList(){
        // No parameters, so the inline home-banner path is followed by a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-home-banners?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * banner
     * @param app
     * @param userGenre
     * @return
     */
    public HttpGetEntity getHomeBannerList(AppAllBuy app, String userGenre){
        // Same home-banner path as the no-argument overload, narrowed by userGenre; a null genre
        // is sent as userGenre=.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userGenre", userGenre);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-home-banners?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得DailyDeal列表
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getDailyDealList(int pageNumber, int pageSize){
        // Paging pair only, appended to Urls.getDailyDealList().
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getDailyDealList()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }

    /**
     * 取得当前闪购
     * @return
     */
    public HttpGetEntity getLightingDealCurrent(){
        // No parameters; the URL is Urls.getLightingDealCurrent() plus a trailing '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getLightingDealCurrent()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }

    /**
     * 取得闪购Item列表
     * @return
     */
    public HttpGetEntity getLightingDealList(int pageNumber, int pageSize){
        // Paging pair appended to Urls.getLightingDealList().
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getLightingDealList()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }

    /**
     * 取得闪购Item过期列表
     * @return
     */
    public HttpGetEntity getLightingDealExpiredList(int pageNumber, int pageSize){
        // Same paging pair as getLightingDealList, sent to the address from
        // Urls.getLightingDealExpiredList().
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getLightingDealExpiredList()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取广告列表
     * @return
     */
    public HttpGetEntity getAdvertisingList(){
        // No parameters; the URL is Urls.getAdvertisingList() followed by a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getAdvertisingList()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取单个广告推广
     * @param advertisingId
     * @return
     */
    public HttpGetEntity getAdvertisingDetail(int advertisingId){
        // The int id is turned into its decimal text, so advertisingId 42 becomes
        // advertisingId=42.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertisingId", String.valueOf(advertisingId));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = Urls.getAdvertisingDetail()+"?"+params;
        HttpMethod.HttpGetEntity entity = new HttpMethod.HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得购物车数据
     * @param countryId 为-1时不传
     * @return
     */
    public HttpGetEntity getShoppinCart(int countryId){
        // -1 is the only value treated as absent. Example: getShoppinCart(-1) gives the cart
        // address followed by a bare '?', while getShoppinCart(3) appends countryId=3&. Any other
        // number, such as -2 or 0, is sent as it is.
        Map<String, String> map = new HashMap<String, String>();
        if(countryId != -1){
            map.put("countryId", String.valueOf(countryId));
        }
        
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getItemFromShoppingCart()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得有效的优惠券列表
     * @return
     */
    public HttpGetEntity getListCoupon(){
        // No parameters; builds the list-available-coupons URL, the same one
        // getAvailableCouponList builds.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/coupon/list-available-coupons?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取默认地址
     */
    public HttpGetEntity getDefaultDeliveryAddress(){
        // No parameters; the default delivery address is requested with a bare '?' after the
        // inline path.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/get-default-delivery-address?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取支付方式
     */
    public HttpGetEntity getPayMethod(){
        // No parameters; this request goes to the payment host used by the other pay builders
        // rather than the main API host.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://pay.shop.example/getpaymethod?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * Builds the same list-available-coupons URL as getListCoupon, with no query parameters after
     * the '?'.
     */
    public HttpGetEntity getAvailableCouponList(AppAllBuy app){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/coupon/list-available-coupons?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * No parameters; the inline path selects expired coupons.
     */
    public HttpGetEntity getExpiredCouponList(AppAllBuy app){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/coupon/list-expired-coupons?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * No parameters; the inline path selects used-out coupons, the third of the three coupon
     * lists.
     */
    public HttpGetEntity getUseOutCouponList(AppAllBuy app){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/coupon/list-use-out-coupons?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * Sends orderId alone to the inline show-order path.
     */
    public HttpGetEntity getOrderDetail(AppAllBuy app, String orderId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/order/show-order?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * No parameters; the URL for the currency code list ends in a bare '?'.
     */
    public HttpGetEntity getCurrencyCodeList(AppAllBuy app){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/sys/list-currency-codes?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 商品详情页
     * @param itemId
     * @return
     */
    public HttpGetEntity getProductDetail(String itemId){
        // The product is identified by the key itemId, not productId as in the comment and
        // related-product builders.
        Map<String, String> map = new HashMap<String, String>();
        map.put("itemId", itemId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/product/show-product?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * Each argument is added only when non-null, so unlike most builders a null argument leaves
     * its key out instead of sending it empty. Example: ("12", null, "3") yields
     * productId=12&countryId=3& in HashMap order, and all three null yields a URL ending in '?'.
     * The replaceNull call then finds nothing to replace.
     */
    public HttpGetEntity getProductShippingTemplate(String productId, String productIds, String countryId){
        Map<String, String> map = new HashMap<String, String>();
        if(productId != null){
            map.put("productId", productId);
        }
        if(productIds != null){
            map.put("productIds", productIds);
        }
        if(countryId != null){
            map.put("countryId", countryId);
        }
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/product/get-product-shipping-template?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 访问服务端，取得购物车中商品的数量
     * @param app
     */
    public HttpGetEntity getShoppingCartQuantity(AppAllBuy app){
        // No parameters; builds the list-quantities URL, the same one getQuantityList builds.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/order/list-quantities?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得支付所需要的数据
     * @param orderId
     * @return
     */
    public HttpGetEntity getPlaceInfo(String orderId){
        // Sends orderId to the inline get-pay-info path on the main API host.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/order/get-pay-info?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * Sends orderNo, not orderId, to the completed-order pay info path on the payment host.
     */
    public HttpGetEntity getCompletedOrderPayInfo(String orderNo){
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNo", orderNo);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://pay.shop.example/getcompletedorderpayinfo?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 更改头像
     * @return
     */
    public HttpGetEntity getUpdateAvatar(){
        // No parameters; this builder only yields the update-avatar address with a trailing '?',
        // and carries no image data itself.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/update-avatar?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 通过CODE 号取得优惠券的信息
     * @param app
     * @param code
     * @return
     */
    public HttpGetEntity getCouponByCode(AppAllBuy app, String code){
        // Sends the coupon code as typed; characters such as '+' or ' ' are percent-encoded or
        // turned into '+' by URLEncoder.
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/coupon/get-coupon-by-code?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 上传评论图片
     **/
    public HttpGetEntity getUploadCommentImage(){
        // No parameters; yields the image-upload address with a trailing '?', carrying no file
        // data itself.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/fileupload/upload-image?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 通过国家ID 取得省份的列表
     * @param app
     * @param countryId
     * @return
     */
    public HttpGetEntity getProvinceList(AppAllBuy app, String countryId){
        // Sends countryId to list the provinces of that country; a null id is sent as countryId=.
        Map<String, String> map = new HashMap<String, String>();
        map.put("countryId", countryId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/logistics/list-provinces?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得国家列表
     * @param app
     */
    public HttpGetEntity getCountryList(AppAllBuy app){
        // No parameters; the country list URL ends in a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/logistics/list-countries?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * No parameters; the product style list URL ends in a bare '?'.
     */
    public HttpGetEntity getProductStyleList(AppAllBuy app){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/product/list-styles?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得用户类型列表
     * @param app
     * @return
     */
    public HttpGetEntity getUserStyleList(AppAllBuy app){
        // No parameters; this path is the user style list, separate from the product style path
        // above.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/list-styles?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取购物车数量
     * @param app
     * @return
     */
    public HttpGetEntity getQuantityList(AppAllBuy app){
        // Builds the same list-quantities URL as getShoppingCartQuantity.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/order/list-quantities?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 登陆方法
     * @param eamil
     * @param password
     */
    public HttpGetEntity getUserLogin(String eamil, String password){
        // Both values go into the query string of an https address after URL encoding, so a
        // password such as "a+b&c" arrives as a%2Bb%26c and is decoded back intact by the server.
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", eamil);
        map.put("password", password);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "https://api.shop.example/userlogin/login?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得用户基本信息
     * @return
     */
    public HttpGetEntity getUserInfo(){
        // No parameters; builds the same get-user-info URL as getNumbers.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/get-user-info?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得订单列表
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getOrderList(int pageNumber, int pageSize){
        // Paging pair only, for the order list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/order/list-orders?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * Returns the Urls address unchanged, with no '?' appended, unlike the builders that encode an
     * empty map.
     */
    public HttpGetEntity getCreditTypeList(){
        return new HttpGetEntity(Urls.getCreditTypeList());
    }
    
    /**
     * Like getCreditTypeList, wraps the Urls address as it is, without a query string.
     */
    public HttpGetEntity getMyCreditCardList(){
        return new HttpGetEntity(Urls.getMyCreditCardList());
    }
    
    /**
     * Sends orderId to Urls.getPayInfoV1(), the Urls-based counterpart of the inline get-pay-info
     * path in getPlaceInfo.
     */
    public HttpGetEntity getPayInfoV1(String orderId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map = replaceNull(map);
        String p = encodeParameters(map);
        return new HttpGetEntity(Urls.getPayInfoV1()+"?"+p);
    }
    
    /**
     * 
     * @param app
     * @param advertorialId
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public HttpGetEntity getAddAdvertorialCommentList(AppAllBuy app, String advertorialId, int pageNumber, int pageSize){
        // Pages through the comments of one advertorial; advertorialId is sent empty when null.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertorialId", advertorialId);
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/list-advertorial-comments?"+ params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param app
     * @param promotionId
     * @return
     */
    public HttpGetEntity getPromotionDeatail(AppAllBuy app, String promotionId){
        // Sends promotionId alone to the inline show-promotion path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("promotionId", promotionId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/promotion/show-promotion?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得感兴趣的标签
     * @param app
     * @return
     */
    public HttpGetEntity getInterestedCategory(AppAllBuy app){
        // No parameters; the address comes from Urls.getListInterestedCategories() followed by
        // '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getListInterestedCategories()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得通知的未读个数
     * @param app
     */
    public HttpGetEntity getNotificationUnreadNumber(AppAllBuy app){
        // No parameters; the unread-notice quantity URL ends in a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/message/get-unread-notice-quantity?" + p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取某商品可比较的商品列表
     * @param productId
     * @return
     */
    public HttpGetEntity getCompareProductList(String productId){
        // Sends productId to Urls.getCompareProductList().
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", productId);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getCompareProductList()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取一级分类列表
     * @return
     */
    public HttpGetEntity getCategoryList(){
        // No parameters; the home category path is the same one getCategoryListByProviderId uses.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/product/list-home-categories?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param providerId
     * @return
     */
    public HttpGetEntity getCategoryListByProviderId(String providerId){
        // Same home category path as getCategoryList, narrowed by providerId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = "http://api.shop.example/product/list-home-categories?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 获取当前用户地址
     * @return
     */
    public HttpGetEntity getDeliveryAddressList(){
        // No parameters; the delivery address list URL ends in a bare '?'.
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/list-delivery-addresses?" + params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 
     * @param orderId
     * @param payMethod
     * @param token
     * @param PayerID
     * @return
     */
    public HttpGetEntity getPaypalExpressConfirm(String orderId, String payMethod, String token, String PayerID){
        // Sends the four values under these exact keys, including the capitalised PayerID; any
        // null value is sent empty.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("payMethod", payMethod);
        map.put("token", token);
        map.put("PayerID", PayerID);
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getPaypalExpressConfirm()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    /**
     * 取得用户喜欢的商品列表
     * @param app
     * @param pageNumber
     * @param pageSize
     * @param followedUserId  别人的id
     * @return
     */
    public HttpGetEntity getWishList(AppAllBuy app, int pageNumber, int pageSize, String followedUserId){
        // followedUserId is always added, so a null id is sent as followedUserId= rather than
        // omitted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("followedUserId", followedUserId);
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/wishlist/list-wish-products?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
    }
    
    
    /******************************POST**********************************/
    /**
     * 创建订单
     **/
    public HttpPostEntity postCheckout(String items, String countryId, String userCouponId, String couponCode, String hasFlash){
        // items and hasFlash are always sent, a null becoming "", while countryId, userCouponId
        // and couponCode are added only when StringUtil.isNull returns false for them, so those
        // three keys may be absent from the posted map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("items", items);
        if(!StringUtil.isNull(countryId)){
            map.put("countryId", countryId);
        }        
        if(!StringUtil.isNull(userCouponId)){
            map.put("userCouponId", userCouponId);
        }
        if(!StringUtil.isNull(couponCode)){
            map.put("couponCode", couponCode);
        }
        map.put("hasFlash", hasFlash);
        map = replaceNull(map);
        // The map is stored unencoded; nothing in this class encodes post parameters, and the
        // entity keeps the same map object built here.
        HttpPostEntity entity = new HttpPostEntity(Urls.getCheckout(), map);
        return entity;
    }
    
    /**
     * 
     * @param orderId
     * @param shipAddress
     * @return
     */
    public HttpPostEntity postPaypalExpressFinish(String orderId, String shipAddress){
        // Sends orderId and shipAddress to Urls.getPaypalExpressFinish(); a null shipAddress is
        // posted as an empty string.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("shipAddress", shipAddress);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getPaypalExpressFinish(), map);
        return entity;
    }
    
    /**
     * 根据SKU ID删除购物车中的商品
     * @param skuId
     * @return
     */
    public HttpPostEntity postDeleteShoppingCart(String skuId){
        // Posts a single skuId to Urls.deleteItemFromShoppingCart().
        Map<String, String> map = new HashMap<String, String>();
        map.put("skuId", skuId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.deleteItemFromShoppingCart(), map);
        return entity;
    }
    
    /**
     * 订单过期时候提醒服务端
     * @param skuId
     * @param type
     * @param orderId
     * @return
     */
    public HttpPostEntity postLightDealTimeOut(String skuId, String type, String orderId){
        // skuId and type are always posted; orderId is added only when StringUtil.isNull returns
        // false for it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("skuId", skuId);
        map.put("type", type);
        if(!StringUtil.isNull(orderId)){
            map.put("orderId", orderId);
        }
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.timeOutLightingDeal(), map);
        return entity;
    }
    
    /**
     * Posts the item info and the two redirect addresses to Urls.startPaypalExpress(); hasFlash is
     * converted with String.valueOf, so the server receives the text true or false.
     */
    public HttpPostEntity postPaypalExpress(String itemInfo, String successUrl, String cancelUrl, boolean hasFlash){
        Map<String, String> map = new HashMap<String, String>();
        map.put("itemInfo", itemInfo);
        map.put("successUrl", successUrl);
        map.put("cancelUrl", cancelUrl);
        map.put("cancelUrl", cancelUrl);
        map.put("hasFlash", String.valueOf(hasFlash));
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.startPaypalExpress(), map);
        return entity;
    }
    
    /**
     * 闪购设置提醒信息
     * @param flashId
     * @return
     */
    public HttpPostEntity postLightDealSetNotification(String flashId){
        // Posts flashId to Urls.setNotificationLightingDeal().
        Map<String, String> map = new HashMap<String, String>();
        map.put("flashId", flashId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.setNotificationLightingDeal(), map);
        return entity;
    }
    
    /**
     * 取消提醒信息
     * @param flashId
     * @return
     */
    public HttpPostEntity postLightDealCancelNotification(String flashId){
        // Same single flashId as postLightDealSetNotification, posted to the cancel address
        // instead.
        Map<String, String> map = new HashMap<String, String>();
        map.put("flashId", flashId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.cancelNotificationLightingDeal(), map);
        return entity;
    }
    
    /**
     * 删除地址
     * @param addressId
     * @return
     */
    public HttpPostEntity postDeleteDefaultAddress(String addressId){
        // Posts addressId to the inline delete-address path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("addressId", addressId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/delete-address", map);
        return entity;
    }
    
    
    /**
     * Posts addressId to the inline set-default-address path, the same key
     * postDeleteDefaultAddress uses.
     */
    public HttpPostEntity postSetDefaultAddress(AppAllBuy app, String addressId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("addressId", addressId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/set-default-address", map);
        return entity;
    }
    
    /**
     * Posts orderId together with a refundReasonId; either one is sent empty when null.
     */
    public HttpPostEntity postAskForRefound(AppAllBuy app, String orderId, String refundReasonId){
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("refundReasonId", refundReasonId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/order/refund", map);
        return entity;
    }
    
    /**
     * Posts orderId with the success and cancel addresses to Urls.getPaypalExpressInit().
     */
    public HttpPostEntity postInitPaypalExpress(String orderId, String successUrl, String cancelUrl){
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("successUrl", successUrl);
        map.put("cancelUrl", cancelUrl);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getPaypalExpressInit(), map);
        return entity;
    }
    
    /**
     * 取消订单
     * @param app
     * @param orderId
     * @return
     */
    public HttpPostEntity postCancelOrder(AppAllBuy app, String orderId){
        // Posts orderId to the inline cancel-order path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/order/cancel-order", map);
        return entity;
    }
    
    /**
     * Posts only the email to the inline reset-password path.
     */
    public HttpPostEntity postResetPassword(String email){
        Map<String, String> map = new HashMap<String, String>();
        map.put("email", email);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/userlogin/reset-password", map);
        return entity;
    }

    /**
     * 确认收货
     * @param orderId
     * @return
     */
    public HttpPostEntity postConfirm(String orderId){
        // Posts orderId to the inline receipt-confirm path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/order/receipt-confirm", map);
        return entity;
    }
    
    /**
     * 添加收藏夹
     * @param app
     * @param productId
     * @return
     */
    public HttpPostEntity postAddToWishList(AppAllBuy app, String productId){
        // Posts one productId to add it to the wish list.
        Map<String, String> map = new HashMap<String, String>();
        map.put("productId", productId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/wishlist/add-to-wish-list", map);
        return entity;
    }
    
    /**
     * 移除收藏夹中商品
     * @param app
     * @param productIds
     * @return
     */
    public HttpPostEntity postRemoveWishList(AppAllBuy app, String productIds){
        // productIds is a single string posted as it is; any joining of several ids is left to the
        // caller.
        Map<String, String> map = new HashMap<String, String>();
        map.put("productIds", productIds);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/wishlist/remove-products", map);
        return entity;
    }
    
    /**
     * 增加广告的评论
     * @param app
     * @param advertorialId
     * @param toCommentId
     * @param toUserId
     * @param content
     * @return
     */
    public HttpPostEntity postAddAdvertorialComment(AppAllBuy app, String advertorialId, String toCommentId, String toUserId, String content){
        // advertorialId, toUserId and content are always posted, toUserType is always the literal
        // "user", and toCommentId is added only when StringUtil.isNull returns false for it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertorialId", advertorialId);
        /** 被评论评论ID*/
        if(!StringUtil.isNull(toCommentId)){
            map.put("toCommentId", toCommentId);
        }
        /** 被评论用户ID */
        map.put("toUserId", toUserId);
        map.put("toUserType", "user");
        /** 留言内容 */
        map.put("content", content);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/promotion/add-advertorial-comment", map);
        return entity;
    }
    
    /**
     * 喜欢广告
     * @param app
     * @param advertorialId
     * @return
     */
    public HttpPostEntity postLikeAdvertorial(AppAllBuy app, String advertorialId){
        // Posts advertorialId to the inline like-advertorial path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertorialId", advertorialId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/promotion/like-advertorial", map);
        return entity;
    }
    
    /**
     * 取消喜欢
     * @param app
     * @param advertorialId
     * @return
     */
    public HttpPostEntity postUnlikeAdvertorial(AppAllBuy app, String advertorialId){
        // Posts the same advertorialId key to the unlike path, the counterpart of
        // postLikeAdvertorial.
        Map<String, String> map = new HashMap<String, String>();
        map.put("advertorialId", advertorialId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/promotion/unlike-advertorial", map);
        return entity;
    }
    
    /**
     * Posts the id and type of the user to follow; both keys are always sent.
     */
    public HttpPostEntity postFollowAdvertorial(String beFollowedUserId, String beFollowedUserType){
        Map<String, String> map = new HashMap<String, String>();
        map.put("beFollowedUserId", beFollowedUserId);
        map.put("beFollowedUserType", beFollowedUserType);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/follow/follow", map);
        return entity;
    }    
    
    /**
     * Same two keys as postFollowAdvertorial, posted to the unfollow path.
     */
    public HttpPostEntity postUnFollowAdvertorial(String beFollowedUserId, String beFollowedUserType){
        Map<String, String> map = new HashMap<String, String>();
        map.put("beFollowedUserId", beFollowedUserId);
        map.put("beFollowedUserType", beFollowedUserType);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/follow/unfollow", map);
        return entity;
    }    
    
    
    /**
     * 普通用户注册接口
     * @param firstName
     * @param lastName
     * @param email
     * @param password
     * @return
     */
    public HttpPostEntity postRegister(String firstName, String lastName, String email, String password){
        // All four fields are posted to an https address; any null field is sent as "".
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstName", firstName);
        map.put("lastName", lastName);
        map.put("email", email);
        map.put("password", password);        
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("https://api.shop.example/userlogin/regist", map);
        return entity;
    }
    
    /**
     * 设置第三方快递
     * @param orderId
     * @param thirdPartId
     * @return
     */
    public HttpPostEntity RelateExpressOrder(String orderId, String thirdPartId){
        // Posts orderId and thirdPartId to Urls.getRelateExpressOrder().
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("thirdPartId", thirdPartId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getRelateExpressOrder(), map);
        return entity;
    }
    
    /**
     * 闪购商品加入一个
     * @param skuId
     * @return
     */
    public HttpPostEntity postAddFlashItem(String skuId){
        // The argument named skuId is posted under the key flashId, the same key the flash
        // notification builders use.
        Map<String, String> map = new HashMap<String, String>();
        map.put("flashId", skuId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.addFalshItem(), map);
        return entity;
    }
    
    /**
     * 增加一个
     * @param skuId
     * @param quantity
     * @return
     */
    public HttpPostEntity postAddToShoppingCart(String skuId, String quantity){ 
        // quantity is passed in as text and posted as it is, together with skuId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("skuId", skuId);
        map.put("quantity", quantity);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.addItemToShoppingCart(), map);
        return entity;
    }
    
    /**
     * 第三方的登陆
     * @param thirdPartId
     * @param firstName
     * @param lastName
     * @param gender
     * @param avatarLink
     * @param email
     * @param source
     */
    public HttpPostEntity postThridPartLogin(String thirdPartId, String firstName, String lastName, 
            String gender, String avatarLink, String email, int source){
        // The int source is converted to decimal text; all seven keys are always posted, with
        // nulls sent as "".
        Map<String, String> map = new HashMap<String, String>();
        map.put("thirdPartId", thirdPartId);
        map.put("firstName", firstName);
        map.put("lastName", lastName);
        map.put("gender", gender);
        map.put("avatarLink", avatarLink);
        map.put("email", email);
        map.put("source", String.valueOf(source));
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/userlogin/third-part-login", map);
        return entity;
    }
    
    /**
     * 第三方登陆后把F.B的爱好发给服务端
     * @param app
     * @return
     */
    public HttpPostEntity postUserFacebookLikes(AppAllBuy app, String fbLikes){
        // Posts the fbLikes string as it is to the inline save-fb-likes path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("fbLikes", fbLikes);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/save-fb-likes", map);
        return entity;
    }
    
    /**
     * Posts only gender and birthday to the same update-user-profile path as the four-argument
     * overload, so firstName and lastName are absent from this request.
     */
    public HttpPostEntity postUpdateUserProfile(String gender, String birthday){
        Map<String, String> map = new HashMap<String, String>();
        map.put("gender", gender);
        map.put("birthday", birthday);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/update-user-profile", map);
        return entity;
    }
    
    /**
     * 更改用户资料
     * @param firstName
     * @param lastName
     * @param gender
     * @param birthday
     * @return
     */
    public HttpPostEntity postUpdateUserProfile(String firstName, String lastName, String gender, String birthday){
        // Posts all four profile fields; a null field is sent as "", not omitted.
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstName", firstName);
        map.put("lastName", lastName);
        map.put("gender", gender);
        map.put("birthday", birthday);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/update-user-profile", map);
        return entity;
    }
    
    /**
     * 用户种类的上传
     * @param app
     * @param styles
     * @return
     */
    public HttpPostEntity postUpdateUserStyle(AppAllBuy app, String styles){
        // Posts the styles string as it is to the inline update-styles path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("styles", styles);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/update-styles", map);
        return entity;
    }
    
    /**
     * 取得Paypal的token
     * @param app
     * @param payMethod
     * @param successUrl
     * @param cancelUrl
     * @param orderJson
     * @return
     */
    public HttpPostEntity postPaypalToken(AppAllBuy app, String payMethod, String successUrl, String cancelUrl, String orderJson){
        // Posts the pay method, both redirect addresses and the order JSON to the payment host's
        // init-checkout path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("payMethod", payMethod);
        map.put("successUrl", successUrl);
        map.put("cancelUrl", cancelUrl);
        map.put("orderJson", orderJson);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://pay.shop.example/initcheckout", map);
        return entity;
    }
    
    /**
     * 修改地址
     * @param app
     * @param addressId
     * @param countryId
     * @param provinceId
     * @param province
     * @param city
     * @param address
     * @param recipients
     * @param mobile
     * @param telephone
     * @param postcode
     * @param defaultAddress
     * @return
     */
    public HttpPostEntity postUpdateAddress(AppAllBuy app, String addressId, String countryId, 
            String provinceId, String province, String city, String address, String recipients, String mobile, String telephone, 
            String postcode, String defaultAddress){
        // provinceId and province are added only when non-null, so either may be missing from the
        // posted map; every other field is always posted, with nulls turned into "" by
        // replaceNull.
        Map<String, String> map = new HashMap<String, String>();
        map.put("addressId", addressId);
        map.put("countryId", countryId);
        if(provinceId != null){
            map.put("provinceId", provinceId);
        }
        if(province != null){
            map.put("province", province);            
        }
        map.put("city", city);
        map.put("address", address);
        map.put("recipients", recipients);
        map.put("mobile", mobile);
        map.put("telephone", telephone);
        map.put("postcode", postcode);
        map.put("defaultAddress", defaultAddress);        
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/update-address", map);
        return entity;
    }
    
    /**
     * Posts the chosen currency to Urls.getSwitchCurrency().
     */
    public HttpPostEntity postSwitchCurrency(String currency){
        Map<String, String> map = new HashMap<String, String>();
        map.put("currency", currency);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getSwitchCurrency(), map);
        return entity;
    }
    
    /**
     * Posts an empty map to Urls.getLogout().
     */
    public HttpPostEntity postLogout(){
        Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getLogout(), map);
        return entity;
    }
    
    /**
     * 更新订单的地址
     * @param app
     * @param orderId
     * @param deliveryId
     * @return
     */
    public HttpPostEntity postUpdateOrderAddress(AppAllBuy app, String orderId, String deliveryId){
        // Posts orderId and deliveryId to Urls.getUpdateOrderDeliveryAddress().
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderId", orderId);
        map.put("deliveryId", deliveryId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity(Urls.getUpdateOrderDeliveryAddress(), map);
        return entity;
    }
    
    /**
     * 添加用户地址
     * @param app
     * @param countryId
     * @param provinceId
     * @param province
     * @param city
     * @param address
     * @param recipients
     * @param mobile
     * @param telephone
     * @param postcode
     * @param defaultAddress
     * @return
     */
    public HttpPostEntity postAddDeliveryAddress(AppAllBuy app, String countryId, 
            String provinceId, String province, String city, String address, String recipients, String mobile, String telephone, 
            String postcode, String defaultAddress){
        // Same field rules as postUpdateAddress, minus addressId: provinceId and province are
        // posted only when non-null, and the rest always.
        Map<String, String> map = new HashMap<String, String>();
        map.put("countryId", countryId);
        if(provinceId != null){
            map.put("provinceId", provinceId);
        }
        if(province != null){
            map.put("province", province);            
        }
        map.put("city", city);
        map.put("address", address);
        map.put("recipients", recipients);
        map.put("mobile", mobile);
        map.put("telephone", telephone);
        map.put("postcode", postcode);
        map.put("defaultAddress", defaultAddress);        
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/add-delivery-address", map);
        return entity;
    }
    
    /**
     * 创建订单
     * @param deliveryId
     * @param itemInfo
     * @param couponId
     * @param couponValue
     * @param hasFlash
     * @return
     */
    public HttpPostEntity postPlaceOrder(String deliveryId, String itemInfo, String couponId, String couponValue, boolean hasFlash){
        // deliveryId, itemInfo and hasFlash are always posted, hasFlash as the text true or false,
        // while couponId and couponValue are added only when StringUtil.isNull returns false for
        // them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("deliveryId", deliveryId);
        map.put("itemInfo", itemInfo);
        if(!StringUtil.isNull(couponId)){
            map.put("couponId", couponId);
        }        
        if(!StringUtil.isNull(couponValue)){
            map.put("couponValue", couponValue);
        }
        map.put("hasFlash", String.valueOf(hasFlash));
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/order/place-order", map);
        return entity;
    }
    
    /**
     * 付款成功
     **/
    public HttpPostEntity postPaySuccess(String sessionId, String userId, String orderNo, String amount){
        // Posts the four payment values to an https path on the payment host; a null value is sent
        // as "".
        Map<String, String> map = new HashMap<String, String>();
        map.put("sessionId", sessionId);
        map.put("userId", userId);
        map.put("orderNo", orderNo);
        map.put("amount", amount);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("https://pay.shop.example/doMobileCheckOut", map);
        return entity;
    }
    
    /**
     * Posts userId, content and source to the payment host's log path; all three keys are always
     * present.
     */
    public HttpPostEntity postPayErrorLog(String userId, String content, String source){
    	Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("content", content);
        map.put("source", source);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://pay.shop.example/logPayFailRecord", map);
        return entity;
    }
    
    
    /**
     * 关注商家
     * @param app
     * @param providerId
     * @return
     */
    public HttpPostEntity postAddFollowProvider(AppAllBuy app, String providerId){
        // Posts providerId to the inline add-followed-provider path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/add-followed-provider", map);
        return entity;
    }
    
    /**
     * 删除关注的商家
     * @param app
     * @param providerId
     * @return
     */
    public HttpPostEntity postDeleteFollowProvider(AppAllBuy app, String providerId){
        // Same providerId key as postAddFollowProvider, posted to the delete path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("providerId", providerId);
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/user/delete-followed-provider", map);
        return entity;
    }
    
    /**
     * 上传评论
     **/
    public HttpPostEntity postComment(String skuId, String title, String overall, String overallScore, String imageIds){
        // The argument named skuId is posted under the key orderItemId, and imageIds is added only
        // when StringUtil.isNull returns false for it.
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderItemId", skuId);
        map.put("title", title);
        map.put("overall", overall);
        map.put("overallScore", overallScore);
        if(!StringUtil.isNull(imageIds)){
            map.put("imageIds", imageIds);
        }
        map = replaceNull(map);
        HttpPostEntity entity = new HttpPostEntity("http://api.shop.example/product/comment/add", map);
        return entity;
    }

    /**
     * 取得Message列表
     * @param app
     * @param pageNumber
     * @param pageSize
     * @return
     */
	public HttpGetEntity getNotificationList(AppAllBuy app, int pageNumber,
			int pageSize) {
		// Paging pair only, for the unexpired notice list.
		Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/message/list-unexpired-notices?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
		return entity;
	}
	
	/**
	 * 获取关注商家信息列表
	 * @param app
	 * @return
	 */
	public HttpGetEntity getProviderFollowedList(AppAllBuy app,int pageNumber,int pageSize){
		// Paging pair only, for the list of followed providers.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
		map=replaceNull(map);
		String params = encodeParameters(map);
        String url = "http://api.shop.example/user/list-followed-providers?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
		return entity;
	}
	/**
	 * 获取关注人以及粉丝的信息
	 * @param app
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 */
	public HttpGetEntity getFollowList(AppAllBuy app, int pageNumber,
			int pageSize) {
		// Paging pair only, for the list of follows.
		Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/follow/list-follows?"+params;
        HttpGetEntity entity = new HttpGetEntity(url);
		return entity;
	}
	/**
	 * 获取关注人以及粉丝的数量信息
	 * @return
	 */
	public HttpGetEntity getNumbers(){
	    // No parameters; builds the same get-user-info URL as getUserInfo.
	    Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String params = encodeParameters(map);
        String url = "http://api.shop.example/user/get-user-info?"+params;
        HttpGetEntity entity=new HttpGetEntity(url);
        return entity;
	}
	
	/**
	 * 获取喜欢的预告个数
	 * @return
	 */
	public HttpGetEntity getCountLikeAdvertorial(){
	    // No parameters; the address comes from Urls.getCountLikeAdvertorial() followed by '?'.
	    Map<String, String> map = new HashMap<String, String>();
        map = replaceNull(map);
        String p = encodeParameters(map);
        String url = Urls.getCountLikeAdvertorial()+"?"+p;
        HttpGetEntity entity = new HttpGetEntity(url);
        return entity;
	}
	
	/**
	 * 设置消息已读 
	 * @param app
	 * @param noticeId
	 * @return
	 */
	public HttpPostEntity postReadNotice(AppAllBuy app, String noticeId){
		// Posts noticeId to the inline read-notice path.
		Map<String, String> map = new HashMap<String, String>();
        map.put("noticeId", noticeId);
        map = replaceNull(map);
        HttpPostEntity entity=new HttpPostEntity("http://api.shop.example/message/read-notice",map);
        return entity;
	}
	/**
	 * 消息删除
	 * @param app
	 * @param map
	 * @return
	 */
	public HttpPostEntity postDelete(AppAllBuy app,Map<String, String> map){
		// The map is supplied by the caller: a null map is replaced by an empty one, and a
		// non-null map has its null values turned into "" in place before being stored.
		HttpPostEntity entity=new HttpPostEntity("http://api.shop.example/message/delete-notices",replaceNull(map));
		return entity;
	}
	

	public HttpPostEntity postRegisterDevice(AppAllBuy app) {

		// The empty map is handed straight to the entity without replaceNull; with no entries
		// there would be nothing to replace.
		Map<String, String> map = new HashMap<String, String>();
		HttpPostEntity entity=new HttpPostEntity("http://api.shop.example/userlogin/register-device",map);
		return entity;
	}
	/**
	 * 提交多PAY
	 * 
	 */
    public HttpPostEntity postSubmitEasyPay(Map<String, String> map){
        // Like postDelete, the caller's map is normalised in place by replaceNull, or replaced by
        // an empty one when null, and then posted to Urls.submitEasyPay().
        HttpPostEntity entity=new HttpPostEntity(Urls.submitEasyPay(),replaceNull(map));
        return entity;
    }
    
	/**
	 * Holds one fully built GET address whose query, if any, is already encoded; setUrl replaces
	 * it wholesale.
	 */
	public static class HttpGetEntity {
        private String url;
        
        public HttpGetEntity(String url){
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
    
    /**
     * Pairs a POST address with its parameter map. The map is kept by reference, so later changes
     * to the map a builder passed in show through getParams.
     */
    public static class HttpPostEntity {
        private Map<String, String> params;
        private String url;
        
        public HttpPostEntity(String url, Map<String, String> params){
            this.url = url;
            this.params = params;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }
    }
}
