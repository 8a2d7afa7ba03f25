// Stand-in for the top snackbar library's TSnackbar: a bar with a text view (id snackbar_text)
// added at the top of the given layout, shown for its duration and then hidden again.
package com.androidadvance.topsnackbar;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TSnackbar {

    // Durations in milliseconds.
    public static final int LENGTH_SHORT = 1500;
    public static final int LENGTH_LONG = 2750;

    private final LinearLayout view;
    private final TextView textView;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    };

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        view.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.GONE);
        // Added last, so in a frame-like layout it sits at the top, over the other children.
        parent.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** view is the layout the bar is shown in. */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar((ViewGroup) view, text, duration);
    }

    // The bar has no action button, so there is nothing to colour.
    public TSnackbar setActionTextColor(int color) {
        return this;
    }

    public View getView() {
        return view;
    }

    public TSnackbar setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public void show() {
        handler.removeCallbacks(hide);
        view.setVisibility(View.VISIBLE);
        handler.postDelayed(hide, duration);
    }
}
