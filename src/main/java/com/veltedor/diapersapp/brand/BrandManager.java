/*
 * Downloads and serves per-brand customisation: texts, colours, image files and an alarm sound.
 * One shared instance holds the application context and a brand code, first taken from the saved
 * serial number and later replaced by loadBrand. That code names both a preferences file and a
 * subdirectory of the app's Xuxukou directory. loadBrand fetches update times and saves the brand
 * id. syncCustomizations then compares those times with the saved ones and starts fetchBrandConfig
 * or fetchSoundFile only when the server's value is newer; the new times are stored only
 * afterwards. The getters read back from that file and directory and fall back to bundled
 * resources.
 */
package com.veltedor.diapersapp.brand;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.ImageUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.BuildConfig;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class BrandManager {

    /**
     * Fixed when the class loads, from the build flag. When it is false, loadBrand and
     * loadDrawables return early and getTabbarColor returns the bundled colour.
     */
    public static final boolean isCustomizationEnabled = !BuildConfig.CUSTOMIZATION_DISABLED;

    /**
     * Holds the application context, so the singleton keeps no activity alive.
     */
    private Context appContext;
    private String serialNumber = "";
    /**
     * Three-character code from the serial number, or the name passed to loadBrand; "" until one
     * is set. It names the preferences file and the image subdirectory, so changing it switches
     * which saved brand data the getters see.
     */
    private String brandCode = "";
    /**
     * Cached copy of the id. The server calls in this class take the id from getBrandId, which
     * reads the brandCode preferences file instead.
     */
    private String brandId;
    /**
     * Server values, null until loadBrand's callback sets them; syncCustomizations calls equals on
     * each.
     */
    private String displayUpdateTime;
    private String soundUpdateTime;
    private String useLimitStatus;
    /**
     * Built from the latest fetchBrandConfig response and read by that method's background thread.
     */
    private BrandConfig brandConfig;

    /**
     * Returns "" when the key is missing, so callers get an empty string instead of an exception.
     */
    private String getJsonString(JSONObject jsonObject, String key){
        try{
            return jsonObject.getString(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes the decoded sound to dir/sound and decides whether to switch ALARM_SOUND to 5, the
     * custom-sound value. Null data instead drops a custom choice through resetAlarmSound.
     */
    private void saveSoundFile(Context context, String Dir, String soundData){
        boolean isSetSound = AppUtils.loadBoolean(context, "SET_SOUND");
        if (soundData == null){
            resetAlarmSound();
            return;
        }
        String path = Dir + "/sound";
        // check if data changed with file size
        int fileSize = 0;
        // The old size is read before the file is overwritten; for a plain file, available() gives
        // its length.
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                fileSize = fis.available();
                fis.close();
            }
            // Decoding happens before the output file is opened, so invalid Base64 throws here, is
            // caught below, and leaves both the old file and ALARM_SOUND untouched.
            byte [] input=Base64.decode(soundData,Base64.DEFAULT);
            ByteArrayInputStream bis=new ByteArrayInputStream(input);
            byte[] b = new byte[1024];
            int n=0;
            int readCount = 0;
            try (FileOutputStream fos = new FileOutputStream(path)) {
                while((n = bis.read(b)) != -1){
                    readCount += n;
                    fos.write(b, 0, n);
                }
            }
            // Example: an old file of 20480 bytes, new data of 20480 bytes and SET_SOUND true
            // leave the choice alone. New data of 18000 bytes, or SET_SOUND false, selects 5.
            if (readCount != fileSize || !isSetSound){
                AppUtils.saveInt(context, "ALARM_SOUND", 5);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores one string with apply, so a read that follows sees the value even before it reaches
     * disk.
     */
    private void saveBrandPref(Context context, String filename, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(key, value);

        editor.apply();
    }

    /**
     * Skips null or empty data, so a field missing from the response leaves any earlier saved file
     * in place. Otherwise the data and the path/filename go to ImageUtils.saveBase64ToFile.
     */
    private void downloadFile(String path, String filename, String base64Data){
        if (base64Data == null || base64Data.equals(""))
            return;
        path += "/" + filename;
        ImageUtils.saveBase64ToFile(base64Data, path);
    }

    /**
     * Saves the display customisation in two stages: texts on the callback thread, then colours
     * and images on a new thread, which broadcasts ACTION_COSTOM_DATA_UPDATE when it finishes. Any
     * status other than 1 does nothing.
     */
    private void fetchBrandConfig(final String dir){
        final BrandManager self = this;
        DiaperApi.getInstance().fetchResource(getBrandId(), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                if (status.equals("1")) {
                    try{
                        final JSONObject jsonObject = new JSONObject(data);
                        // A new object for each response. The four fields read through
                        // getJsonString are "" when missing; the rest stay null when not reached.
                        brandConfig = new BrandConfig();
                        brandConfig.brand = self.getJsonString(jsonObject, "brand");
                        brandConfig.homeTitle = self.getJsonString(jsonObject, "homeTitle");
                        brandConfig.brandIntroduceWeb = self.getJsonString(jsonObject, "brandIntroduceWeb");
                        brandConfig.avatar = self.getJsonString(jsonObject, "avatar");

                        self.saveBrandPref(appContext, brandCode, "brand", brandConfig.brand);
                        self.saveBrandPref(appContext, brandCode, "homeTitle", brandConfig.homeTitle);
                        self.saveBrandPref(appContext, brandCode, "brandIntroduceWeb", brandConfig.brandIntroduceWeb);
                        // These keys use getString directly, so the first missing key ends the
                        // block and leaves that field and all later ones null; downloadFile then
                        // skips them.
                        try {
                            brandConfig.tabbarBackgroundColor = jsonObject.getString("tabbarBackgroundColor");
                            brandConfig.loginBackground = jsonObject.getString("loginBackground");
                            brandConfig.account = jsonObject.getString("account");
                            brandConfig.password = jsonObject.getString("password");
                            brandConfig.loginTextColor = jsonObject.getString("loginTextColor");
                            brandConfig.login = jsonObject.getString("login");
                            brandConfig.region = jsonObject.getString("region");
                            brandConfig.tem = jsonObject.getString("tem");
                            brandConfig.hum = jsonObject.getString("hum");
                            brandConfig.xuxu = jsonObject.getString("xuxu");
                            brandConfig.link = jsonObject.getString("link");
                            brandConfig.home = jsonObject.getString("home");
                            brandConfig.baby = jsonObject.getString("baby");
                            brandConfig.more = jsonObject.getString("more");
                            brandConfig.setting = jsonObject.getString("setting");
                            brandConfig.homeFocused = jsonObject.getString("home_f");
                            brandConfig.babyFocused = jsonObject.getString("baby_f");
                            brandConfig.moreFocused = jsonObject.getString("more_f");
                            brandConfig.settingFocused = jsonObject.getString("setting_f");
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Colour parsing and file writes run on a new thread. The three try blocks
                        // are independent, so a bad colour does not stop the image downloads.
                        new Thread(new Runnable(){
                            public void run() {
                                try{
                                    String tabbarColor = brandConfig.tabbarBackgroundColor;
                                    // Colours arrive as r,g,b decimal text. For example, 255,128,0
                                    // becomes argb 0xFFFF8000, saved as the decimal int string
                                    // -32768, which getTabbarColor parses back.
                                    String[] components = tabbarColor.split(",");
                                    int r = Integer.parseInt(components[0]);
                                    int g = Integer.parseInt(components[1]);
                                    int b = Integer.parseInt(components[2]);
                                    int c = Color.argb(255, r, g, b);
                                    self.saveBrandPref(appContext, brandCode, "tabbarBackgroundColor", c + "");

                                    components = brandConfig.loginTextColor.split(",");
                                    r = Integer.parseInt(components[0]);
                                    g = Integer.parseInt(components[1]);
                                    b = Integer.parseInt(components[2]);
                                    c = Color.argb(255, r, g, b);
                                    self.saveBrandPref(appContext, brandCode, "loginTextColor", c + "");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                try{
                                    self.downloadFile(dir, "avatar", brandConfig.avatar);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // One try covers all these downloads, so an exception in one skips
                                // every download after it.
                                try{
                                    self.downloadFile(dir, "loginBackground", brandConfig.loginBackground);
                                    self.downloadFile(dir, "account", brandConfig.account);
                                    self.downloadFile(dir, "password", brandConfig.password);
                                    self.downloadFile(dir, "login", brandConfig.login);
                                    self.downloadFile(dir, "region", brandConfig.region);
                                    self.downloadFile(dir, "tem", brandConfig.tem);
                                    self.downloadFile(dir, "hum", brandConfig.hum);
                                    self.downloadFile(dir, "xuxu", brandConfig.xuxu);
                                    self.downloadFile(dir, "link", brandConfig.link);
                                    self.downloadFile(dir, "home", brandConfig.home);
                                    self.downloadFile(dir, "baby", brandConfig.baby);
                                    self.downloadFile(dir, "more", brandConfig.more);
                                    self.downloadFile(dir, "setting", brandConfig.setting);
                                    self.downloadFile(dir, "home_f", brandConfig.homeFocused);
                                    self.downloadFile(dir, "baby_f", brandConfig.babyFocused);
                                    self.downloadFile(dir, "more_f", brandConfig.moreFocused);
                                    self.downloadFile(dir, "setting_f", brandConfig.settingFocused);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Sent even when some steps failed, so listeners refresh from
                                // whatever was saved.
                                AppUtils.broadcastAction(appContext, "XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
                            }
                        }).start();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Status 1 passes the returned Base64 data to saveSoundFile; any other status drops a custom
     * sound choice.
     */
    private void fetchSoundFile(final String dir){
        final BrandManager self = this;
        DiaperApi.getInstance().fetchPeeAlarm(getBrandId(), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                if (status.equals("1")) {
                    self.saveSoundFile(appContext, dir, data);
                }else{
                    self.resetAlarmSound();
                }
            }
        });
    }

    /**
     * ALARM_SOUND values 0 to 4 are kept. Anything above 4, such as the 5 written by
     * saveSoundFile, becomes 0.
     */
    private void resetAlarmSound(){
        // reset to default if has custom
        int alarmSound = AppUtils.loadInt(appContext, "ALARM_SOUND");
        if (alarmSound > 4){
            AppUtils.saveInt(appContext, "ALARM_SOUND", 0);
        }
    }

    /**
     * Expects displayUpdateTime, soundUpdateTime and useLimitStatus to be already set by
     * loadBrand's callback. Creates path/brandCode so the fetches have a directory to write into.
     */
    private void syncCustomizations(){
            String path = ImageFileUtils.getDirPath(appContext, "Xuxukou");
            String dir = path + "/" + brandCode;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }

            String displayLocalTime = AppUtils.loadStringFromFile(appContext,
                    brandCode, "displayCustomizeUpdateTime");
            String soundLocalTime = AppUtils.loadStringFromFile(appContext,
                    brandCode, "soundCustomizeUpdateTime");
            // Update times are compared as strings, so both sides need the same width and format.
            // A missing local value is "", and any non-empty server value sorts after it. The
            // server value "0" skips the fetch; for the sound it also resets the alarm sound,
            // while an unchanged sound keeps it.
            if (!displayUpdateTime.equals("0") && displayUpdateTime.compareTo(displayLocalTime) > 0){
                fetchBrandConfig(dir);
            } else {
                AppUtils.broadcastAction(appContext, "XUXUKOU.ACTION_COSTOM_DATA_UPDATE");
            }
            if (!soundUpdateTime.equals("0") && soundUpdateTime.compareTo(soundLocalTime) > 0){
                fetchSoundFile(dir);
            } else if (soundUpdateTime.equals("0")) {
                resetAlarmSound();
            }
            // A use limit of 1 also refreshes the saved user count from the server.
            if (useLimitStatus.equals("1")){
                syncUserCount(appContext);
            }
    }

    public String getBrandCode() {
        return brandCode;
    }

    /**
     * Takes the characters at indexes 3 to 5 as the brand code, so AB1XYZ789 gives XYZ, then reads
     * the id saved under that code. A serial that is empty or shorter than 6 characters leaves the
     * previous code, which is "" on a new instance.
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        if (!serialNumber.equals("") && serialNumber.length() >= 6){
            brandCode = serialNumber.substring(3, 6);
            brandId = getBrandId();
        }
    }

    /**
     * Double-checked locking: volatile makes the fully built instance visible to other threads,
     * and the lock ensures only one is created.
     */
    public static volatile BrandManager instance;
    /**
     * Starts from the serial number saved under SN in the shared config; when nothing is saved
     * there, brandCode stays "".
     */
    private BrandManager(Context context){
        appContext = context.getApplicationContext();
        setSerialNumber(AppUtils.loadString(context, "SN"));
    }

    /**
     * The context is used only on the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static BrandManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BrandManager.class) {
                if (instance == null) {
                    instance = new BrandManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Passes the action and the caller's callback to DiaperApi.submitFeedback, with the brand id
     * read from preferences.
     */
    public void fetchResource(String action, DiaperApi.ResultCallback callback){
        DiaperApi.getInstance().submitFeedback(getBrandId(), action, callback);
    }

    /**
     * Sets the brand code and id, then fetches the update times. On status 1 it saves brandID
     * first, because the fetches started by syncCustomizations read it through getBrandId. A
     * response missing any of the three keys throws before anything is saved.
     */
    public void loadBrand(String brandName, String brandId){
        if (!isCustomizationEnabled){
            return;
        }
        this.brandId = brandId;
        this.brandCode = brandName;
        // Copies for the anonymous callback, which runs later and saves under these values.
        final String code = brandName;
        final String id = brandId;
        final BrandManager self = this;
        DiaperApi.getInstance().fetchData(brandId, new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                if (status.equals("1")) {
                    try{
                        JSONObject jsonObject = new JSONObject(data);
                        self.displayUpdateTime = jsonObject.getString("displayCustomizeUpdateTime");

                        self.soundUpdateTime = jsonObject.getString("soundCustomizeUpdateTime");
                        self.useLimitStatus = jsonObject.getString("useLimitStatus");
                        self.saveBrandPref(appContext, code, "brandID", id);
                        // The server's times are compared with the saved ones before they replace them.
                        self.syncCustomizations();
                        self.saveBrandPref(appContext, code, "displayCustomizeUpdateTime", self.displayUpdateTime);
                        self.saveBrandPref(appContext, code, "soundCustomizeUpdateTime", self.soundUpdateTime);
                        self.saveBrandPref(appContext, code, "useLimitStatus", self.useLimitStatus);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Fills slot 0 with home, 1 with more, 2 with baby and 3 with setting, using the _f files for
     * the selected set. Both arrays need at least four entries, and a slot with no saved image
     * keeps the caller's drawable.
     */
    public void loadDrawables(Drawable[] selectedDrawables, Drawable[] normalDrawables){
        if (!isCustomizationEnabled){
            return;
        }
        if (brandCode.equals("")){
            return;
        }
        Drawable homeSelected = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "home_f");
        Drawable moreSelected = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "more_f");
        Drawable babySelected = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "baby_f");
        Drawable settingSelected = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "setting_f");

        Drawable homeNormal = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "home");
        Drawable moreNormal = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "more");
        Drawable babyNormal = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "baby");
        Drawable settingNormal = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "setting");

        if (homeSelected != null)
            selectedDrawables[0] = homeSelected;
        if (moreSelected != null)
            selectedDrawables[1] = moreSelected;
        if (babySelected != null)
            selectedDrawables[2] = babySelected;
        if (settingSelected != null)
            selectedDrawables[3] = settingSelected;

        if (homeNormal != null)
            normalDrawables[0] = homeNormal;
        if (moreNormal != null)
            normalDrawables[1] = moreNormal;
        if (babyNormal != null)
            normalDrawables[2] = babyNormal;
        if (settingNormal != null)
            normalDrawables[3] = settingNormal;
    }

    // Brand Data

    public String getBrandId(){
        // Read from the preferences file named by brandCode, so the id is "" until loadBrand's
        // callback has saved one for the current code.
        return appContext.getSharedPreferences(brandCode, Context.MODE_PRIVATE).getString("brandID", "");
    }

    /**
     * On status 1 the data must be a decimal integer; it is stored through AppUtils.saveUserCount.
     */
    public void syncUserCount(final Context context){
        DiaperApi.getInstance().fetchCount(getBrandId(), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                if (status.equals("1")) {
                    int count = Integer.parseInt(data);
                    AppUtils.saveUserCount(context, count);
                }
            }
        });
    }

    /**
     * Sends the action through DiaperApi.submitRecord and ignores the result.
     */
    public void reportEvent(String action){
        DiaperApi.getInstance().submitRecord(getBrandId(), action, new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
            }
        });
    }

    /**
     * Starts from the bundled mainColor and replaces it with the saved int when one exists; text
     * that does not parse keeps the default.
     */
    public int getTabbarColor(){
        int color = ContextCompat.getColor(appContext, R.color.mainColor);
        if (!isCustomizationEnabled){
            return color;
        }
        String tabbarColor = AppUtils.loadStringFromFile(appContext, brandCode, "tabbarBackgroundColor");
        if (!tabbarColor.equals("")) {
            try {
                color = Integer.parseInt(tabbarColor);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return color;
    }

    /**
     * Each text getter reads the brandCode preferences and treats "" as unset. The home title and
     * brand name then fall back to bundled strings.
     */
    public String getHomeTitle(){
        String title = AppUtils.loadStringFromFile(appContext, brandCode, "homeTitle");
        if (!title.equals("")){
            return title;
        }
        return appContext.getString(R.string.home_title);
    }
    public String getBrandName(){
        String title = AppUtils.loadStringFromFile(appContext, brandCode, "brand");
        if (!title.equals("")){
            return title;
        }
        return appContext.getString(R.string.brand_name);
    }
    /**
     * There is no bundled default here, so "" means no intro page is set.
     */
    public String getBrandIntroUrl(){
        String title = AppUtils.loadStringFromFile(appContext, brandCode, "brandIntroduceWeb");
        if (!title.equals("")){
            return title;
        }
        return "";
    }
    /**
     * Returns "" until loadBrand has saved a value; 1 is the value that triggers syncUserCount.
     */
    public String getUseLimitStatus() {
        return AppUtils.loadStringFromFile(appContext, brandCode, "useLimitStatus");
    }

    /**
     * The image getters load from the brand subdirectory and fall back to a bundled drawable when
     * no file is found.
     */
    public Drawable getXuxuButtonDrawable(){
        Drawable drawable = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "xuxu");
        if (drawable == null){
            return ContextCompat.getDrawable(appContext, R.drawable.xuxu_button);
        }
        return drawable;
    }
    public Drawable getAvatarDrawable(){
        Drawable drawable = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "avatar");
        if (drawable == null){
            return ContextCompat.getDrawable(appContext, R.drawable.baby);
        }
        return drawable;
    }
    public Drawable getLinkDrawable(){
        Drawable drawable = ImageUtils.loadDrawableInDir(appContext, "Xuxukou", brandCode, "link");
        if (drawable == null){
            return ContextCompat.getDrawable(appContext, R.drawable.link_btn);
        }
        return drawable;
    }
}
