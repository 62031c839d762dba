/*
 * Holds a payment order parsed from a JSON response. The notify value sits at the top level, and
 * every order field is read from the nested "order" object. Missing keys inside "order" take the
 * org.json defaults: empty strings for text, 0 for numbers and NaN for payRate. All fields can be
 * changed through the setters after fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public  class  PayOrder implements Serializable{
	private static final long serialVersionUID = -3304031732224209321L;

	private String name;//描述
    private int id;      //内部订单唯一ID(OID)
    private long createTime;//创建时间
    private int status = 0;//0未完成,1完成,2未完成
    private String uid; //AppUID 客户端使用者编码
    private String appId;//业务应用的ID
    private int xcoin;  //恒星资源编码
    private int payType;    //支付类型
    private String productId; //支付产品编码
    private double payRate;  //产品汇率
    private int rmb; //成本金额（人民币 分）
    private int income;
    private long modifyTime;
    private int xcid; //Xcoin 账户编码
    private String xsn;//恒星交易流水n
    private String paysn;//外部支付交易流水
    private String subPayType;
    private int amount;// 金额金额（Xcoin）
    private String nofifyUrl;
    
    /**
     * Expects an "order" object. Its values overwrite every order field, so calling fillThis twice
     * keeps only the last response.
     */
    public void fillThis(JSONObject json){
    	
    	// Read from the outer object; if the key is absent this is an empty string.
    	nofifyUrl = json.optString("notify");
    	
    	JSONObject orderJson = json.optJSONObject("order");
    	
    	this.name=orderJson.optString("name");
    	// optInt narrows larger numbers to int, so id and xcid cannot hold values beyond the int
    	// range.
    	this.id=orderJson.optInt("id");
    	this.createTime=orderJson.optLong("createTime");
    	// status keeps its initial 0 only until fillThis runs; a missing key also gives 0.
    	this.status=orderJson.optInt("status");
    	this.uid=orderJson.optString("uid");
    	this.appId=orderJson.optString("appId");
    	this.xcoin=orderJson.optInt("xcoin");
    	this.payType=orderJson.optInt("payType");
    	this.productId=orderJson.optString("productId");
    	// optDouble returns NaN, not 0, when payRate is missing, so any comparison with it is
    	// false.
    	this.payRate=orderJson.optDouble("payRate");
    	this.rmb=orderJson.optInt("rmb");
    	this.income=orderJson.optInt("income");
    	this.modifyTime=orderJson.optLong("modifyTime");
    	this.xcid=orderJson.optInt("xcid");
    	this.xsn=orderJson.optString("xsn");
    	this.paysn=orderJson.optString("paysn");
    	this.subPayType=orderJson.optString("subPayType");
    	// The amount is read from the key "ammout", so the JSON must use that spelling for the
    	// value to arrive; otherwise it is 0.
    	this.amount=orderJson.optInt("ammout");
    	
    	
    }
    
	 
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public int getXcoin() {
		return xcoin;
	}
	public void setXcoin(int xcoin) {
		this.xcoin = xcoin;
	}
	public int getPayType() {
		return payType;
	}
	public void setPayType(int payType) {
		this.payType = payType;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public double getPayRate() {
		return payRate;
	}
	public void setPayRate(double payRate) {
		this.payRate = payRate;
	}
	public int getRmb() {
		return rmb;
	}
	public void setRmb(int rmb) {
		this.rmb = rmb;
	}
	public int getIncome() {
		return income;
	}
	public void setIncome(int income) {
		this.income = income;
	}
	public long getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
	public int getXcid() {
		return xcid;
	}
	public void setXcid(int xcid) {
		this.xcid = xcid;
	}
	public String getXsn() {
		return xsn;
	}
	public void setXsn(String xsn) {
		this.xsn = xsn;
	}
	public String getPaysn() {
		return paysn;
	}
	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}
	public String getSubPayType() {
		return subPayType;
	}
	public void setSubPayType(String subPayType) {
		this.subPayType = subPayType;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getNofifyUrl() {
		return nofifyUrl;
	}
	public void setNofifyUrl(String nofifyUrl) {
		this.nofifyUrl = nofifyUrl;
	}
}
