package jack.nado.superspecification.interfaces;

/**
 * 列表加载更多的回调接口
 */
public interface LoadMore {
    void loadmore();
}
