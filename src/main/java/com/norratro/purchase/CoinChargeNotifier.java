/*
 * Pulls a coin amount out of display text and shows, posts or cancels the status-bar notice for a
 * successful coin charge. showChargeSuccessNotification, showChargeSuccessNotificationWithId and
 * the Runnable queued by postChargeSuccessNotification all end in buildChargeSuccessNotification.
 * The post and cancel methods queue their work on the main looper and set the static
 * notificationShown flag, which isNotificationShown reports. Errors while parsing or building a
 * notification are logged and swallowed, so callers get -1 or no notification instead of an
 * exception.
 */
package com.norratro.purchase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.norratro.core.AppConfig;
import com.norratro.config.ServerConfig;
import com.norratro.utils.android.AppLog;
import com.norratro.utils.android.NotificationFactory;
import com.norratro.utils.service.CookieUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * コイン操作に関する共通処理をまとめたクラス。
 */
public final class CoinChargeNotifier {

    // 全角数字の「０」(UTF-8)
    private static final byte[] fullWidthZeroBytes = { (byte) 0xEF, (byte) 0xBC, (byte) 0x90 };

    // 全角数字の「９」(UTF-8)
    private static final byte[] fullWidthNineBytes = { (byte) 0xEF, (byte) 0xBC, (byte) 0x99 };

    // 全角カンマ(UTF-8)
    private static final byte[] fullWidthCommaBytes = { (byte) 0xEF, (byte) 0xBC, (byte) 0x8C };

    // 通知の表示中かどうかのフラグ
    private static boolean notificationShown = false;

    /**
     * 受け取った文字列からコインの数値を切り出して返す。 半角数字が無ければ全角数字を探す。
     * 切り出すのに失敗した場合は-1を返す。
     *
     * @param coinText
     *            コインを表す文字列
     * @return コイン数値
     */
    public static int parseCoinValue(String coinText) {
        // -1 is the result when coinText is null or empty, holds no digit run, or throws while
        // parsing. PurchasePostProcessTask and PurchaseTask turn -1 into 0.
        int val = -1;

        AppLog.debug("getCoinIntValue() coinText:" + coinText);

        if (coinText != null && coinText.length() != 0) {
            try {
                // 半角カンマと全角カンマを除去
                coinText = coinText.replaceAll(",", "").replaceAll(new String(fullWidthCommaBytes, "UTF-8"), "");

                // Only the first digit run counts, after both kinds of comma are removed. For
                // example, "1,200 coins" becomes "1200 coins" and gives 1200, and "10 + 5" gives
                // 10.
                Pattern pa_integer = Pattern.compile("([0-9]+)");

                Matcher ma = pa_integer.matcher(coinText);

                // The first pass matches ASCII digits only. The second runs only if none were
                // found and uses the range built from fullWidthZeroBytes and fullWidthNineBytes;
                // Integer.parseInt accepts any Unicode decimal digit.
                for (int i = 0; i < 2; i++) {
                    if (1 == i) {
                        Pattern pa_fullWidth = Pattern.compile("([" + new String(fullWidthZeroBytes, "UTF-8") + "-"
                                + new String(fullWidthNineBytes, "UTF-8") + "]+)");
                        ma = pa_fullWidth.matcher(coinText);
                    }

                    // find() takes the leftmost run, and group(0) is the whole run. A run too long
                    // for an int, such as "99999999999", makes parseInt throw, and the catch below
                    // leaves -1.
                    if (ma.find()) {
                        val = Integer.parseInt(ma.group(0));
                        break;
                    }
                }

            } catch (Exception e) {
                // Both an unsupported charset from new String(..., "UTF-8") and a
                // NumberFormatException end here.
                AppLog.debug("getCoinIntValue() Exception e:" + e.toString());
            }
        }

        AppLog.debug("getCoinIntValue() val:" + val);
        return val;
    }

    /**
     * ステータスバーへ通知する（コイン購入成功時）。 現在時刻をIDとして使う。
     *
     * @param context
     *            呼び出し元のコンテキスト
     */
    public static void showChargeSuccessNotification(Context context) {
        AppLog.info("showNotificationCoinChargeSuccess()");
        final long now = System.currentTimeMillis();

        // The cast keeps the low 32 bits of the millisecond clock, so the ID can be negative and
        // comes round again after 2^32 ms, about 49.7 days. Two calls in the same millisecond
        // share an ID, and the later notify replaces the earlier one.
        final int notificationId = (int) now;
        buildChargeSuccessNotification(context, notificationId, now);
    }

