package app.task.continuation;

public interface FailureListener {
    void onFailure(Exception ex);
}
