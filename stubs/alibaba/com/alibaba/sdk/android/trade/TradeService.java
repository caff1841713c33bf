// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
// 测试设置 TradeService.payResult 后 show 回调 onPaySuccess(payResult)，为 null（默认）时回调 onFailure（未支付）；
// TradeService.shownPage 记下最近一次打开的商品详情页。
package com.alibaba.sdk.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.page.ItemDetailPage;

import java.util.Map;

public class TradeService {
    public static TradeResult payResult;
    public static ItemDetailPage shownPage;

    /**
     * Opens no page and ignores taokeParams, activity and exParams, unlike the SDK, which shows
     * its trade page for the item.
     */
    public void show(ItemDetailPage page, TaokeParams taokeParams, Activity activity, Map<String, String> exParams,
                     final TradeProcessCallback callback) {
        shownPage = page;
        final TradeResult result = payResult;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                callback.onPaySuccess(result);
            } else {
                callback.onFailure(-1, "未支付");
            }
        });
    }
}
