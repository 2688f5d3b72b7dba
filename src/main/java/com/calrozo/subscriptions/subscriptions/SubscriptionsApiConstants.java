/*
 * Gathers the string keys, action names and numeric codes shared by the subscription API calls,
 * plus three mutable settings for the endpoint and the server token. The settings are non-final
 * statics with no initial value, so they hold null until other code assigns them, and every reader
 * sees the same shared value.
 */
package com.calrozo.subscriptions.subscriptions;

public class SubscriptionsApiConstants {
    /**
     * Assigned at runtime rather than compiled in; ServerRequest takes its url as an argument and
     * does not read this field.
     */
    public static String SUBSCRIPTIONS_API_URL;

    /**
     * Both token fields start as null; nothing shown here derives one from the other.
     */
    public static String SECRET_SERVER_TOKEN;
    public static String SECRET_SERVER_TOKEN_ENCRYPTED;

    public static final String ACTION_UPDATE_NOTIFICATIONS_STATUS = "updateUserNotificationsStatus";
    public static final String ACTION_SYNC_SUBSCRIPTION = "syncSubscription";

    /**
     * A bare file name with no directory, so the caller decides where it goes.
     */
    public static final String AVATAR_TO_UPLOAD_FILE_NAME = "DP24_user_account_avatar_file_to_upload.jpg";

    /**
     * A string rather than a number, so it can go straight into the Map<String, String> that
     * ServerRequest.post takes.
     */
    public static final String SCRIPT_VERSION_VALUE = "1";

    public static final String OBJECT_USER = "user";
    public static final String OBJECT_DATA = "data";
    public static final String OBJECT_ERROR = "error";
    public static final String OBJECT_SUBSCRIPTION = "subscription";

    // params
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_CLIENT_REQUEST_ID = "clientRequestId";
    public static final String PARAM_HASH = "hash";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_INTERNAL_USER_ID = "internalUserId";
    public static final String PARAM_NEW_FCM_TOKEN = "newFcmToken";
    public static final String PARAM_OLD_FCM_TOKEN = "oldFcmToken";
    public static final String PARAM_SCRIPT_VERSION = "scriptVersion";
    public static final String PARAM_DEVICE_DATE = "deviceDate";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_IMAGE_URL = "imageUrl";
    public static final String PARAM_LINK = "link";
    public static final String PARAM_COUNT_OF_USER_FOLLOWERS = "countOfUserFollowers";
    public static final String PARAM_COUNT_OF_USER_FOLLOWINGS = "countOfUserFollowings";
    public static final String PARAM_NOTIFICATIONS = "notifications";
    public static final String PARAM_CURRENT_COINS = "currentCoins";
    public static final String PARAM_LESSON_BEST_STATISTICS = "lessonsBestStatistics";
    public static final String PARAM_LESSON_DETAILED_STATISTICS = "lessonsDetailedStatistics";
    public static final String PARAM_IS_ADS_REMOVED = "isAdsRemoved";
    public static final String PARAM_ANDROID_SYNCED = "isAndroidSynced";
    public static final String PARAM_IS_FCM_TOKEN_UPDATED = "isFcmTokenUpdated";
    public static final String PARAM_COUNT_OF_FOLLOWERS = "countOfFollowers";
    public static final String PARAM_COUNT_OF_FOLLOWINGS = "countOfFollowings";
    public static final String PARAM_COUNT_OF_PUBLIC_POSTS = "countOfPublicPosts";
    public static final String PARAM_ALL_POSTS_COUNT = "countOfAllPosts";
    public static final String PARAM_SAVED_IDS = "savedIds";
    public static final String PARAM_PRESET_IDS = "presetsIds";
    /**
     * Same text as PARAM_LESSON_DETAILED_STATISTICS, so both constants name one key.
     */
    public static final String PARAM_LESSONS_DETAILED_STATISTICS = "lessonsDetailedStatistics";
    public static final String PARAM_USER_STATISTICS = "userStatistics";
    public static final String PARAM_USER_PROFILE_IMAGE_FILE = "userProfileImage";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_PLATFORM_ANDROID = "android";
    public static final String PARAM_PLATFORM_GOOGLE = "google";
    public static final String PARAM_ERROR_MESSAGE = "message";
    public static final String PARAM_ERROR_CODE = "code";
    public static final String PARAM_ERROR_DETAILS = "details";


    // api codes
    public static final int TASK_CODE_SYNC_SUBSCRIPTIONS = 1;

    // response codes
    public static final int RESPONSE_CODE_OK = 0;
}
