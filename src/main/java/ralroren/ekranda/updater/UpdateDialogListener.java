/*
 * Receives the update dialog, or null when none is made, and its dismissal.
 */
package ralroren.ekranda.updater;

import android.support.v7.app.AlertDialog;

public interface UpdateDialogListener {

    void onUpdateDialogCreated(AlertDialog dialog);
    void onUpdateDialogDismissed(boolean isForceUpdate);
}
