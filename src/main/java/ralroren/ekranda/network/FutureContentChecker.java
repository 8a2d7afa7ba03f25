package ralroren.ekranda.network;

import android.os.Handler;
import android.os.Looper;

import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.MainFeedItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Scheduled check for contents newer than the feed's top item. Each run fetches the first page and
 * hands the items above the anchor item to the listener on the main thread.
 */
public class FutureContentChecker implements Runnable {

    private final String feedUrl;
    private volatile String oldFirstItemId;
    private TaskCompleteListener taskCompleteListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FutureContentChecker(String feedUrl, String firstItemId) {
        this.feedUrl = feedUrl;
        this.oldFirstItemId = firstItemId;
    }

    public void setOnTaskCompleteListener(TaskCompleteListener listener) {
        this.taskCompleteListener = listener;
    }

    public void updateOldFirstItemId(String firstItemId) {
        this.oldFirstItemId = firstItemId;
    }

    @Override
    public void run() {
        try {
            Response<List<MainFeedItem>> response = EkrandaApp.getEkrandaClient().getMainFeedItems(feedUrl).execute();
            if (response.code() != 200 || response.body() == null)
                return;
            // The page is newest first, so everything before the anchor is new.
            final ArrayList<MainFeedItem> futureContents = new ArrayList<>();
            for (MainFeedItem item : response.body()) {
                if (item.getId().equals(oldFirstItemId))
                    break;
                futureContents.add(item);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (taskCompleteListener != null)
                        taskCompleteListener.onFutureContentReceived(futureContents);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface TaskCompleteListener {
        void onFutureContentReceived(ArrayList<MainFeedItem> futureContents);
    }
}
