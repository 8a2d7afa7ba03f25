/*
 * Overlays an indeterminate circular progress spinner on an activity's window and switches it on
 * and off. Each constructor builds a ProgressBar with a rounded circular drawable and wraps it in
 * a RelativeLayout that fills the window's root view. It then attaches that layout and hides the
 * bar. Callers then use show and hide; no method here removes the overlay.
 */
package ralroren.ekranda.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ralroren.ekranda.R;
import ralroren.ekranda.utils.Helper;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressBarHandler {

    public ProgressBar mProgressBar;
    private Context mContext;

    public ProgressBarHandler(Context context) {
        mContext = context;
         // The context must be an AppCompatActivity, or the cast throws; the overlay is added last
         // to the root view, so it draws over the content.
         ViewGroup mainContainer = (ViewGroup) ((AppCompatActivity)
                mContext).findViewById(android.R.id.content).getRootView();

        //initializing progres bar
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);

        mProgressBar.setIndeterminate(true);
        // Colors come from a resource array, and the stroke width is 4 dp converted to pixels.
        Drawable indeterminateDrawable =
                new CircularProgressDrawable.Builder(mContext).
                        colors(mContext.getResources().getIntArray(R.array.gplus_colors)).
                        sweepSpeed(1f).
                        strokeWidth(Helper.convert_Dp2Px(mContext.getResources(), 4)).
                        style(CircularProgressDrawable.Style.ROUNDED).build();
        mProgressBar.setIndeterminateDrawable(indeterminateDrawable);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rl = new RelativeLayout(context);
        rl.setGravity(Gravity.CENTER);
        rl.addView(mProgressBar);
        mainContainer.addView(rl, params);
        // The bar starts hidden, so nothing is seen until show is called.
        hide();//Initailly Hide the Progress bar
    }

    public ProgressBarHandler(Context context, int progressBarStyle, int gravity, int hintBtmMargin) {
        mContext = context;
        ViewGroup mainContainer = (ViewGroup) ((AppCompatActivity)
                mContext).findViewById(android.R.id.content).getRootView();


        //initializing progres bar
        mProgressBar = new ProgressBar(context, null, progressBarStyle);

        mProgressBar.setIndeterminate(true);
        // Same drawable setup as the first constructor, but in a single white color.
        Drawable indeterminateDrawable =
                new CircularProgressDrawable.Builder(mContext).color(Color.rgb(255, 255, 255)).
                                sweepSpeed(1f).
                        strokeWidth(Helper.convert_Dp2Px(mContext.getResources(), 4)).
                        style(CircularProgressDrawable.Style.ROUNDED).build();
        mProgressBar.setIndeterminateDrawable(indeterminateDrawable);
        // The dp margin is scaled by density and truncated, e.g. 10 dp at density 1.5 gives 15 px,
        // raising the overlay's bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // bottom margin is given in dp
        params.setMargins(0, 0, 0,
                (int) (hintBtmMargin * context.getResources().getDisplayMetrics().density));

        RelativeLayout rl = new RelativeLayout(context);
        // Horizontal centering is always added, so gravity picks only the vertical spot; e.g.
        // Gravity.BOTTOM puts the bar bottom-centre, just above the margin.
        rl.setGravity(gravity|Gravity.CENTER_HORIZONTAL);
        rl.addView(mProgressBar);
        mainContainer.addView(rl, params);
        hide();
    }

    public void show() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the bar's space in the layout, and the overlay stays attached.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public boolean isProgressVisible() {
        // isShown is also false when an ancestor is hidden or the view is not attached to a
        // window, so this can differ from the last show call.
        if (mProgressBar.isShown()) {
            return true;
        }
        return false;
    }
}
