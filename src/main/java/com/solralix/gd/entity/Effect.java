/*
 * Describes selectable effects. Each Effect carries an id, a name, button image ids and lists of
 * video, audio and ending assets, from which one entry is picked at random on request. The static
 * list supportEffects holds the supported effects, and init must run before any static lookup. Its
 * last entry serves both as the normal effect and as the fallback for ids that are not found.
 */
package com.solralix.gd.entity;

import android.content.Context;

import java.io.Serializable;

public class Effect implements Serializable {
	private static final long serialVersionUID = 45009866L;
	public static final int EFFECT_NORMAL = -1;									//默认
	public static final String EFFECTNAME_AVATAR = "avatar" ;				//卡通选择分类
	public static final int EFFECT_AVATAR = 0;									//卡通选择分类
	public static final String EFFECTNAME_HORROR = "horror";					//诡异|阿拉伯
	public static final int EFFECT_HORROR = 1;									//诡异|阿拉伯
	public static final String EFFECTNAME_BABY = "baby";						//宝宝秀
	public static final int EFFECT_BABY = 2;									//宝宝秀
	public static final String EFFECTNAME_FAST = "fast";						//快动作
	public static final int EFFECT_FAST = 3;									//快动作
	public static final String EFFECTNAME_OLD = "old";							//八十年代
	public static final int EFFECT_OLD = 4;										//八十年代
	public static final String EFFECTNAME_CHAPLIN = "chaplin";					//卓别林
	public static final int EFFECT_CHAPLIN = 5;									//卓别林
	public static final int EFFECT_CHRISTSNOW = 6;								//寒冬雪飞
	public static final int EFFECT_CHRIST = 7;									//圣诞

	public int imgID; 					//主程序button图片
	public int selimgID; 				//主程序button图片按下去
	public int shutterimgID;			//无声档button图片
	public java.util.ArrayList <EffectAsset> videodata = null; 	//资源文件名列表
	public java.util.ArrayList <EffectAsset> audiodata = null;	//音效资源列表
	public java.util.ArrayList <EffectAsset> ending = null;		//片尾资源
	public String analyticLabel = "";
	
	/**
	 * A non-static inner class, so an asset can only be created through an Effect instance, as the
	 * add methods do.
	 */
	public class EffectAsset {
		
		public String name;
		public int size;
		
		EffectAsset(String name1, int size1) {
			name = name1;
			size = size1;
		}
		
	}

	public int effID = -1; 	//效果编号
	public String effName;	//效果名称
	/**
	 * Shared by all instances; it stays null until init is called, so the static getters throw
	 * before that.
	 */
	public static java.util.ArrayList <Effect> supportEffects = null;  //目前支持效果列表
	
	public static void init(){
		supportEffects = new java.util.ArrayList<Effect>();
	}

	public static int getSupportEffectNum(){
		return supportEffects.size();
	}
	
	/**
	 * Returns the last element, which is the same slot getIndex falls back to.
	 */
	public static Effect getNormal(){
		return supportEffects.get(supportEffects.size()-1);
	}
	public static Effect getAvatar(){
		return supportEffects.get(0);
	}

	/**
	 * Linear search by effect id that returns the position. With three effects and an id that none
	 * of them has, the result is 2, the index of the normal entry.
	 */
	public static int getIndex(int effect){
	    int def = supportEffects.size() - 1;
		for (int i=0; i < supportEffects.size(); i++) {
            if (supportEffects.get(i).getEffID() == effect) {
                def = i;
                break;
            }
        }
		return def;
	}
	
	public void setEffID(int effID) {
		this.effID = effID;
	}

	public int getEffID() {
		return effID;
	}

	public void setEffName(String effName) {
		this.effName = effName;
	}

	public String getEffName() {
		return effName;
	}
	
	public void addVideodata(String name, int size ){
		if(null == videodata){
			videodata = new java.util.ArrayList <EffectAsset>();
		}
		
		videodata.add(new EffectAsset(name, size));
	}
	
	/**
	 * Returns null when no video asset has been added; otherwise any entry may come back on each
	 * call.
	 */
	public EffectAsset getVideoAsset(){
		if(null == videodata){
			return null;
		}
		
		int ind = getRandomIndex(videodata.size());
		return videodata.get(ind);	
	}
	
	
	/**
	 * The numeric name is stored with an "a" prefix, so 7 becomes "a7".
	 */
	public void addAudiodata(int name, int size ){
		if(null == audiodata){
			audiodata = new java.util.ArrayList <EffectAsset>();
		}
		
		audiodata.add(new EffectAsset("a"+name, size));
	}
	
	public EffectAsset getAudioAsset(){
		if(null == audiodata){
			return null;
		}
		
		int ind = getRandomIndex(audiodata.size());
		return audiodata.get(ind);	
	}
	
	public void addEnding(String name, int size ){
		if(null == ending){
			ending = new java.util.ArrayList <EffectAsset>();
		}
		
		ending.add(new EffectAsset(name, size));
	}
	
	public EffectAsset getEndingAsset(){
		if(null == ending){
			return null;
		}
		
		int ind = getRandomIndex(ending.size());
		return ending.get(ind);	
	}
	
	/**
	 * Math.random is in [0,1), so for size 4 the product lies in [0,4) and the cast gives 0 to 3.
	 * The guard maps anything outside that range to size-1. For size 0 the cast gives 0, which
	 * exceeds -1, so the result is -1.
	 */
	static int getRandomIndex(int size){
		int ret = (int)(Math.random()*size);
		
		if(ret > (size-1) || ret < 0)
		{
			return size -1;
		}
		else
		{
			return ret;
		}
	}
	
	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	public int getImgID() {
		return imgID;
	}

	public void setSelimgID(int selimgID) {
		this.selimgID = selimgID;
	}

	public int getSelimgID() {
		return selimgID;
	}

	public void setShutterimgID(int shutterimgID) {
		this.shutterimgID = shutterimgID;
	}

	public int getShutterimgID() {
		return shutterimgID;
	}
	
	public void setAnalyticLabel(String s){
		this.analyticLabel = s;
	}
	
	public void sendAnalytic(Context context){
	}
}
