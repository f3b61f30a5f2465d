/*
 * Sets up process-wide libraries once, in this order: xUtils, Region with this context, the image
 * loader with its default configuration, then shared display options that cache in memory and on
 * disk, and the SDK last.
 */
package com.dalrizo.yiku;

import android.app.Application;

import com.dalrizo.db.Region;
import com.dalrizo.util.Appconfig;
import com.lzy.sdk.SDKManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.xutils.x;

/**
 * 应用入口：在任何界面之前初始化 xUtils、图片加载和回拨 SDK
 */
public class YikuApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		Region.install(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Appconfig.displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		SDKManager.init(this);
	}
}
