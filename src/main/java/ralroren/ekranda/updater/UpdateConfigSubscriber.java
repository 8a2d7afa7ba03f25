package ralroren.ekranda.updater;

import rx.Subscriber;

final class UpdateConfigSubscriber extends Subscriber<UpdateConfig> {

    private final UpdateDialogManager dialogManager;
    private final UpdateDialogListener listener;

    UpdateConfigSubscriber(UpdateDialogManager dialogManager, UpdateDialogListener listener) {
        this.dialogManager = dialogManager;
        this.listener      = listener;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // A failed request is reported the same way as "no update": the listener gets a null
        // dialog, so callers handle one outcome.
        if (this.listener != null)
            this.listener.onUpdateDialogCreated(null);
    }

    @Override
    public void onNext(UpdateConfig updateConfig) {
        // With an update, the dialog manager notifies its own listener instead, so this
        // subscriber's listener is not called here.
        if (updateConfig.isUpdateAvailable()) // An update is available, create, and then notify listener.
            this.dialogManager.createAndNotify(updateConfig);
        else if (this.listener != null) // No update available, notify listener that there is no dialog created.
            this.listener.onUpdateDialogCreated(null);
    }
}