    /**
     * ステータスバーへ通知する（コイン購入成功時）。 id指定ができるAPI
     *
     * @param context
     *            呼び出し元のコンテキスト
     * @param id
     *            int ノーティフィケーションの一意なID
     */
    public static void showChargeSuccessNotificationWithId(Context context, int id) {
        AppLog.info("showNotificationCoinChargeSuccess() id:" + id);
        final long now = System.currentTimeMillis();

        // A caller-chosen id lets cancelChargeSuccessNotification remove this notice later.
        buildChargeSuccessNotification(context, id, now);
    }

    /**
     * ステータスバーへ通知する（コイン購入成功時）。 メインスレッドのHandlerへ送る。
     *
     * @param context
     *            呼び出し元のコンテキスト
     * @param id
     *            int ノーティフィケーションの一意なID
     * @param when
     *            long 通知を行う時刻
     */
    public static void postChargeSuccessNotification(Context context, final int id, final long when) {

        // The flag is set before the Runnable runs. It therefore reads true while the build is
        // still queued, and also when the build fails.
        notificationShown = true;
        // Because the work goes through a main-looper Handler, this method may be called from any
        // thread; the notification is built on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            public void run() {
                buildChargeSuccessNotification(context, id, when);
            }
        });
    }

    // 通知表示中かどうかを返す
    public static boolean isNotificationShown() {

        return notificationShown;
    }

    /**
     * コインに関するリンクのURL
     *
     * @return String コイン購入リンクURL
     */
    public static String getCoinChargeUrl(Context context) {

        CookieUtils.prepare(context);

        // Appends "game/" to base URL index 2, the same server base that WebPurchaseActivity and
        // JsObj use. Both true flags go to CookieUtils.buildUrl unchanged.
        return CookieUtils.buildUrl(context, ServerConfig.getInstance().getBaseUrl(2) + "game/", true, true);
    }

    /**
     * 指定したIDの通知をメインスレッドで削除する
     *
     * @param context
     *            呼び出し元のコンテキスト
     * @param id
     *            int ノーティフィケーションの一意なID
     */
    public static void cancelChargeSuccessNotification(Context context, final int id) {

        // The flag is cleared at once, before the queued cancel runs.
        notificationShown = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            public void run() {

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel(id);
            }
        });
    }

    /**
     * ステータスバーへ通知する（コイン購入成功時）。
     *
     * @param context
     *            呼び出し元のコンテキスト
     * @param notificationId
     *            int ノーティフィケーションのID
     * @param when
     *            long ログ出力用の時刻
     */
    private static void buildChargeSuccessNotification(Context context, int notificationId, long when) {
        // when is used only for this log line. The notification's own time is read again from the
        // clock in NotificationFactory.create.
        AppLog.info("showNotificationCoinChargeSuccessSub() id:" + notificationId + " when:" + when);
        try {

            String appId = AppConfig.getInstance().getApplicationId();

            // appId is kept only if it parses as an int: "123" stays, while "abc" or null becomes
            // an empty string before getLaunchIntent.
            if (appId != null) {

                try {
                    Integer.parseInt(appId);
                } catch (Exception e) {
                    appId = "";
                }
            } else {
                appId = "";
            }

            AppLog.info("showNotificationCoinChargeSuccess() appId:" + appId);
            // メッセージを作る
            Resources r = context.getResources();
            // The string is looked up by name in the calling package. If it is missing,
            // getIdentifier returns 0, getString throws Resources.NotFoundException, the catch
            // below logs it, and no notification is shown.
            int resId = r.getIdentifier("ggee_notification_msg_coin_charge_success", "string", context.getPackageName());

            String textContent = context.getString(resId);

            // appIdから、ランチャーActivityのインテントを得る
            Intent notificationIntent = AppConfig.getInstance().getLaunchIntent(appId);
            // NEW_TASK is needed because the context can be an application context rather than an
            // Activity.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // notificationIntentを元にしたPendingIntentを得る
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Notificationを作る
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = NotificationFactory.create(context, notificationId, textContent,
                    System.currentTimeMillis(), contentIntent);

            // notificationId is both the PendingIntent request code and the notify ID. A second
            // notify with the same ID replaces the earlier notice.
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            AppLog.error("showNotificationCoinChargeSuccess() Exception e:" + e.toString());
        }
    }
}
