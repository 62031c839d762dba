/*
 * Shows a screen with the app name and version, a contact email, an optional group number and a QR
 * code image that Picasso loads into an ImageView. The boolean intent extra "isMain" picks which
 * image source is loaded, and the international build hides the group number.
 */
package com.solralix.gd;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.squareup.picasso.Picasso;

public class TwoDimensionCodeActivity extends AnalyticBaseActivity {

	TextView appName, qqEmail , qqNum;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setRequestedOrientation(getResources().getConfiguration().ORIENTATION_PORTRAIT);
        setContentView(R.layout.qr_code);

        // A missing extra reads as false, so the non-main image source is loaded by default.
        boolean isMain = getIntent().getBooleanExtra("isMain", false);

        appName = (TextView)findViewById(R.id.app_name);
		// When getVersionName returns null, string concatenation renders it as "null" after the
		// dash.
		appName.setText(SolraLixDragonApp.app.getString(R.string.app_name) + "-" + getVersionName());
		
        qqEmail = (TextView)findViewById(R.id.qq_email);
        qqEmail.setText(getString(R.string.custom_email) + getString(R.string.custom_email_address));
        
        TextView qqnum = (TextView)findViewById(R.id.qq_num);

        // International builds hide the group-number line entirely instead of filling it.
        if(SolraLixDragonApp.internationalVersion){
        	
        	qqnum.setVisibility(View.GONE);
        	
        }else{
        	qqnum.setText(getString(R.string.custom_Qqun) + getString(R.string.custom_QQ));
        }
        
        ImageView imageView = (ImageView)findViewById(R.id.qrcode);
        // Both branches set the same tag; only the source handed to Picasso differs.
        if(isMain){
        	imageView.setTag(SolraLixDragonApp.qrcode);
            Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.mainQrocde).into(imageView);
        }else{
        	imageView.setTag(SolraLixDragonApp.qrcode);
            Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.qrcode).into(imageView);
        }
    }
    
	/** 
     * 获取当前应用程序的版本号。 
     */  
    private String getVersionName()   
    {   
        // Reads the version name of this app's own package; on NameNotFoundException the trace is
        // printed and null is returned.
        PackageManager packageManager = getPackageManager();   
        String version = null;
        try {   
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);   
            version = packInfo.versionName;   
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;   
    }   

}
