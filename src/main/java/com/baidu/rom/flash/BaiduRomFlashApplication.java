package com.baidu.rom.flash;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.baidu.mobstat.StatService;
import com.baidu.rom.flash.ubc.NetworkChangeReceiver;
import com.baidu.rom.flash.utils.ChannelManager;
import com.baidu.rom.flash.utils.LogUtil;

public class BaiduRomFlashApplication extends Application{
	private static final String className = BaiduRomFlashApplication.class.getName();

	@Override
	public void onCreate() {
		// The channel is passed to StatService before the base onCreate runs, so it is already set
		// when the rest of startup begins.
		String channelId = ChannelManager.getInstance(this).getChannel();
		LogUtil.logVerbose(className, "channel : " + channelId);
		StatService.setAppChannel(channelId);
		
		super.onCreate();
		// reports kept offline are sent again when the network comes back, as long as the app runs
		registerReceiver(new NetworkChangeReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
