package com.calrozo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class FavouritePresetsWorker {
    private static ArrayList<String> mFavouritePresetIds = new ArrayList<String>();

    public static void initFavouritePresetsList(Activity activity){
        String favouritePresetList = activity.getPreferences(Context.MODE_PRIVATE).getString("favourite_presets", "");
        String[] ids = favouritePresetList.split(";");
        for(int i = 0; i < ids.length; i++){
            mFavouritePresetIds.add(ids[i]);
        }
    }

    public static void saveFavouritePresetsList(Activity activity){
        SharedPreferences sp = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < mFavouritePresetIds.size(); i++){
            sb.append(mFavouritePresetIds.get(i) + ";");
        }
        editor.putString("favourite_presets", sb.toString());

        editor.commit();
    }

    public static boolean isPresetFavourite(String id){
        boolean result = false;
        for(int i = 0; i < mFavouritePresetIds.size(); i++){
            if(mFavouritePresetIds.get(i).equals(id)){
                result = true;
                break;
            }
        }
        return result;
    }

    public static void addPresetToFavourites(Activity activity, String id){
        mFavouritePresetIds.add(id);
        saveFavouritePresetsList(activity);
    }

    public static void removePresetFromFavourites(Activity activity, String id){
        mFavouritePresetIds.remove(id);
        saveFavouritePresetsList(activity);
    }

    public static ArrayList<String> getFavouritePresets(){
        return mFavouritePresetIds;
    }
}
