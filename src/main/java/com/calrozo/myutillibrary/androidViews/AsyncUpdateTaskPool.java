/*
 * Keeps a static list pairing each started AsyncTask with a caller-chosen integer id, so tasks can
 * be cancelled by id or all together. init must run first, because the list starts as null.
 */
package com.calrozo.myutillibrary.androidViews;

import android.os.AsyncTask;
import android.support.v4.util.Pair;

import com.calrozo.myutillibrary.System.MyThreadPool;

import java.util.ArrayList;
import java.util.Iterator;

public class AsyncUpdateTaskPool {

    private static ArrayList<Pair<AsyncTask<Void, Void, Boolean>, Integer>> mTaskPool = null;

    public static void init(){
        mTaskPool = new ArrayList<>();
    }

    public static void addTask(AsyncTask<Void, Void, Boolean> task, int taskId){
        // Entries leave the list only through cancelTask or clearAll, not when a task finishes.
        mTaskPool.add(new Pair<>(task, taskId));
        MyThreadPool.executeAsyncTaskParallel(task, MyThreadPool.TASK_TYPE_SECONDARY);
    }

    public static void cancelTask(int taskId){
        Iterator<Pair<AsyncTask<Void, Void, Boolean>, Integer>> iter = mTaskPool.iterator();
        while(iter.hasNext()){
            Pair<AsyncTask<Void, Void, Boolean>, Integer> i = iter.next();
            // Only the first matching entry is cancelled and removed, so later entries with the
            // same id remain; an unknown id changes nothing.
            if(i.second == taskId){
                i.first.cancel(true);
                iter.remove();
                break;
            }
        }
    }

    public static void clearAll(){
        Iterator<Pair<AsyncTask<Void, Void, Boolean>, Integer>> iter = mTaskPool.iterator();
        while(iter.hasNext()){
            Pair<AsyncTask<Void, Void, Boolean>, Integer> i = iter.next();
            i.first.cancel(true);
            iter.remove();
        }
    }
}
