// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.trade.page;

import java.util.Map;

public class ItemDetailPage {
    public final String itemId;

    /**
     * exParams is dropped here; the SDK page keeps them.
     */
    public ItemDetailPage(String itemId, Map<String, String> exParams) {
        this.itemId = itemId;
    }
}
