/*
 * Loads three JSON config lists (more-tools items, reboot animations and apps) and keeps each one
 * in a singleton. Each load first downloads the config. It overwrites a working file in the app's
 * files directory only if the text is non-empty, valid JSON. It then parses that file, falling
 * back to a gzip resource bundled with the app and unpacked to a separate file. File access in
 * both steps is serialized on one lock. The get methods load only when their list is empty and
 * that list's retry counter still allows it; a parse that yields entries resets the counter.
 */
package com.baidu.rom.flash.flashmore;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.rom.flash.R;
import com.baidu.rom.flash.appdownload.HttpUtil;
import com.baidu.rom.flash.utils.FileUtil;
import com.baidu.rom.flash.utils.JsonUtil;
import com.baidu.rom.flash.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashMoreManager {

    /**
     * Application context, so the singleton does not hold on to whatever activity first called
     * getInstance.
     */
    private Context context;
    /**
     * Serializes reads and writes of the working config files within this manager, so a parse does
     * not read a file while a download in this class is rewriting it.
     */
    private Object lock = new Object();

    /** flash more配置的剩余重试次数 **/
    private int flashMoreRetryCount = 3;
    /**
     * Filled by parseFlashMoreConfig with FlashItem entries; the same list object is cleared and
     * refilled in place, so callers holding it see later reloads.
     */
    private ArrayList flashMoreList;

    /** reboot_anim配置的剩余重试次数 **/
    private int rebootAnimRetryCount = 3;
	/**
	 * RebootAnimItem entries built by parseRebootAnimConfig, cleared and refilled in place.
	 */
	private ArrayList rebootAnimList;

    /** flash app配置的剩余重试次数 **/
    private int flashAppRetryCount = 3;
	/**
	 * AppInfo entries built by parseFlashAppConfig, also read by getFlashAppPackageNames.
	 */
	private ArrayList flashAppList;

    private static FlashMoreManager instance;

    private FlashMoreManager(Context context) {
        this.context = context.getApplicationContext();
		flashMoreList = new ArrayList();
		rebootAnimList = new ArrayList();
		flashAppList = new ArrayList();
    }

    /**
     * Double-checked creation; only the first caller's context is used, and later arguments are
     * ignored once the instance exists.
     */
    public static FlashMoreManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FlashMoreManager.class) {
                if (instance == null) {
                    instance = new FlashMoreManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param configType
     * 0 --flashmore
     * 1 --flashreboot
     * 2 --flashapp
     */
    private void downloadConfig(int configType) {
		DebugLog.log("FlashMoreManager,downloadFlashMoreConfig", "");
        String api = null, fileName=null;
        switch(configType){
    		case 0 :
				api = "http://flash-config.example/appflash%2Fflashmore_def";
    			fileName = "flashmore_work";
				break;

    		case 1 :
				api = "http://flash-config.example/appflash%2Fanim_rebooton_def";
    			fileName = "rebootanim_work";
				break;

    		case 2 :
				api = "http://flash-config.example/appflash%2Fflashapp_def";
    			fileName = "flashapp_work";
				break;

    		// An unknown type returns before any network access, so nothing is written.
    		default :
    			return;

    	}

        //网络访问 获取配置文件
        String content = HttpUtil.fetchString(api);

        // Each type writes a fixed file name that the matching parse method reads back.
        File file = new File(getFilesDirPath(), fileName);
        synchronized (lock) {
            // An empty or invalid response leaves the previous working file untouched, so the last
            // good config keeps being used.
            if (!TextUtils.isEmpty(content)) {
                if (JsonUtil.isValidJson(content)) {
                    // 写入文件
                    HttpUtil.writeStringToFile(content, file);
                }
            }
        }

    }

    private String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Reads the working file, or the bundled default when readJsonFile gives null, and rebuilds
     * flashMoreList from its flashmore_configs array.
     */
    private void parseFlashMoreConfig() {
        //首先从工作配置文件读取，如果不存在，则从默认配置文件中读取
        FlashItem item = null;
        File file = new File(getFilesDirPath(), "flashmore_work");
        JSONObject jsonObject = null;
        synchronized (lock) {
            jsonObject = HttpUtil.readJsonFile(file);
            if (jsonObject == null) {
            	DebugLog.log("FlashMoreManager,parseFlashMoreConfig", "get config from default file");
            	// The default is unpacked on every fallback, overwriting flashmore_def_work, and
            	// then read back from that file.
            	file = new File(getFilesDirPath(), "flashmore_def_work");
				//将默认配置解压到文件中去
				InputStream in = context.getResources().openRawResource(R.raw.flashmore_def);
				FileOutputStream out = null;
				try {
					out = context.openFileOutput("flashmore_def_work", Context.MODE_PRIVATE);
					FileUtil.unGzip(context, in, out);
				} catch(FileNotFoundException e){
                    DebugLog.log("FlashMoreManager,parseFlashMoreConfig", "FileNotFoundException");
					// Returning here leaves flashMoreList and the retry counter unchanged, so a
					// later getFlashMoreList call may try again.
					return;
				} catch (Exception e) {
                    DebugLog.log("FlashMoreManager,parseFlashMoreConfig", "Exception");
					return;
				}
                jsonObject = HttpUtil.readJsonFile(file);
            }
        }

        if (jsonObject != null) {
            DebugLog.log("FlashMoreManager,parseFlashMoreConfig", "content = " + jsonObject);
            // The list is emptied as soon as any JSON object is read, so a config without entries
            // leaves it empty rather than keeping the old items.
            flashMoreList.clear();
            JSONArray jsonArray = jsonObject.optJSONArray("flashmore_configs");
            // Only a non-empty array resets the retry counter below; an empty or missing array
            // leaves it counting down.
            if (jsonArray != null && jsonArray.length() > 0){
                JSONObject tempJsonObj;
                int length = jsonArray.length();
                for(int i=0; i<length; i++){
                    tempJsonObj = jsonArray.optJSONObject(i);
                    if (tempJsonObj != null) {
                        item = new FlashItem();
                        item.id = tempJsonObj.optInt("flashmore_id"); 
                        item.iconType = tempJsonObj.optInt("flashmore_icontype");
                        item.iconUrl = tempJsonObj.optString("flashmore_iconurl");
                        item.title = tempJsonObj.optString("flashmore_title");
                        // Unlike the optInt fields, the action is read as a string and parsed, so
                        // both "12" and 12 in the JSON become 12.
                        item.actionType = Integer.parseInt(tempJsonObj.optString("flashmore_action"));
                        item.needRoot = tempJsonObj.optInt("flashmore_need_root") == 1;

                        // Only actions 1, 12, 21 and 22 get their own icon; any other action, for
                        // example 5, falls through to the game icon.
                        switch (item.actionType) {
                            case 1:
                                item.iconRes = R.drawable.flash_rebootani_icon;
                                break;

                            case 12:
                                item.iconRes = R.drawable.flash_font_icon;
                                break;

                            case 21:
                                item.iconRes = R.drawable.flash_launcher_icon;
                                break;

                            case 22:
                                item.iconRes = R.drawable.flash_browser_icon;
                                break;

                            default :
                                item.iconRes = R.drawable.flash_game_icon;
                                break;
                        }
                    }

                    flashMoreList.add(item);

                }//for

                DebugLog.log("FlashMoreManager,parseFlashMoreConfig",
                "after parse, flashmorelist size = " + flashMoreList.size());

                //重置重试次数
                flashMoreRetryCount = 3;
            }

        }

    }

    /**
     * Same flow as parseFlashMoreConfig, for the rebootanim_work file and its
     * anim_rebooton_configs array.
     */
    private void parseRebootAnimConfig() {
        //首先从工作配置文件读取，如果不存在，则从默认配置文件中读取
		RebootAnimItem rebootAnimItem = null;
		File file = new File(getFilesDirPath(), "rebootanim_work");
		JSONObject jsonObject = null;
		synchronized (lock) {
			jsonObject = HttpUtil.readJsonFile(file);
			if (jsonObject == null) {
				DebugLog.log("FlashMoreManager,parseRebootAnimConfig", "get config from default file");
				file = new File(getFilesDirPath(), "rebootanim_def_work");
				//将默认配置解压到文件中去
				InputStream in = this.context.getResources().openRawResource(R.raw.anim_rebooton_def);
				FileOutputStream out = null;
				try {
					out = this.context.openFileOutput("rebootanim_def_work", Context.MODE_PRIVATE);
					FileUtil.unGzip(this.context, in, out);
				} catch(FileNotFoundException e){
					// A failed fallback returns silently here, keeping rebootAnimList as it was.
					return;
				} catch (Exception e) {
					return;
				}
				jsonObject = HttpUtil.readJsonFile(file);
			}
		}

		if (jsonObject != null) {
			DebugLog.log("FlashMoreManager,parseRebootAnimConfig", "content = " + jsonObject);
			rebootAnimList.clear();
			JSONArray jsonArray = jsonObject.optJSONArray("anim_rebooton_configs");
			if (jsonArray != null && jsonArray.length() > 0){
				JSONObject tempJsonObj;
				int length = jsonArray.length();
				for(int i=0; i<length; i++){
					tempJsonObj = jsonArray.optJSONObject(i);
					if (tempJsonObj != null) {
						rebootAnimItem = new RebootAnimItem();
						rebootAnimItem.id = tempJsonObj.optInt("anim_rebooton_id");
						rebootAnimItem.icon = tempJsonObj.optString("anim_rebooton_icon");
						rebootAnimItem.summary = tempJsonObj.optString("anim_rebooton_summary");
						rebootAnimItem.title = tempJsonObj.optString("anim_rebooton_title");
                        rebootAnimItem.url = tempJsonObj.optString("anim_rebooton_url");
                        rebootAnimItem.resolution = tempJsonObj.optString("anim_rebooton_resolution");
						JSONArray arrayBanners = tempJsonObj.optJSONArray("anim_rebooton_banners");
						// Banner slots whose entry is not an object stay null. fileName is set
						// only when the banners array is non-empty; an item with id 7 gets
						// "bootanimation7.zip".
						if (arrayBanners != null && arrayBanners.length() > 0) {
							JSONObject bannerObject;
							String[] banners = new String[arrayBanners.length()];
							for (int j = 0; j < banners.length; j++) {
								bannerObject = arrayBanners.optJSONObject(j);
								if (bannerObject != null) {
									banners[j] = bannerObject.optString("anim_rebooton_banner_url");
								}
							}
							rebootAnimItem.banners = banners;
                            rebootAnimItem.fileName = "bootanimation" + rebootAnimItem.id + ".zip";
						}

					}

					rebootAnimList.add(rebootAnimItem);
				}//for

				DebugLog.log("FlashMoreManager,parseRebootAnimConfig",
						"after parse, flashmorelist size = " + flashMoreList.size());

				//重置重试次数
				rebootAnimRetryCount = 3;
			}

		}

    }

    /**
     * The counter is decremented before the test. Starting at 3 with an empty list, the first two
     * calls load (3→2, 2→1) and the third drops it to 0 and just returns the empty list. After
     * that no call loads until a successful parse resets the counter to 3.
     */
    public ArrayList getFlashMoreList() {
    	if((flashMoreList == null || flashMoreList.size() <= 0) && (--flashMoreRetryCount > 0)){
    		loadFlashMoreConfig();
    	}
        
        return flashMoreList;
    }

    //下载配置文件并解析
    public void loadFlashMoreConfig() {
        //1.下载配置文件
        downloadConfig(0);

        //2.解析配置文件
        parseFlashMoreConfig();
    }

	/**
	 * Same retry rule as getFlashMoreList, using rebootAnimRetryCount.
	 */
	public ArrayList getRebootAnimList() {
		if((rebootAnimList == null || rebootAnimList.size() <= 0) && (--rebootAnimRetryCount > 0)){
			loadRebootAnimConfig();
		}

		return rebootAnimList;
	}

	public void loadRebootAnimConfig() {
		//1.下载配置文件
		downloadConfig(1);

		//2.解析配置文件
		parseRebootAnimConfig();
	}

	/**
	 * Same retry rule, using flashAppRetryCount, which getFlashAppPackageNames also decrements.
	 */
	public ArrayList getFlashAppList() {
		if((flashAppList == null || flashAppList.size() <= 0) && (--flashAppRetryCount > 0)){
			loadFlashAppConfig();
		}
		return flashAppList;
	}

    /**
     * Applies the same load-on-empty rule as getFlashAppList, then collects each entry's
     * packageName into a set, so a repeated package name appears once.
     */
    public HashSet getFlashAppPackageNames() {
        if((flashAppList == null || flashAppList.size() <= 0) && (--flashAppRetryCount > 0)){
            loadFlashAppConfig();
        }
        HashSet set = new HashSet();
        Iterator it = flashAppList.iterator();
        while (it.hasNext()) {
            AppInfo item = (AppInfo)it.next();
            set.add(item.packageName);
        }
        return set;
    }

	public void loadFlashAppConfig() {
		//1.下载配置文件
		downloadConfig(2);

		//2.解析配置文件
		parseFlashAppConfig();
	}

	/**
	 * Same flow as parseFlashMoreConfig, for flashapp_work and its flashapp_configs array; this
	 * parser is public, unlike the other two.
	 */
	public void parseFlashAppConfig() {
		//首先从工作配置文件读取，如果不存在，则从默认配置文件中读取
		AppInfo appInfo = null;
		File file = new File(getFilesDirPath(), "flashapp_work");
		JSONObject jsonObject = null;
		synchronized (lock) {
			jsonObject = HttpUtil.readJsonFile(file);
			if (jsonObject == null) {
				DebugLog.log("FlashMoreManager,parseFlashAppConfig", "get config from default file");
				file = new File(getFilesDirPath(), "flashapp_def_work");
				//将默认配置解压到文件中去
				InputStream in = this.context.getResources().openRawResource(R.raw.flashapp_def);
				FileOutputStream out = null;
				try {
					out = this.context.openFileOutput("flashapp_def_work", Context.MODE_PRIVATE);
					FileUtil.unGzip(this.context, in, out);
				} catch(FileNotFoundException e){
					return;
				} catch (Exception e) {
					return;
				}
				jsonObject = HttpUtil.readJsonFile(file);
			}
		}

		if (jsonObject != null) {
			DebugLog.log("FlashMoreManager,parseRebootAnimConfig", "content = " + jsonObject);
			flashAppList.clear();
			JSONArray jsonArray = jsonObject.optJSONArray("flashapp_configs");
			if (jsonArray != null && jsonArray.length() > 0){
				JSONObject tempJsonObj;
				int length = jsonArray.length();
				for(int i=0; i<length; i++){
					tempJsonObj = jsonArray.optJSONObject(i);
					if (tempJsonObj != null) {
						appInfo = new AppInfo();
						appInfo.id = tempJsonObj.optInt("flashapp_id");
						appInfo.packageName = tempJsonObj.optString("flashapp_packagename");
						appInfo.docId = tempJsonObj.optString("docid");
						appInfo.iconUrl = tempJsonObj.optString("flashapp_icon");
						appInfo.summary = tempJsonObj.optString("flashapp_summary");
						appInfo.description = tempJsonObj.optString("flashapp_description");
						appInfo.title = tempJsonObj.optString("flashapp_title");
						appInfo.downloadUrl = tempJsonObj.optString("flashapp_url");
						// Any positive flashapp_recommand counts as recommended; 0, a missing key
						// or a negative value does not.
						appInfo.recommended = (tempJsonObj.optInt("flashapp_recommand") > 0);
						appInfo.category = tempJsonObj.optInt("flashapp_action");
						appInfo.androidVersion = tempJsonObj.optString("flashapp_version");

						JSONArray arrayBanners = tempJsonObj.optJSONArray("flashapp_banners");
						if (arrayBanners != null && arrayBanners.length() > 0) {
							JSONObject bannerObject;
							String[] banners = new String[arrayBanners.length()];
							for (int j = 0; j < banners.length; j++) {
								bannerObject = arrayBanners.optJSONObject(j);
								if (bannerObject != null) {
									banners[j] = bannerObject.optString("flashapp_banner_url");
								}
							}
							appInfo.screenshots = banners;
                            // appName is copied from title only inside this banner branch, so
                            // entries without banners keep AppInfo's default appName.
                            appInfo.appName = appInfo.title;
						}

					}

					flashAppList.add(appInfo);
				}//for

				DebugLog.log("FlashMoreManager,parseRebootAnimConfig",
				"after parse, mFlashAppList size = " + flashAppList.size());

				//重置重试次数
				flashAppRetryCount = 3;
			}

		}

	}

    /**
     * 获取应用图标缓存路径
     */
    public String getAppIconCacheDir() {
        // Prefers an appicon folder on external storage, creating it if needed.
        final File dir = new File(Util.getExternalStoragePath(), "/appicon");
        // If the folder is absent and cannot be created, the internal cache directory is returned
        // instead.
        if(!dir.exists() && !dir.mkdirs()) {
            return context.getCacheDir().getAbsolutePath();
        }
        return dir.getAbsolutePath();
    }


}
