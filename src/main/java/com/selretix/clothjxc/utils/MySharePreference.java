/*
 * Reads and writes small app settings in two private SharedPreferences files. "config" holds the
 * login token, consent and notification flags, push init status, banner stop time, account name
 * and Bluetooth address. "appdata" holds a draft purchase order id, two switches, and Gson JSON
 * for permissions, shared product categories, search history and attr values. Every method looks
 * up the file again through MyApplication's context, so the class keeps no state of its own.
 * Writes use apply(), which changes the in-memory copy at once and saves to disk in the
 * background, so a read right after a write already sees the new value.
 */
package com.selretix.clothjxc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selretix.clothjxc.MyApplication;
import com.selretix.clothjxc.bean.ShareProductCategoryEntity;
import com.selretix.clothjxc.firstpage.AllUserPermissionItem;

import java.util.ArrayList;
import java.util.Map;

public class MySharePreference {
    private static final String TAG = "MySharePreference";
    public static  String getToken(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Returns an empty string both when no token was ever stored and after clearToken.
        String token = sharedPreferences.getString("token","");
        return token;
    }
    public static void  clearToken(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Clearing writes an empty string instead of removing the key; getToken returns the same
        // empty string either way.
        edit.putString("token","");
        edit.apply();
    }

    public static void  updateToken(String token){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("token",token);
        edit.apply();
    }

    public static boolean getIsUserAgreePrivatePolicy(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // False until setIsUserAgreePrivatePolicy stores true.
        return sharedPreferences.getBoolean("IsUserAgreePrivatePolicy",false);
    }
    public static boolean getIsRequestedNotify(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsRequestedNotify",false);
    }
    public static boolean getMiPushInitStatus(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("miPushInitStatus",false);
    }

    /**
     * Only ever stores true; no method in this class sets it back to false. setIsRequestedNotify
     * works the same way for its flag.
     */
    public static  void setMiPushInitStatus(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("miPushInitStatus",true);
        edit.apply();
    }
    public static Long getBannerStopTime(){
        Long time = 0L;
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // Returns 0 when no stop time has been saved.
        time = sharedPreferences.getLong("bannerStop",0);
        return time;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putLong.
     */
    public static void setBannerStopTime(Long time){
        Log.d(TAG, "setBannerStopTime: "+time);
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("bannerStop",time);
        edit.apply();
    }

    public static void setIsRequestedNotify(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("IsRequestedNotify",true);
        edit.apply();
    }
    public static void setIsUserAgreePrivatePolicy(boolean check){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("IsUserAgreePrivatePolicy",check);
        edit.apply();
    }
    public static String getAccountName(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String accountName = sharedPreferences.getString("accountName","");
        return accountName;
    }

    /**
     * This class only reads accountName and bluetoothaddress; both come back as an empty string
     * when unset.
     */
    public static String getBlueToothAddress(){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        String bluetoothaddress = sharedPreferences.getString("bluetoothaddress","");
        return bluetoothaddress;
    }

    /**
     * A null argument throws NullPointerException on unboxing; getTmpPurchaseOrderId returns 0
     * when no id was saved.
     */
    public static void saveTmpPurchaseOrderId(Long tmpPurchaseOrderId){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("tmpPurchaseOrderId",tmpPurchaseOrderId);
        edit.apply();
    }
    public static Long getTmpPurchaseOrderId(){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("tmpPurchaseOrderId",0);
    }

    /**
     * A null argument throws NullPointerException on unboxing. The same holds for
     * setChooseUserSwitch.
     */
    public static void setVoiceSwitch(Boolean voiceSwitch){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("voiceSwitch",voiceSwitch);
        edit.apply();
    }

    public static void setChooseUserSwitch(Boolean chooseUserSwitch){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("chooseUserSwitch",chooseUserSwitch);
        edit.apply();
    }

    public static Boolean getVoiceSwitch(){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        // The voice switch defaults to on when never set, while the choose-user switch below
        // defaults to off.
        return sharedPreferences.getBoolean("voiceSwitch",true);
    }

    public static Boolean getChooseUserSwitch(){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("chooseUserSwitch",false);
    }

    public static void setAllPermission(AllUserPermissionItem allUserPermissionItems){
        Log.d(TAG, "setAllPermission: "+allUserPermissionItems);
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // The whole object is saved as one JSON string. A null argument is saved as the JSON text
        // null, which getAllPermission reads back as null.
        edit.putString("allPermissionItem",gson.toJson(allUserPermissionItems));
        edit.apply();
    }
    /**
     * The caller's JSON is stored unchanged. getShareProductCategory can only read it back if it
     * is a JSON array of ShareProductCategoryEntity objects.
     */
    public static void setShareProductCategory(String json){
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("shareProductCategory",json);
        edit.apply();
    }

    public static AllUserPermissionItem getAllPermission(){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("allPermissionItem","");
        Log.d(TAG, "getAllPermission: "+json);
        // Returns null when nothing is stored, because Gson yields null for an empty string.
        // Malformed JSON throws JsonSyntaxException.
        return gson.fromJson(json,AllUserPermissionItem.class);
    }

    public static ArrayList<ShareProductCategoryEntity> getShareProductCategory(){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("shareProductCategory","");
        Log.d(TAG, "getAllPermission: "+json);

        // The anonymous TypeToken keeps the element type, so Gson builds
        // ShareProductCategoryEntity objects rather than plain maps. Returns null when nothing is
        // stored.
        return gson.fromJson(json, new TypeToken<ArrayList<ShareProductCategoryEntity>>(){}.getType());
    }
    //获取搜索记录
    public static ArrayList<String> getSearchHistory(){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        String history = sharedPreferences.getString("searchHistory","");
        ArrayList<String> historyList = gson.fromJson(history, new TypeToken<ArrayList<String>>(){}.getType());
        // An empty stored string parses to null, so callers always get a list, never null.
        if(historyList == null){
            historyList = new ArrayList<>();
        }
        return historyList;
    }

    //增加搜索记录
    public static void addSearchHistory(String history){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences =  MyApplication.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE);
        String gsonText = sharedPreferences.getString("searchHistory","");
        ArrayList<String> historyList = gson.fromJson(gsonText, new TypeToken<ArrayList<String>>(){}.getType());
        if(historyList == null){
            historyList = new ArrayList<>();
        }

        // A term that is already present is moved to the front instead of being added twice. For
        // example, ["a","b"] plus "b" becomes ["b","a"], and plus "c" becomes ["c","a","b"].
        if(!historyList.contains(history)){
            historyList.add(0,history);
        }else{
            historyList.remove(history);
            historyList.add(0,history);
        }

        // The whole list is rewritten on every call, and nothing limits how long it grows.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("searchHistory",gson.toJson(historyList));
        edit.apply();
    }

    //通过sharePreference存储attr参数
    public static void setAttr(String attrJson){
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("appdata",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("attr",attrJson);
        edit.apply();
    }

    //获取attr参数
    public static Map<String,String> getAttr(){
        Gson gson = new Gson();
        SharedPreferences sharedPreferences = MyApplication.getContext().getSharedPreferences("appdata",Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("attr","");
        // Parsed with the raw Map class, so Gson chooses the value types. Returns null when no
        // attr JSON is stored.
        return gson.fromJson(json,Map.class);

    }
}
