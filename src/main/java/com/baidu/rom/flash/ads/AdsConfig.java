package com.baidu.rom.flash.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.utils.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Process-wide holder of the welcome-page and banner ad settings. Both are read from their own
 * SharedPreferences files when the single instance is built.
 */
public class AdsConfig {
	private static AdsConfig instance = null;
	private static Object lock = new Object();
	private static int maxBannerCount = 10;
	
	private Context context;
	private WelcomePageConfig welcomeConfig;
	private BannerAdsConfig bannerConfig;
	
	
	private String dimension = null;
	
	private final String welcomePrefs = "welcome_ads";
	private final String bannerPrefs = "banner_ads";
	
	/**
	 * Lazy creation, checked again under the lock so two racing callers build only one instance.
	 * Only the first caller's context is kept; later contexts are ignored.
	 */
	public static AdsConfig getInstance(Context context) {
		if (instance != null) { 
			return instance;
		}
		
		synchronized(lock) {
			if (instance != null) {
				return instance;
			} else {
				instance = new AdsConfig(context);
			}
		}
		return instance;
	}
	
	private AdsConfig(Context context) {
		this.context = context;
		loadConfig();
		
		dimension = this.context.getResources().getString(R.string.dimension);
		
		LogUtil.logVerbose("AdsConfig", "DIMENSION:" + dimension);
	}
	
	private void logWelcomeConfig(WelcomePageConfig welcomeConfig) {
		LogUtil.logVerbose("AdsConfig", "****   WelcomePage Config   ****");
		LogUtil.logVerbose("AdsConfig", "pageUrl : " + welcomeConfig.url);
		LogUtil.logVerbose("AdsConfig", "pageSize :" + welcomeConfig.size );
		LogUtil.logVerbose("AdsConfig", "pageIsDownload :" + welcomeConfig.downloaded);
		LogUtil.logVerbose("AdsConfig", "pageIsUse :" + welcomeConfig.enabled);
		LogUtil.logVerbose("AdsConfig", "---   End WelcomePage Config ---");
		
	}
	
	// load the ads configure from shared preferences
	private void loadConfig() {
		// load welcome page config
		SharedPreferences prefs = context.getSharedPreferences(welcomePrefs, Context.MODE_PRIVATE);
		// These constructor values are overwritten at once. Missing keys leave an empty url and
		// size and both flags false.
		welcomeConfig = new WelcomePageConfig(this, 
				null, null, false, false);
		welcomeConfig.url = prefs.getString("url", "");
		welcomeConfig.size = prefs.getString("size", "");
		welcomeConfig.downloaded = prefs.getBoolean("isDownload", false);
		welcomeConfig.enabled = prefs.getBoolean("isUse", false);
		
		logWelcomeConfig(welcomeConfig);
		
		// load banner config
		prefs = context.getSharedPreferences(bannerPrefs, Context.MODE_PRIVATE);
		bannerConfig = new BannerAdsConfig(this);
		// "number" decides how many url_i, size_i and isDownload_i entries are read. For example,
		// 3 reads indices 0 to 2, and 0 reads none.
		int count = prefs.getInt("number", 0);
		bannerConfig.setCount(count);
		bannerConfig.enabled = prefs.getBoolean("isUse", false);
		for (int i = 0; i<bannerConfig.getCount(); i++) {
			String url = prefs.getString("url_" + String.valueOf(i), "");
			String size = prefs.getString("size_" + String.valueOf(i), "");
			boolean downloaded = prefs.getBoolean("isDownload_" + String.valueOf(i), false);
			bannerConfig.addItem(url, size, downloaded);
		}
		
	}
	
	/**
	 * Writes back the four welcome keys that loadConfig reads. Each put is committed on its own.
	 */
	private void saveWelcomeConfig() {
		SharedPreferences prefs = context.getSharedPreferences(welcomePrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("url", welcomeConfig.url).commit();
		editor.putString("size", welcomeConfig.size).commit();
		editor.putBoolean("isDownload", welcomeConfig.downloaded).commit();
		editor.putBoolean("isUse", welcomeConfig.enabled).commit();
	}
	
	/**
	 * download background bitmap from url
	 * @param address
	 * @return bitmap
	 */
	public Bitmap downloadBitmap(String address) throws Exception {
		URLConnection connection = null;
		
		try {
			LogUtil.logVerbose("AdsConfig", "Url :" + address);
			URL url = new URL(address);
			// This connection only feeds the logged status line. The bitmap is decoded from a
			// second stream opened on the same URL.
			connection = url.openConnection();
			LogUtil.logVerbose("AdsConfig", "responseCode :" + connection.getHeaderField(0));
			// decodeStream gives null for data it cannot decode. Callers treat that as no image
			// rather than as an error.
			InputStream in = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			// Only the message survives this rewrap; the IOException itself is not kept as the
			// cause.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns null when the welcome page is disabled or no image could be obtained. After the
	 * first successful download the image is cached and marked downloaded, so later calls read the
	 * file instead of the network.
	 */
	public Drawable getWelcomeDrawable() {
		Drawable drw = null;
		
		if (welcomeConfig.enabled == false) {
			return drw;
		}
		
		if (true == welcomeConfig.downloaded) {
			// load cached drawable
			drw = loadCachedDrawable();
		} else {
			// download welcome page background
			Bitmap bitmap = null;
			try {
				if (welcomeConfig.url != null) {
					bitmap = downloadBitmap(welcomeConfig.url);
				}
				
				if (bitmap != null) {
					drw = new BitmapDrawable(context.getResources(), bitmap);
					// cached 
					saveBitmap(bitmap, "welcome_bg.png");
					// set the configure & save
					welcomeConfig.downloaded = true;
					saveWelcomeConfig();
				}
			} catch (Exception e) {
				// Any failure, including one while caching, clears the flag so the next call
				// downloads again.
				welcomeConfig.downloaded = false;
				saveWelcomeConfig();
				e.printStackTrace();
			}
		}
		
		return drw;
	}
	
	/**
	 * save Bitmap to file
	 * @param bitmap
	 * @param filename
	 */
	public void saveBitmap(Bitmap bitmap, String filename) throws Exception {
		try {
			// MODE_PRIVATE replaces any existing file of this name.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} 
	}
	
	/**
	 * load cached drawable
	 * @return Drawable
	 */
	public Drawable loadCachedDrawable() {
		// Returns null when the cached file is missing.
		Drawable drw = null;
		Bitmap bitmap = null;
		
		try {
			// This name must match the one getWelcomeDrawable passes to saveBitmap.
			FileInputStream file = context.openFileInput("welcome_bg.png");
			bitmap = BitmapFactory.decodeStream(file);
			drw = new BitmapDrawable(context.getResources(), bitmap);
			file.close();
		} catch (FileNotFoundException e) {
			// cache failed, set the saved configure
			welcomeConfig.downloaded = false;
			saveWelcomeConfig();
		} catch (IOException e) {
			// only the close failed; the image is already decoded
			e.printStackTrace();
		}
		
		return drw;
	}
	
}
