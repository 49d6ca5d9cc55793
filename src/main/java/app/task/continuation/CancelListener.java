package app.task.continuation;

public interface CancelListener {
    void onCancel();
}
