/*
 * Read-only result of the update check: whether an update exists, whether it is mandatory, and the
 * dialog's title and message.
 */
package ralroren.ekranda.updater;

final class UpdateConfig {

    private boolean updateAvailable;
    /**
     * When true, the dialog is built non-cancelable with a single update button.
     */
    private boolean forceUpdate;
    private String  title;
    private String  message;

    boolean isUpdateAvailable() {
        return this.updateAvailable;
    }

    boolean isForceUpdate() {
        return this.forceUpdate;
    }

    String getTitle() {
        return this.title;
    }

    String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "UpdateConfig{" +
                "updateAvailable=" + this.updateAvailable +
                ", forceUpdate=" + this.forceUpdate +
                ", title='" + this.title + '\'' +
                ", message='" + this.message + '\'' +
                '}';
    }
}
