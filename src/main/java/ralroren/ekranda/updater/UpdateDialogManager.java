/*
 * Turns an UpdateConfig into an AlertDialog and hands it to the listener without showing it; the
 * dialog's buttons open the app's store page. A forced update gives a non-cancelable dialog with
 * one update button, otherwise the user gets yes and no buttons. Dismissal reports the forced flag
 * back through the same listener.
 */
package ralroren.ekranda.updater;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

final class UpdateDialogManager {

    private static final String TAG               = "UpdateDialogManager";
    private static final String PLAY_STORE_URL    = "https://play.google.com/store/apps/details?id=";
    private static final String PLAY_STORE_DEEP_LINK = "market://details?id=";

    private final Context               context;
    /**
     * One builder is kept for the manager's lifetime and reconfigured on each createAndNotify
     * call.
     */
    private final AlertDialog.Builder   builder;
    private final UpdateDialogListener  listener;

    UpdateDialogManager(Context context, int themeRes, UpdateDialogListener listener) {
        this.context = context;
        this.listener = listener;
        this.builder = new AlertDialog.Builder(context, themeRes);
    }

    void createAndNotify(final UpdateConfig updateConfig) {
        this.builder.setTitle(updateConfig.getTitle())
                .setMessage(updateConfig.getMessage())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onUpdateDialogDismissed(updateConfig.isForceUpdate());
                    }
                });

        // setCancelable(false) blocks back press and outside taps, leaving the update button as
        // the only control.
        if (updateConfig.isForceUpdate()) {
            this.builder
                    .setCancelable(false)
                    .setPositiveButton("Güncelle", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPlayStore(context);
                        }
                    });
        } else {
            this.builder
                    .setNegativeButton("Hayır", null)
                    .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPlayStore(context);
                        }
                    });
        }

        // create() builds the dialog without showing it; displaying it is left to the listener.
        if (this.listener != null)
            this.listener.onUpdateDialogCreated(this.builder.create());
    }

    private void openPlayStore(Context context) {
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_DEEP_LINK + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(PLAY_STORE_URL + context.getPackageName())));
        }
    }
}
