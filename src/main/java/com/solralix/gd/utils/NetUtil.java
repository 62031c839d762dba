/*
 * Reports the device's network state through a lazily created singleton that holds the application
 * context. checkNetwork tells whether a network is usable, getNetState returns a label, and
 * getNetwork returns the raw type name. The static isWifi and is3G helpers compare getNetState
 * labels.
 */
package com.solralix.gd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.solralix.gd.SolraLixDragonApp;

public class NetUtil {

	private Context context;
	private static NetUtil instance;
	private NetUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取网络状态
	 * @return 网络已经正常接入
	 */
	public boolean checkNetwork(){
		boolean netState = false;
	    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // With no active network the result stays false.
	    if(conMan.getActiveNetworkInfo() != null){
	    	netState = conMan.getActiveNetworkInfo().isAvailable();
	    }
	    return netState;
	}
	
	/** 
     * 获取网络类型
     * @return "none", "2g", "3g" for mobile networks, otherwise the network type name */
    public String getNetState() {  
        String type = "none";  
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
        if(conMan.getActiveNetworkInfo()==null){
        	type = "none";
        }else{
        	type = conMan.getActiveNetworkInfo()
			.getTypeName();
        	// Mobile connections are relabelled by subtype. Non-mobile types are returned as
        	// reported by the system, such as "WIFI".
        	if(type!=null&&type.equalsIgnoreCase("mobile")){
        		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE) ;
        	    int netType = mTelephonyMgr.getNetworkType() ;
        	    switch(netType){       	        	 
        	    case TelephonyManager.NETWORK_TYPE_1xRTT: 
        	    case TelephonyManager.NETWORK_TYPE_GPRS: 
        	    case TelephonyManager.NETWORK_TYPE_CDMA: 
        	    case TelephonyManager.NETWORK_TYPE_EDGE: 
        	          type = "2g" ;
        	          break ;  
        	     // Every mobile subtype other than the four listed, including newer ones, is
        	     // reported as "3g".
        	     default :  
        	         type = "3g" ;                   
        	    }
        	}
        }
        return type;
    }  
    
    /** Check whether we are using wifi network */
    public static boolean isWifi(Context ctx) {
    	String type = getInstance(ctx).getNetState();
        return type.equalsIgnoreCase("wifi") || type.equalsIgnoreCase("wi-fi");
    }
    /** Check whether we are using 3g network */
    public static boolean is3G(Context ctx) {
    	// This is true for any mobile network outside the four 2G subtypes.
    	String type = getInstance(ctx).getNetState();
        return type.equalsIgnoreCase("3g");
    }
    
    /**
     * The first call builds the instance from SolraLixDragonApp.app, and the context argument is
     * not used. Later calls return that same instance.
     */
    public static NetUtil getInstance(Context context){
    	if(instance == null){
    		instance = new NetUtil(SolraLixDragonApp.app);
    	}
    	return instance;
    }

    /** 获取网络类型名称 */
    public String getNetwork(){
    	// With no active network this returns an empty string, whereas getNetState returns "none".
    	String network = "";
    	ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if(conMan.getActiveNetworkInfo() != null){
    		network = conMan.getActiveNetworkInfo().getTypeName();
    	}
    	return network;
    }

		
}
