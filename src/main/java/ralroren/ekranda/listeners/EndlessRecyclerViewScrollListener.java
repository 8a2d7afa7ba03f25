package ralroren.ekranda.listeners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Endless scrolling listener for RecyclerView.
 * <p>
 * Implementation info
 * ===================
 * onLoadMore sonrası loading true kalır; yeni sayfa yüklendiğinde setLoading(false) ile tekrar açılmalıdır.
 * <p>
 * visibleThreshold: listenin sonuna kaç item kala yüklemeye başlanacağını ayarlar.
 */

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    int firstVisibleItem, visibleItemCount, totalItemCount;
    private boolean loading = false;
    private int visibleThreshold = 2;

    private LinearLayoutManager mLinearLayoutManager;


    boolean isLoadMoreEnabled = false;
    private int current_page = 1;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Nothing happens until setEnableLoadMore(true) is called; the default is off.
        if (!isLoadMoreEnabled) {
            return;
        }
        // A negative dy never triggers a load, while a zero dy still passes.
        if (dy < 0) { //check for scroll down
            return;
        }
        visibleItemCount = recyclerView.getChildCount();//o anki ekranda görünüyor olan item sayısı
        // The RecyclerView must already have an adapter here.
        totalItemCount = recyclerView.getAdapter().getItemCount(); //listenin toplam item count u
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();//ilk görünen item pozisyonu


        synchronized (this) {
            // Example: with 20 items, 5 visible and threshold 2, loading starts once the first
            // visible position reaches 13, because 20 - 5 <= 13 + 2.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                current_page++;

                onLoadMore(current_page);

                // Set only after onLoadMore returns. Until setLoading(false) is called, no further
                // page is requested.
                loading = true;
            }
        }
    }

    public abstract void onLoadMore(int page);

    public void setEnableLoadMore(boolean isLoadMoreEnabled) {
        this.isLoadMoreEnabled = isLoadMoreEnabled;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
