/*
 * Runnable that creates a PurchasePostProcessTask, stores it in the activity's purchaseTask, and
 * starts it on the thread that runs it.
 */
package com.norratro.purchase;

/**
 * 購入後処理タスクを生成して開始する
 */
final class PurchaseStarter implements Runnable {
    final JsObj jsObj;

    PurchaseStarter(JsObj jsObj) {
        this.jsObj = jsObj;
    }

    @Override
    public final void run() {
        this.jsObj.activity.purchaseTask = new PurchasePostProcessTask(this.jsObj.activity);
        this.jsObj.activity.purchaseTask.executeTask();
    }
}
