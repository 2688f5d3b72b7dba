/*
 * Keeps favourite preset ids in one static in-memory list mirrored to private SharedPreferences as
 * a single semicolon-joined string. initFavouritePresetsList must run before lookups, because the
 * list starts empty. Every add or remove rewrites the whole stored string synchronously.
 */
package com.calrozo.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class FavouritePresetsManager {
    private static ArrayList<String> mFavouritePresetIds = new ArrayList<String>();

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences("FavouritePresetsManager", Context.MODE_PRIVATE);
    }

    public static void initFavouritePresetsList(Context context){
        mFavouritePresetIds.clear();
        String favouritePresetList = getPreferences(context).getString("favourite_presets", "");
        // String.split drops trailing empty strings, so the trailing ';' that save writes adds no
        // empty id: "a;b;" gives a and b.
        String[] ids = favouritePresetList.split(";");
        for(int i = 0; i < ids.length; i++){
            mFavouritePresetIds.add(ids[i]);
        }
    }

    public static void saveFavouritePresetsList(Context context){
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        StringBuilder sb = new StringBuilder("");
        for(int i = 0; i < mFavouritePresetIds.size(); i++){
            // Each id is followed by ';', so [a, b] is stored as "a;b;".
            sb.append(mFavouritePresetIds.get(i) + ";");
        }
        editor.putString("favourite_presets", sb.toString());

        // commit writes synchronously on the calling thread.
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

    public static void addPresetToFavourites(Context context, String id){
        // There is no duplicate check, so adding an id twice stores it twice.
        mFavouritePresetIds.add(id);
        saveFavouritePresetsList(context);
    }

    public static void removePresetFromFavourites(Context context, String id){
        // List.remove(Object) drops only the first equal entry.
        mFavouritePresetIds.remove(id);
        saveFavouritePresetsList(context);
    }

    public static ArrayList<String> getFavouritePresets(){
        // Returns the live list: changes made through it skip saving until the next add or remove.
        return mFavouritePresetIds;
    }
}
